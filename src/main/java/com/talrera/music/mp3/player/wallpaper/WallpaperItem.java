/*
 * Shows one wallpaper image in a fragment. onCreate reads the drawable resource id from the
 * arguments. onCreateView inflates the layout and binds ivWallpaper through ButterKnife.
 * onViewCreated then hands that id to AppUtils.loadObjectImage for the bound view. onDestroyView
 * releases the binding.
 */
package com.talrera.music.mp3.player.wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talrera.music.mp3.R;
import com.talrera.music.mp3.player.atom.BaseFragment;

import app.util.AppUtils;

public class WallpaperItem extends BaseFragment {

    @BindView(R.id.bestplayer_iv_wallpaper)
    AppCompatImageView ivWallpaper;
    private Unbinder unbinder;
    private int drawableRes;
    private Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // Requires an arguments Bundle; if it lacks the "drawable" key, getInt yields 0 and that
        // is what gets loaded.
        drawableRes = getArguments().getInt("drawable");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_wallpaper_item, container, false);
        // The Unbinder is kept so onDestroyView can clear the view reference when the view is torn
        // down but the fragment lives on.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so ivWallpaper is already bound here.
        AppUtils.loadObjectImage(context, drawableRes, drawableRes, ivWallpaper);
    }
}
