/*
 * Lets the user crop an image passed in by another screen. onCreate reads the source Uri and
 * CropImageOptions from a bundle extra and starts an asynchronous load; when it completes, the
 * initial crop window and rotation from the options are applied. Rotate, cancel and approve
 * buttons share one click handler that ignores clicks within 1.5 seconds of the last accepted one.
 * Approving saves the crop asynchronously to the options' output Uri or a temp file in the cache
 * directory, and the completion callback returns the file path and sample size as the activity
 * result.
 */
package com.talrera.music.mp3.player.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.talrera.music.mp3.R;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

import app.util.AppUtils;

public class CropWallpaperActivity extends AppCompatActivity

        implements View.OnClickListener, CropImageView.OnCropImageCompleteListener,
        CropImageView.OnSetImageUriCompleteListener {

    /**
     * the options that were set for the crop image
     */
    private CropImageOptions cropOptions;
    /**
     * the image uri to crop
     */
    private Uri sourceUri;
    /**
     * The crop image view library widget used in the activity
     */
    private CropImageView cropImageView;
    private ImageView cancelButton;
    private ImageView approveButton;
    private ImageView rotateButton;

    private Context context;

    /**
     * elapsedRealtime of the last accepted click; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;

        // The caller must supply this bundle with the source Uri and options under these keys.
        Bundle intent = getIntent().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        sourceUri = intent.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
        cropOptions = intent.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");

        setContentView(R.layout.activity_crop_select_wallpaper);

        cropImageView = findViewById(R.id.bestplayer_cropImageView);
        cropImageView.setOnCropImageCompleteListener(this);
        cropImageView.setOnSetImageUriCompleteListener(this);

        // The result arrives in onSetImageUriComplete, where the options are applied.
        cropImageView.setImageUriAsync(sourceUri);

        cancelButton = findViewById(R.id.bestplayer_bt_cancel);
        approveButton = findViewById(R.id.bestplayer_bt_approve);
        rotateButton = findViewById(R.id.bestplayer_bt_rotate);

        cancelButton.setOnClickListener(this);
        approveButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {

        if (error == null) {
            if (cropOptions.initialCropWindowRectangle != null) {
                cropImageView.setCropRect(cropOptions.initialCropWindowRectangle);
            }
            // A rotation of -1 or less means none; 0 and above are applied.
            if (cropOptions.initialRotation > -1) {
                cropImageView.setRotatedDegrees(cropOptions.initialRotation);
            }
        } else {
            AppUtils.showToastResource(context, R.string.bestplayer_failed_to_crop_image);
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // A null Uri means the save failed; on success the file path of the Uri goes back as
        // "imagePath".
        if (result.getUri() != null) {
            Intent intent = new Intent();
            intent.putExtra("imagePath", result.getUri().getPath());
            intent.putExtra("SAMPLE_SIZE", result.getSampleSize());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            if (result.getError() != null) {
                Log.d("music player", "Failed to crop image: " + result.getError().getMessage(), result.getError());
            }
            AppUtils.showToastResource(context, R.string.bestplayer_failed_to_crop_image);
        }
    }

    @Override
    public void onClick(View view) {
        // Prevent multiple clicks.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Clicks at 1000 ms and 2000 ms: the second is ignored, 1000 ms being under 1500; a click
        // at 2600 ms passes. Ignored clicks do not move lastClickTime.
        if (elapsedRealtime - lastClickTime > 1500) {
            lastClickTime = elapsedRealtime;
            if (view.getId() == R.id.bestplayer_bt_rotate) {
                // Each accepted click rotates by -90 degrees.
                cropImageView.rotateImage(-90);

            } else if (view.getId() == R.id.bestplayer_bt_cancel) {
                setResult(Activity.RESULT_CANCELED);
                finish();

            } else if(view.getId() == R.id.bestplayer_bt_approve){
                cropAndSave();
            }
        }
    }

    protected void cropAndSave() {
        // With noOutputImage there is no file to return, so approving only shows the failure
        // toast.
        if (cropOptions.noOutputImage) {
            AppUtils.showToastResource(context, R.string.bestplayer_failed_to_crop_image);
        } else {

            Uri outputUri = getOutputUri();
            // An empty Uri from getOutputUri, meaning no temp file could be made, shows the
            // failure toast.
            if (outputUri != null && !outputUri.equals(Uri.EMPTY)) {
                cropImageView.saveCroppedImageAsync(
                    outputUri,
                    cropOptions.outputCompressFormat,
                    cropOptions.outputCompressQuality,
                    cropOptions.outputRequestWidth,
                    cropOptions.outputRequestHeight,
                    cropOptions.outputRequestSizeOptions
                );
            } else {
                AppUtils.showToastResource(context, R.string.bestplayer_failed_to_crop_image);
            }
        }
    }

    /**
     * Get Uri to save the cropped image to it
     */
    protected Uri getOutputUri() {
        // Uses the options' Uri when set; otherwise names a temp file by format: JPEG gives .jpg,
        // PNG gives .png and any other format .webp. If the file cannot be created, the unset Uri
        // is returned.
        Uri outputUri = cropOptions.outputUri;
        if (outputUri == null || outputUri.equals(Uri.EMPTY)) {
            try {
                String ext =
                    cropOptions.outputCompressFormat == Bitmap.CompressFormat.JPEG
                        ? ".jpg"
                        : cropOptions.outputCompressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
                outputUri = Uri.fromFile(File.createTempFile("cropped", ext, getCacheDir()));
            } catch (IOException e) {
                Log.d("music player", "Failed to create temp file for output image", e);
            }
        }
        return outputUri;
    }

}
