package com.talrera.music.mp3.player.cutmusic;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.talrera.music.mp3.R;

import app.util.AppUtils;

/**
 * Asks for the name and the kind of the cut file: 0 music, 1 alarm, 2 notification, 3 ringtone.
 * Save answers through the given message, with the name in obj and the kind in arg1; an empty
 * name is refused.
 */
public class FileSaveDialog extends Dialog {
    Spinner mTypeSpinner;
    EditText mFilename;
    ImageView btnClear;

    private final Message response;
    private final String originalTitle;
    private final String[] typeNames;
    /**
     * Set once the user types a name of their own; until then the name follows the kind.
     */
    private boolean nameEdited;
    private boolean settingName;

    public FileSaveDialog(Context context, String originalTitle, Message response) {
        super(context);
        this.originalTitle = originalTitle;
        this.response = response;

        setContentView(R.layout.dlg_file_save);
        ButterKnife.bind(this);

        typeNames = context.getResources().getStringArray(R.array.bestplayer_ringtone_types);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, typeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTypeSpinner.setAdapter(adapter);
        mTypeSpinner.setSelection(3);
        setDefaultName(3);
    }

    private void setDefaultName(int kind) {
        settingName = true;
        mFilename.setText(originalTitle + " " + typeNames[kind]);
        settingName = false;
    }

    void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        if (!nameEdited) {
            setDefaultName(position);
        }
    }

    void onTextChanged(CharSequence s, int start, int before, int count) {
        btnClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        if (!settingName) {
            nameEdited = true;
        }
    }

    /**
     * Both the clear button and the save button come here.
     */
    void onSave(View v) {
        if (v.getId() == R.id.bestplayer_btnClear) {
            mFilename.setText("");
            return;
        }
        if (mFilename.getText().toString().trim().isEmpty()) {
            AppUtils.showToastResource(getContext(), R.string.bestplayer_msg_name_empty);
            return;
        }
        response.obj = mFilename.getText();
        response.arg1 = mTypeSpinner.getSelectedItemPosition();
        response.sendToTarget();
        dismiss();
    }

    void onCancel(View v) {
        dismiss();
    }
}
