/*
 * Wires FileSaveDialog's type spinner, filename field and three buttons to the dialog's fields and
 * handlers, and can later detach them. The constructor binds each view, sets its field and
 * attaches one listener to it. The views and the text watcher are kept here because removal needs
 * the same view and watcher instances. unbind clears the dialog's fields and every listener, and
 * it works only once.
 */
package com.talrera.music.mp3.player.cutmusic;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class FileSaveDialog_ViewBinding implements Unbinder {
  private FileSaveDialog target;

  private View viewFilename;

  /**
   * Kept because removeTextChangedListener needs the exact watcher instance that was added.
   */
  private TextWatcher viewFilenameTextWatcher;

  private View viewTypeSpinner;

  private View viewBtnClear;

  private View viewSave;

  private View viewCancel;

  public FileSaveDialog_ViewBinding(final FileSaveDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bestplayer_ringtone_type, "field 'mTypeSpinner' and method 'onItemSelected'");
    target.mTypeSpinner = Utils.castView(view, R.id.bestplayer_ringtone_type, "field 'mTypeSpinner'", Spinner.class);
    // Only item selection is forwarded; onNothingSelected below is left empty.
    viewTypeSpinner = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemSelected(parent, itemView, position, id);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_filename, "field 'mFilename' and method 'onTextChanged'");
    target.mFilename = Utils.castView(view, R.id.bestplayer_filename, "field 'mFilename'", EditText.class);
    viewFilename = view;
    // Only onTextChanged reaches the dialog. beforeTextChanged and afterTextChanged do nothing.
    viewFilenameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(viewFilenameTextWatcher);
    // The clear button calls onSave, the same handler as the save button, so onSave can tell the
    // two apart only by the view passed in.
    view = Utils.findRequiredView(source, R.id.bestplayer_btnClear, "field 'btnClear' and method 'onSave'");
    target.btnClear = Utils.castView(view, R.id.bestplayer_btnClear, "field 'btnClear'", ImageView.class);
    viewBtnClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSave(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bestplayer_save, "method 'onSave'");
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSave(v);
      }
    });
    // Cancel gets no field on the dialog; it is only held here for unbind.
    view = Utils.findRequiredView(source, R.id.bestplayer_cancel, "method 'onCancel'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancel(v);
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy keeps the dialog reachable for field clearing after this.target is nulled; a
    // second call throws.
    FileSaveDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only these three views have fields on the dialog; the save and cancel buttons have none to
    // reset.
    target.mTypeSpinner = null;
    target.mFilename = null;
    target.btnClear = null;

    ((AdapterView<?>) viewTypeSpinner).setOnItemSelectedListener(null);
    viewTypeSpinner = null;
    ((TextView) viewFilename).removeTextChangedListener(viewFilenameTextWatcher);
    // The watcher reference is dropped only after removal, which needs this same instance.
    viewFilenameTextWatcher = null;
    viewFilename = null;
    // Each button listener captures the dialog, so it is removed before the view reference is
    // dropped.
    viewBtnClear.setOnClickListener(null);
    viewBtnClear = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
