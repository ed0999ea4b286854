package app.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.talrera.music.mp3.R;

import glide.BlurTransformation;

/**
 * Decodes an image file at a small size in the background, blurs it and shows it in imageView as
 * the player background. With no image to blur the default background is shown.
 */
public class BlurFileLoader extends AsyncTask<String, Void, Bitmap> {
    static final int MAX_SIZE = 300;
    static final int RADIUS = 8;

    final Context context;
    final ImageView imageView;

    public BlurFileLoader(Context context, ImageView imageView) {
        this.context = context.getApplicationContext();
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        String path = paths[0];
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return blur(BitmapFactory.decodeFile(path, smallOptions(options)));
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.bg_default);
        }
    }

    /**
     * Options that decode a mutable bitmap halved until its shorter side is below twice MAX_SIZE,
     * given the bounds decoded before.
     */
    static BitmapFactory.Options smallOptions(BitmapFactory.Options bounds) {
        int sampleSize = 1;
        while (Math.min(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inMutable = true;
        return options;
    }

    static Bitmap blur(Bitmap bitmap) {
        return bitmap != null ? BlurTransformation.blur(bitmap, RADIUS) : null;
    }
}
