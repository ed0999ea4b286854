/*
 * Butter Knife binding for DialogEditTagSong. The constructor finds the seven EditText fields and
 * the cancel and OK buttons in the inflated layout, and wires the buttons to onClickCancel and
 * onClickOk with debouncing click listeners. unbind clears the fields and listeners and can
 * succeed only once. The base dialog creates this through ButterKnife.bind and calls unbind in
 * onDestroy.
 */
package com.talrera.music.mp3.player.edittag;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrera.music.mp3.R;

public class DialogEditTagSong_ViewBinding implements Unbinder {
	/**
	 * Set to null by unbind; a second unbind sees null and throws IllegalStateException.
	 */
	private DialogEditTagSong target;

	/**
	 * The two button views are kept only so unbind can remove their listeners.
	 */
	private View cancelButton;

	private View okButton;

	public DialogEditTagSong_ViewBinding(final DialogEditTagSong target, View source) {
		this.target = target;

		View view;
		// Each lookup throws if the id is missing from the layout or the view has another type;
		// the quoted text names the member in that error.
		target.songTitle = Utils.findRequiredViewAsType(source, R.id.bestplayer_title1, "field 'songTitle'", EditText.class);
		target.albumTitle = Utils.findRequiredViewAsType(source, R.id.bestplayer_title2, "field 'albumTitle'", EditText.class);
		target.artist = Utils.findRequiredViewAsType(source, R.id.bestplayer_artist, "field 'artist'", EditText.class);
		target.genre = Utils.findRequiredViewAsType(source, R.id.bestplayer_genre, "field 'genre'", EditText.class);
		target.year = Utils.findRequiredViewAsType(source, R.id.bestplayer_year, "field 'year'", EditText.class);
		target.trackNumber = Utils.findRequiredViewAsType(source, R.id.bestplayer_image_text, "field 'trackNumber'", EditText.class);
		target.lyrics = Utils.findRequiredViewAsType(source, R.id.bestplayer_lyrics, "field 'lyrics'", EditText.class);
		view = Utils.findRequiredView(source, R.id.bestplayer_btn_cancel, "method 'onClickCancel'");
		cancelButton = view;
		// DebouncingOnClickListener ignores further clicks until its reset is posted back to the
		// main thread, so a rapid double tap runs the handler once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClickCancel();
			}
		});
		view = Utils.findRequiredView(source, R.id.bestplayer_btn_ok, "method 'onClickOk'");
		okButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClickOk();
			}
		});
	}

	@Override
	public void unbind() {
		DialogEditTagSong target = this.target;
		// Guards against a second unbind once target has been cleared.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.songTitle = null;
		target.albumTitle = null;
		target.artist = null;
		target.genre = null;
		target.year = null;
		target.trackNumber = null;
		target.lyrics = null;

		cancelButton.setOnClickListener(null);
		cancelButton = null;
		okButton.setOnClickListener(null);
		okButton = null;
	}
}
