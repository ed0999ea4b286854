/*
 * Base dialog for editing audio tags. A subclass supplies a layout id, the file paths to edit and
 * its view setup. This class inflates and binds the layout, wraps it in a MaterialDialog and sizes
 * the window. It also reads genre and lyrics from the first file with jaudiotagger and hands edits
 * to a SaveTagTask. onCreateDialog calls loadLayout, then getFilePaths, then setupViews, so a
 * subclass can restore state in loadLayout before the paths and views are used. The Butter Knife
 * binding made there is released in onDestroy.
 */
package com.talrera.music.mp3.player.edittag;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talrera.music.mp3.object.playeritem.ArtworkInfo;
import com.talrera.music.mp3.object.playeritem.Song;
import com.utility.DebugLog;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

import com.afollestad.materialdialogs.MaterialDialog;

public abstract class AbstractTagEditDialog extends DialogFragment {
    protected Unbinder unbinder;
    /**
     * Cached by onCreateDialog. getGenre and getLyrics read only its first entry, so they rely on
     * onCreateDialog having run with a non-empty list.
     */
    private List<String> filePaths;

    /**
     * On any read failure this logs and returns an empty AudioFile instead of null, so callers can
     * chain on the result; they wrap the chained tag lookup in their own try.
     */
    private AudioFile readAudioFile(String filePath) {
        try {
            return AudioFileIO.read(new File(filePath));
        } catch (Exception e) {
            DebugLog.loge("Could not read audio file " + filePath);
        }
        return new AudioFile();
    }

    protected void startSaveTask(Song song, Map<FieldKey, String> tags, ArtworkInfo artwork, boolean updateLyricsOnly, TagSaveCallback callback) {
        // The paths come from a fresh getFilePaths call, not from the cached filePaths list.
        SaveTagTask.SaveRequest request = new SaveTagTask.SaveRequest(song, getFilePaths(), tags, artwork, updateLyricsOnly);
        // The task runs with the hosting activity as its context and reports the outcome through
        // callback.
        new SaveTagTask(getActivity(), callback).execute(new SaveTagTask.SaveRequest[]{request});
    }

    protected abstract List<String> getFilePaths();

    protected abstract int loadLayout(Bundle savedInstanceState);

    protected abstract void setupViews(Bundle bundle, View v);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = null;
        int resId = loadLayout(savedInstanceState);
        // A zero id means there is no layout to inflate. In that case layout stays null and no
        // binder is created, so unbinder is still null when onDestroy runs.
        if (resId != 0) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            layout = inflater.inflate(resId, null);
            unbinder = ButterKnife.bind(this, layout);
        }
        filePaths = getFilePaths();
        if (filePaths.isEmpty()) {
            // nothing to edit
            return null;
        }

        setupViews(savedInstanceState, layout);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .customView(layout, false);
        return builder.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips unbinding when no binding was made or Butter Knife handed back its empty binder.
        if (unbinder != null && unbinder != Unbinder.EMPTY) {
            unbinder.unbind();
        }
        unbinder = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final Dialog dialog = getDialog();
        if (dialog.getWindow() != null) {
            // The width is 80% of the activity's decor view in integer maths, e.g. 1080 px gives
            // 1080 * 8 / 10 = 864 px; the height wraps its content.
            dialog.getWindow().setLayout((getActivity().getWindow().getDecorView().getWidth() * 8 / 10), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    protected String getGenre() {
        try {
            // Returns the first GENRE value of the first path, or null if the list is empty or any
            // step of reading the tag throws.
            return readAudioFile(filePaths.get(0)).getTagOrCreateAndSetDefault().getFirst(FieldKey.GENRE);
        } catch (Exception ignored) {
        }
        return null;
    }

    protected String getLyrics() {
        try {
            // Same lookup as getGenre but for LYRICS, again from the first path only, with null on
            // any exception.
            return readAudioFile(filePaths.get(0)).getTagOrCreateAndSetDefault().getFirst(FieldKey.LYRICS);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Success is delivered from finishSave after the task completes; failure is signalled from
     * doInBackground.
     */
    public interface TagSaveCallback {
        void onSaveSuccess();

        void onSaveFailure();
    }
}
