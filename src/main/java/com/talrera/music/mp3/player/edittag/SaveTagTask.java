/*
 * Background task that writes edited tags and optional artwork to each requested audio file. It
 * then updates album art, the stored custom lyric, the media store, the app database and the
 * player's song list. doInBackground writes the files and publishes (current, total) pairs, which
 * updateProgressDialog shows on a MaterialDialog; the file writes are skipped on Android R and
 * later. It returns the request on success, or null after calling onSaveFailure. onPostExecute and
 * onCancelled both hand the result to finishSave, which rebuilds a Song from the tags, propagates
 * it and calls onSaveSuccess.
 */
package com.talrera.music.mp3.player.edittag;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.ArtworkInfo;
import com.talrera.music.mp3.object.playeritem.Song;

import task.ProgressTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import com.afollestad.materialdialogs.MaterialDialog;

import app.util.AppUtils;

import app.storage.MediaScanner;

import app.data.AppLocator;

import com.talrera.music.mp3.service.PlayerServiceManager;

import artwork.ArtworkHelper;

public class SaveTagTask extends ProgressTask<SaveTagTask.SaveRequest, Integer, SaveTagTask.SaveRequest> {
    Context context;
    AbstractTagEditDialog.TagSaveCallback callback;

    public SaveTagTask(Context context, AbstractTagEditDialog.TagSaveCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    /**
     * A null result means doInBackground already reported failure, so nothing is propagated and
     * onSaveSuccess is not called.
     */
    private void finishSave(SaveRequest data) {
        if (data == null || data.filePaths == null) {
            return;
        }

        Context context = getContext();

        Song updatedSong = data.toSong();

        // The media store is updated only below Android R, matching the file writes; errors there
        // are ignored so the database update still runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            try {
                MediaScanner.updateMediaStore(context, updatedSong);
            } catch (Exception ignored) {
            }
        }

        AppLocator.getInstance().getGreenDAOHelper().updateSong(updatedSong);
        // The player receives the rebuilt Song, which carries the original id and data path.
        PlayerServiceManager.updateSongs(Arrays.asList(updatedSong));

