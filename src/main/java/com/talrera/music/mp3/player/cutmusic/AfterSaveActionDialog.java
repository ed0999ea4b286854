package com.talrera.music.mp3.player.cutmusic;

import android.app.Dialog;

/**
 * Its only constructor is protected, so only subclasses or this package create one.
 */
public class AfterSaveActionDialog extends Dialog {

    protected AfterSaveActionDialog() {
        super(null);
    }
}
