/*
 * Dialog that edits the title, album, artist, genre, year, track number and lyrics of one Song.
 * The song is set by newInstance and carried across recreation in the saved-instance Bundle under
 * "SONG"; loadLayout restores it before the base class asks for file paths. Most fields are filled
 * from the Song, but genre is read from the file and lyrics come from a stored custom lyric or the
 * file. On OK, saveChanges validates, closes without saving when nothing differs, and otherwise
 * either defers the write to the activity through a PendingAction for SD-card files or runs
 * SaveTagTask directly.
 */
package com.talrera.music.mp3.player.edittag;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.atom.ParentActivity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.tag.FieldKey;

import app.contextmenu.PendingAction;

import app.storage.StorageFileUtils;

import app.util.AppUtils;

public class DialogEditTagSong extends AbstractTagEditDialog {
    @BindView(R.id.bestplayer_title1)
    EditText songTitle;
    @BindView(R.id.bestplayer_title2)
    EditText albumTitle;
    @BindView(R.id.bestplayer_artist)
    EditText artist;
    @BindView(R.id.bestplayer_genre)
    EditText genre;
    @BindView(R.id.bestplayer_year)
    EditText year;
    @BindView(R.id.bestplayer_image_text)
    EditText trackNumber;
    @BindView(R.id.bestplayer_lyrics)
    EditText lyrics;
    /**
     * Set only by newInstance or by restored state; every other method here assumes it is
     * non-null.
     */
    private Song song;
    /**
     * The lyrics shown when the fields were filled; saveChanges compares the edited text against
     * this to decide whether the lyrics changed.
     */
    private String originalLyrics;

    public static DialogEditTagSong newInstance(Song song) {
        DialogEditTagSong dialogEditTagSong = new DialogEditTagSong();
        dialogEditTagSong.song = song;
        return dialogEditTagSong;
    }

    @Override
    protected String getLyrics() {
        // A null song id maps to 0 for the custom-lyric lookup, the same mapping SaveTagTask uses
        // when storing a lyric.
        long id = 0;
        if (song.getId() != null)
            id = song.getId();
        // A stored custom lyric takes precedence over the LYRICS tag in the file.
        boolean hasCustomLyric = AppUtils.hasCustomLyric(id);
        if (hasCustomLyric)
            originalLyrics = AppUtils.readCustomLyric(id);
        else originalLyrics = super.getLyrics();

        return originalLyrics;
    }

    @Override
    protected List<String> getFilePaths() {
        // The list always holds exactly one path, the song's data field.
        List<String> filePaths = new ArrayList<>(1);
        filePaths.add(song.data);
        return filePaths;
    }

    @Override
    protected int loadLayout(Bundle savedInstanceState) {
        // This runs before getFilePaths in onCreateDialog, so after recreation the restored song
        // supplies the path. If the key is absent, the song set by newInstance is kept.
        if (savedInstanceState != null) {
            Song savedSong = savedInstanceState.getParcelable("SONG");
            if (savedSong != null) {
                song = savedSong;
            }
        }
        return R.layout.dlg_change_tag_song;
    }

    @Override
    protected void setupViews(Bundle bundle, View v) {
        populateFields();
    }

