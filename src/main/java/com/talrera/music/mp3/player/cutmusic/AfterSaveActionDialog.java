package com.talrera.music.mp3.player.cutmusic;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;

import butterknife.ButterKnife;

import com.talrera.music.mp3.R;

/**
 * Asks what to do with a saved ringtone. The answer goes out through the given message: arg1 is
 * 1 to make it the default sound, 0 to leave it.
 */
public class AfterSaveActionDialog extends Dialog {
    private final Message response;

    public AfterSaveActionDialog(Context context, Message response) {
        super(context);
        this.response = response;
        setContentView(R.layout.dlg_after_save_action);
        setTitle(R.string.bestplayer_alert_title_success);
        ButterKnife.bind(this);
    }

    void closeAndSendResult(View clickedButton) {
        response.arg1 = clickedButton.getId() == R.id.bestplayer_button_make_default ? 1 : 0;
        response.sendToTarget();
        dismiss();
    }
}
