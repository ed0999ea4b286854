package model;

import android.content.Context;
import android.net.Uri;

/**
 * An audio file given by its Uri, loaded through Glide as its embedded artwork
 * (see {@link UriModelLoader}).
 */
public class UriModel {
    private final Context context;
    private final Uri uri;

    public UriModel(Context context, Uri uri) {
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    public Context getContext() {
        return context;
    }

    public Uri getUri() {
        return uri;
    }
}
