package app.artwork;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.talrera.music.mp3.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the image behind a content Uri (an album's MediaStore art) at a small size in the
 * background, blurs it and shows it in imageView as the player background. With no image to blur
 * the default background is shown.
 */
public class BlurUriLoader extends AsyncTask<Uri, Void, Bitmap> {
    final Context context;
    final ImageView imageView;

    public BlurUriLoader(Context context, ImageView imageView) {
        this.context = context.getApplicationContext();
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(Uri... uris) {
        Uri uri = uris[0];
        if (uri == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            try (InputStream in = resolver.openInputStream(uri)) {
                return BlurFileLoader.blur(BitmapFactory.decodeStream(in, null, BlurFileLoader.smallOptions(options)));
            }
        } catch (IOException | SecurityException e) {
            // No art for this album.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.bg_default);
        }
    }
}