    protected void saveChanges() {
        String sTitle = songTitle.getText().toString();
        String sAlbum = albumTitle.getText().toString();
        String sArtist = artist.getText().toString();
        String sGenre = genre.getText().toString();
        String sYear = year.getText().toString();
        String sTrackNumber = trackNumber.getText().toString();
        String sLyrics = lyrics.getText().toString();
        // Read from the file again here rather than taken from what populateFields showed.
        String originalGenre = getGenre();

        // validation
        if (TextUtils.isEmpty(sTitle) || sTitle.trim().length() == 0) {
            // A title that is empty or only whitespace stops the save and leaves the dialog open.
            AppUtils.showToastResource(getActivity(), R.string.bestplayer_msg_song_title_empty);
            return;
        }

        // check if there are any changes
        boolean lyricsChanged = !sLyrics.equals(originalLyrics);

        // The dialog just closes only when every field matches its original text exactly.
        // Comparisons use untrimmed text, so a year edited from "2001" to " 2001" counts as a
        // change even though the saved value is trimmed. A null genre from the file never equals
        // the field, so that case always goes on to save.
        if (song.getTitle().equals(sTitle) &&
                song.getAlbumName().equals(sAlbum) &&
                song.getArtistName().equals(sArtist) &&
                String.valueOf(song.getYear()).equals(sYear) &&
                String.valueOf(song.getTrackNumber()).equals(sTrackNumber) &&
                sGenre.equals(originalGenre) && !lyricsChanged) {
            dismiss();
            return;
        }

        // Every value except MEDIA is trimmed; MEDIA carries the song's data path.
        Map<FieldKey, String> tags = new EnumMap<>(FieldKey.class);
        tags.put(FieldKey.TITLE, sTitle.trim());
        tags.put(FieldKey.ALBUM, sAlbum.trim());
        tags.put(FieldKey.ARTIST, sArtist.trim());
        tags.put(FieldKey.GENRE, sGenre.trim());
        tags.put(FieldKey.YEAR, sYear.trim());
        tags.put(FieldKey.TRACK, sTrackNumber.trim());
        tags.put(FieldKey.LYRICS, sLyrics.trim());
        tags.put(FieldKey.MEDIA, song.getData());

        // For songs on SD-card storage the write is not done here. The tags and the lyrics flag go
        // to the activity as a PendingAction, an overlay is added and the dialog closes. The
        // activity must be a ParentActivity for the cast to succeed.
        if (StorageFileUtils.hasSdCardFiles(getActivity(), song)) {
            ((ParentActivity) getActivity()).setFileOpCallback(new PendingAction(PendingAction.ActionType.EDITAG, song, tags, lyricsChanged));
            StorageFileUtils.addTransparentOverlay(getActivity());
            dismiss();
        } else {
            // Artwork is null, so SaveTagTask leaves artwork untouched. lyricsChanged is passed as
            // updateLyricsOnly, which makes the task store the lyrics as a custom lyric.
            startSaveTask(song, tags, null, lyricsChanged, new TagSaveCallback() {
                @Override
                public void onSaveSuccess() {
                    // Runs from finishSave, after the database and the player's song list have
                    // been updated.
                    AppUtils.showToastResource(getActivity(), R.string.bestplayer_edit_tag_success);
                    dismiss();
                }

                @Override
                public void onSaveFailure() {
                    // onSaveFailure is called from doInBackground on a worker thread, so the toast
                    // and dismiss are posted to the main looper. Success arrives on the main thread.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        showSaveFailureToast();
                        dismiss();
                    });
                }

                private void showSaveFailureToast() {
                    AppUtils.showToastResource(getActivity(), R.string.bestplayer_edit_tag_fail);
                }
            });
        }
    }

    private void populateFields() {
        songTitle.setText(song.getTitle());
        // Puts the cursor at the end of the text; moveCursorTo swallows any exception thrown by
        // setSelection.
        moveCursorTo(songTitle, song.getTitle().length());

        albumTitle.setText(song.getAlbumName());
        moveCursorTo(albumTitle, song.getAlbumName().length());

        artist.setText(song.getArtistName());
        moveCursorTo(artist, song.getArtistName().length());

        String sGenre = getGenre();
        genre.setText(sGenre);
        // The genre may be null or empty when the file has none, so the cursor moves only when
        // there is text; getGenre reads the file a second time to get the length.
        if (!TextUtils.isEmpty(sGenre)) {
            moveCursorTo(genre, getGenre().length());
        }

        year.setText(String.valueOf(song.getYear()));
        moveCursorTo(year, String.valueOf(song.getYear()).length());

        trackNumber.setText(String.valueOf(song.getTrackNumber()));
        moveCursorTo(trackNumber, String.valueOf(song.getTrackNumber()).length());

        // getLyrics also sets originalLyrics as a side effect, and saveChanges depends on that
        // value.
        lyrics.setText(getLyrics());

    }

    @OnClick(R.id.bestplayer_btn_cancel)
    public void onClickCancel() {
        dismiss();
    }

    @OnClick(R.id.bestplayer_btn_ok)
    public void onClickOk() {
        saveChanges();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Copies the current window attributes and sets wrap-content size, centred. This runs
        // after onStart, so it replaces the 80% width set by the base class.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getDialog().getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Song savedSong = song;
        if (savedSong != null) {
            // Uses the same key that loadLayout reads on recreation.
            outState.putParcelable("SONG", savedSong);
        }
    }

    private void moveCursorTo(EditText text, int position) {
        try {
            text.setSelection(position);
        } catch (Exception ignored) {

        }
    }
}
