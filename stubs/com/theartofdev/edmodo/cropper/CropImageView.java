// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageView (not served by
// Maven Central): shows a picture and crops it for real.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a picture, rotated as asked, and saves the crop window of it. Loading and saving run on a
 * worker thread; their listeners are called on the main thread. The crop window is given in the
 * picture's own pixels (before rotation) and is the whole picture until set.
 */
public class CropImageView extends FrameLayout {
    /** Pictures whose side is longer than this are loaded sampled down by a power of two. */
    private static final int MAX_LOADED_SIZE = 2048;

    private final ImageView imageView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnCropImageCompleteListener onCropImageCompleteListener;
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    /** The picture as loaded, not rotated. */
    private Bitmap bitmap;
    private int loadedSampleSize = 1;
    private Rect cropRect;
    private int rotatedDegrees;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    /** Loads the picture; then calls the OnSetImageUriCompleteListener. */
    public void setImageUriAsync(final Uri uri) {
        new Thread(() -> {
            try {
                int sampleSize = sampleSizeOf(uri);
                Bitmap loaded = decode(uri, sampleSize);
                mainHandler.post(() -> onImageLoaded(uri, loaded, sampleSize, null));
            } catch (IOException | RuntimeException e) {
                mainHandler.post(() -> onImageLoaded(uri, null, 1, e));
            }
        }).start();
    }

    /** Sets the crop window, in the picture's pixels. */
    public void setCropRect(Rect rect) {
        cropRect = rect == null ? null : new Rect(rect);
    }

    public void setRotatedDegrees(int degrees) {
        rotatedDegrees = (degrees % 360 + 360) % 360;
        showImage();
    }

    public void rotateImage(int degrees) {
        setRotatedDegrees(rotatedDegrees + degrees);
    }

    /**
     * Saves the crop window, rotated and resized as asked, to saveUri; then calls the
     * OnCropImageCompleteListener with a result holding saveUri, or the error and no Uri.
     */
    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat saveCompressFormat,
                                      final int saveCompressQuality, final int reqWidth, final int reqHeight,
                                      final RequestSizeOptions options) {
        final Bitmap source = bitmap;
        final Rect rect = cropRect;
        final int degrees = rotatedDegrees;
        final int sampleSize = loadedSampleSize;
        new Thread(() -> {
            try {
                Bitmap cropped = resize(crop(source, rect, degrees, sampleSize), reqWidth, reqHeight, options);
                try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                    if (!cropped.compress(saveCompressFormat, saveCompressQuality, out)) {
                        throw new IOException("Cannot write " + saveUri);
                    }
                }
                mainHandler.post(() -> onCropped(new CropResult(saveUri, sampleSize, null)));
            } catch (IOException | RuntimeException e) {
                mainHandler.post(() -> onCropped(new CropResult(null, sampleSize, e)));
            }
        }).start();
    }

    private void onImageLoaded(Uri uri, Bitmap loaded, int sampleSize, Exception error) {
        if (error == null) {
            bitmap = loaded;
            loadedSampleSize = sampleSize;
            cropRect = null;
            rotatedDegrees = 0;
            showImage();
        }
        if (onSetImageUriCompleteListener != null) {
            onSetImageUriCompleteListener.onSetImageUriComplete(this, uri, error);
        }
    }

    private void onCropped(CropResult result) {
        if (onCropImageCompleteListener != null) {
            onCropImageCompleteListener.onCropImageComplete(this, result);
        }
    }

    private void showImage() {
        if (bitmap != null) {
            imageView.setImageBitmap(crop(bitmap, null, rotatedDegrees, 1));
        }
    }

    private int sampleSizeOf(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sampleSize = 1;
        while (bounds.outWidth / sampleSize > MAX_LOADED_SIZE || bounds.outHeight / sampleSize > MAX_LOADED_SIZE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private Bitmap decode(Uri uri, int sampleSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap decoded;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            throw new IOException("Cannot decode " + uri);
        }
        return decoded;
    }

    /** Cuts rect (in the picture's pixels; null for all of it) out of source and rotates it. */
    private static Bitmap crop(Bitmap source, Rect rect, int degrees, int sampleSize) {
        Rect area = new Rect(0, 0, source.getWidth(), source.getHeight());
        if (rect != null) {
            area.intersect(rect.left / sampleSize, rect.top / sampleSize,
                    rect.right / sampleSize, rect.bottom / sampleSize);
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(source, area.left, area.top, area.width(), area.height(), matrix, true);
    }

    private static Bitmap resize(Bitmap bitmap, int reqWidth, int reqHeight, RequestSizeOptions options) {
        if (reqWidth <= 0 || reqHeight <= 0 || options == RequestSizeOptions.NONE) {
            return bitmap;
        }
        if (options == RequestSizeOptions.RESIZE_EXACT) {
            return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
        }
        float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
        if (scale >= 1 && options != RequestSizeOptions.RESIZE_FIT) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** When the guidelines of the crop window are shown. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    /** How the saved crop is brought to the requested width and height. */
    public enum RequestSizeOptions {
        NONE, SAMPLING, RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT
    }

    /** Told when the picture has loaded, or failed to (error not null). */
    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    /** Told when the crop has been saved, or failed to. */
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** Result of a save: the saved picture's Uri, or the error. */
    public static class CropResult {
        private final Uri uri;
        private final int sampleSize;
        private final Exception error;

        CropResult(Uri uri, int sampleSize, Exception error) {
            this.uri = uri;
            this.sampleSize = sampleSize;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public int getSampleSize() {
            return sampleSize;
        }

        public Exception getError() {
            return error;
        }
    }
}
