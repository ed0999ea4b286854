package com.talrera.music.mp3;

import android.app.Application;
import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.InputStream;

import app.data.AppLocator;
import app.preferences.PlayerPreferences;
import lockscreen.LockScreenHelper;
import model.PathModel;
import model.PathModelLoader;
import model.UriModel;
import model.UriModelLoader;
import theme.ThemeManager;

/**
 * The app's start: keeps the application context for code that has none at hand, opens the data
 * layer, loads the saved theme, registers the artwork loaders with Glide and turns the lock-screen
 * player back on when it is enabled.
 */
public class MyApplication extends Application {
    /** The application context, set in onCreate. */
    public static Context instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppLocator.getInstance().init(this);
        ThemeManager.getInstance().init(this);
        Glide.get(this).register(PathModel.class, InputStream.class, new PathModelLoader.Factory());
        Glide.get(this).register(UriModel.class, InputStream.class, new UriModelLoader.Factory());
        if (PlayerPreferences.isPlayLockscreenOn(this)) {
            LockScreenHelper.enable(this);
        }
    }
}
