/*
 * Stores a deferred delete, rename or tag edit as an ActionType plus an untyped argument array,
 * and replays it later through execute with a Context. ItemActionHandler builds DELETE with the
 * item and RENAME with the item and new name. execute dispatches on the runtime type of args[0]
 * and rebuilds a fresh ItemActionHandler for non-song items.
 */
package app.contextmenu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.util.AppUtils;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.object.playeritem.Song;
import com.talrera.music.mp3.player.edittag.AbstractTagEditDialog;
import com.talrera.music.mp3.player.edittag.SaveTagTask;
import com.talrera.music.mp3.service.PlayerServiceManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PendingAction {

    public enum ActionType { DELETE, RENAME, EDITAG }

    public ActionType action;
    /**
     * Argument layout depends on the action: args[0] is the target, RENAME adds name strings, and
     * EDITAG adds a change Map and a Boolean.
     */
    public Object[] args;

    public PendingAction(ActionType action, Object... args) {
        this.action = action;
        this.args = args;
    }

    /**
     * Thực hiện thao tác đang chờ với context được truyền vào.
     */
    public void execute(Context context) {
        switch (action) {
            case DELETE:
                // A single Song, a List of songs and any other item each take a different delete
                // path.
                if (args[0] instanceof Song) {
                    PlayerServiceManager.deleteSong(context, (Song) args[0]);
                } else if (args[0] instanceof List) {
                    new ItemActionHandler(context).deleteSongs((List) args[0]);
                } else {
                    new ItemActionHandler(context).deleteItem(args[0]);
                }
                break;

            case RENAME:
                if (args[0] instanceof Song) {
                    // A Song rename expects two String arguments after the song; other items need
                    // only the new name in args[1].
                    PlayerServiceManager.renameSong(context, (Song) args[0], (String) args[1], (String) args[2]);
                } else {
                    new ItemActionHandler(context).renameItem(args[0], (String) args[1]);
                }
                break;

            case EDITAG:
                if (args[0] instanceof Song) {
                    final Song currentSong = (Song) args[0];
                    Map changes = (Map) args[1];
                    // Unboxed directly, so a null or non-Boolean args[2] throws here.
                    boolean saveLyricsOnly = (Boolean) args[2];

                    new SaveTagTask(context, new AbstractTagEditDialog.TagSaveCallback() {
                        @Override
                        public void onSaveSuccess() {
                            AppUtils.showToastResource(context, R.string.bestplayer_edit_tag_success);
                        }

                        @Override
                        public void onSaveFailure() {
                            // The failure toast is posted to the main looper instead of being
                            // shown directly, as the success toast is.
                            new Handler(Looper.getMainLooper()).post(() ->
                                    AppUtils.showToastResource(context, R.string.bestplayer_edit_tag_fail));
                        }
                    }).execute(new SaveTagTask.SaveRequest(
                            currentSong,
                            Collections.singletonList(currentSong.getData()),
                            changes,
                            null,
                            saveLyricsOnly));
                }
                break;
        }
    }
}