        if (callback != null) callback.onSaveSuccess();
    }

    @Override
    protected Dialog createProgressDialog(Context context) {
        // Not cancelable; the progress bar starts at max 0 until the first update sets the real
        // total.
        Dialog progress = new MaterialDialog.Builder(context)
                .title(R.string.bestplayer_saving_changes)
                .cancelable(false)
                .progress(false, 0).build();
        return progress;
    }

    @Override
    protected SaveTagTask.SaveRequest doInBackground(SaveTagTask.SaveRequest... params) {
        try {
            File artworkFile = null;
            boolean updatedArtwork = false;
            boolean removedArtwork = false;
            SaveTagTask.SaveRequest data = params[0];
            Artwork artwork = null;
            // Artwork is prepared once, before the loop, and shared by every file: the bitmap is
            // written as PNG to a temp file and loaded back as jaudiotagger Artwork. The 0 quality
            // argument has no effect for lossless PNG. An IOException leaves artwork null, so the
            // files keep their existing artwork.
            if (data.artwork != null && data.artwork.artwork != null) {
                try {
                    artworkFile = ArtworkHelper.getTempArtworkFile().getCanonicalFile();
                    try (FileOutputStream artworkOut = new FileOutputStream(artworkFile)) {
                        data.artwork.artwork.compress(Bitmap.CompressFormat.PNG, 0, artworkOut);
                    }
                    artwork = ArtworkFactory.createArtworkFromFile(artworkFile);
                } catch (IOException ignored) {
                }
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                int progress = 0;
                for (String filePath : data.filePaths) {
                    // Progress is 1-based; with three paths the dialog shows 1/3, 2/3 and 3/3 as
                    // each file starts.
                    publishProgress(++progress, data.filePaths.size());
                    try {
                        AudioFile audioFile = AudioFileIO.read(new File(filePath));
                        Tag tag = audioFile.getTagOrCreateAndSetDefault();
                        if (data.tags != null) {
                            for (Map.Entry<FieldKey, String> entry : data.tags.entrySet()) {
                                try {
                                    // A field the tag format rejects is skipped while the
                                    // remaining fields are still set.
                                    tag.setField(entry.getKey(), entry.getValue());
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        // An ArtworkInfo with a null bitmap removes the artwork. With a bitmap,
                        // the old artwork is replaced only if the temp file loaded. A null
                        // ArtworkInfo leaves artwork untouched.
                        if (data.artwork != null) {
                            if (data.artwork.artwork == null) {
                                tag.deleteArtworkField();
                                removedArtwork = true;
                            } else if (artwork != null) {
                                tag.deleteArtworkField();
                                tag.setField(artwork);
                                updatedArtwork = true;
                            }
                        }
                        // A failure on one file is swallowed and the loop moves on to the next,
                        // and the task still returns data.
                        audioFile.commit();
                    } catch (Exception ignored) {
                    }
                }
            }

            Context thisContext = getContext();
            if (thisContext != null) {
                // Each flag is set if any file took that branch, so album art is changed once
                // after the loop, keyed by the request's album id.
                if (updatedArtwork) {
                    ArtworkHelper.saveAlbumArt(thisContext, data.artwork.albumId, artworkFile.getPath());
                } else if (removedArtwork) {
                    ArtworkHelper.removeAlbumArt(thisContext, data.artwork.albumId);
                }
            }

            // saveLyrics holds the updateLyricsOnly argument, and this step runs on every Android
            // version. When it is true, the LYRICS entry, or "" if it is absent or null, is stored
            // as the custom lyric under the song id, with a null id mapped to 0.
            boolean updateLyricsOnly = data.saveLyrics;
            if (updateLyricsOnly) {
                String lyrics = "";
                for (Map.Entry<FieldKey, String> entry : data.tags.entrySet()) {
                    if (entry.getKey() == FieldKey.LYRICS) {
                        lyrics = entry.getValue();
                        break;
                    }
                }
                if (lyrics == null) lyrics = "";
                long id = 0;
                if (data.song.getId() != null) id = data.song.getId();
                AppUtils.saveCustomLyric(id, lyrics);
            }
            return data;
        } catch (Exception ignored) {
        }
        // Reached only when an exception escapes the steps above; returning null makes finishSave
        // do nothing.
        if (callback != null) callback.onSaveFailure();
        return null;
    }

    @Override
    protected void onCancelled(SaveTagTask.SaveRequest data) {
        super.onCancelled(data);
        // A cancelled task's result is passed on the same way, so edits already written are still
        // propagated.
        finishSave(data);
    }

    @Override
    protected void onPostExecute(SaveRequest data) {
        super.onPostExecute(data);
        finishSave(data);
    }

    @Override
    protected void updateProgressDialog(Dialog dialog, Integer... update) {
        super.updateProgressDialog(dialog, update);
        MaterialDialog progress = (MaterialDialog) dialog;
        // update[0] is the current file number and update[1] the total, as published in
        // doInBackground.
        progress.setMaxProgress(update[1]);
        progress.setProgress(update[0]);
    }

    /**
     * Inputs for one save: the song supplies identity fields, tags the new values, and a null
     * artwork means leave artwork alone.
     */
    public static class SaveRequest {
        public final Collection<String> filePaths;
        public final Map<FieldKey, String> tags;
        private ArtworkInfo artwork;
        private Song song;
        private boolean saveLyrics;

        public SaveRequest(Song song, Collection<String> filePaths, Map<FieldKey, String> tags, ArtworkInfo artwork, boolean updateLyricsOnly) {
            this.filePaths = filePaths;
            this.tags = tags;
            this.artwork = artwork;
            this.song = song;
            this.saveLyrics = updateLyricsOnly;
        }

        /**
         * Returns null when tags is null. Otherwise the editable fields come from tags and the id,
         * path and library fields are copied from the original song. Year and track are set only
         * when non-empty, e.g. a TRACK of "" leaves the track number unset on the new Song.
         */
        public Song toSong() {
            Song newSong = null;
            if (this.tags != null) {
                newSong = new Song();
                newSong.setTitle(this.tags.get(FieldKey.TITLE));
                newSong.setAlbumName(this.tags.get(FieldKey.ALBUM));
                newSong.setArtistName(this.tags.get(FieldKey.ARTIST));
                if (!TextUtils.isEmpty(this.tags.get(FieldKey.YEAR)))
                    newSong.setYear(Integer.parseInt(this.tags.get(FieldKey.YEAR)));
                if (!TextUtils.isEmpty(this.tags.get(FieldKey.TRACK)))
                    newSong.setTrackNumber(Integer.parseInt(this.tags.get(FieldKey.TRACK)));

                // copy the remaining fields from the original song
                newSong.setId(song.getId());
                newSong.setAlbumId(song.getAlbumId());
                newSong.setCursorId(song.getCursorId());
                newSong.setArtistId(song.getArtistId());
                newSong.setData(song.getData());
                newSong.setDateModified(song.getDateModified());
                newSong.setDuration(song.getDuration());
                newSong.setFolderId(song.getFolderId());
                newSong.setExclude(song.getExclude());
                newSong.setExcludeOnlySongList(song.getExcludeOnlySongList());

            }
            return newSong;
        }
    }
}
