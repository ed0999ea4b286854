package com.talrera.music.mp3.player.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talrera.music.mp3.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.util.AppUtils;
import glide.BlurTransformation;

/**
 * Blurs and dims a cropped picture for a new custom wallpaper. The picture is previewed behind the
 * current song's details, and the saved picture's path is returned under "imagePath".
 */
public class WallpaperEffectActivity extends AppCompatActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Largest blur radius, in pixels of the preview picture.
     */
    private static final int MAX_BLUR = 25;
    /**
     * Largest dim, as the alpha of the black drawn over the picture.
     */
    private static final int MAX_DIM = 200;
    /**
     * The preview picture is decoded halved until its shorter side is below twice this size.
     */
    private static final int PREVIEW_SIZE = 360;

    private Context context;

    private String imagePath;
    private Bitmap previewSource;

    private ImageView bgPreview;
    private SeekBar sbBlur;
    private SeekBar sbDim;

    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_wallpaper_effect);

        imagePath = getIntent().getStringExtra("imagePath");

        bgPreview = findViewById(R.id.bestplayer_bg_preview);
        sbBlur = findViewById(R.id.bestplayer_sb_blur);
        sbDim = findViewById(R.id.bestplayer_sb_dim);
        sbBlur.setMax(MAX_BLUR);
        sbDim.setMax(MAX_DIM);
        sbBlur.setOnSeekBarChangeListener(this);
        sbDim.setOnSeekBarChangeListener(this);
        findViewById(R.id.bestplayer_bt_cancel).setOnClickListener(this);
        findViewById(R.id.bestplayer_bt_approve).setOnClickListener(this);

        showSongDetails();

        previewSource = imagePath != null ? decodeImage(imagePath, PREVIEW_SIZE) : null;
        if (previewSource == null) {
            AppUtils.showToastResource(context, R.string.bestplayer_set_wallpaper_fail);
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        updatePreview();
    }

    /**
     * Shows the song details the caller sent, so the preview looks like the playing screen. With
     * no song, placeholder title and artist are shown, as on the wallpaper screen.
     */
    private void showSongDetails() {
        Intent intent = getIntent();
        TextView tvTitle = findViewById(R.id.bestplayer_tv_song_title);
        TextView tvArtist = findViewById(R.id.bestplayer_tv_song_artist);
        TextView tvDuration = findViewById(R.id.bestplayer_tv_duration);
        ImageView ivAvatar = findViewById(R.id.bestplayer_iv_avatar_preview);

        String title = intent.getStringExtra("CUR_SONG_TITLE");
        if (title == null) {
            tvTitle.setText(getString(R.string.bestplayer_song) + " 1");
            tvArtist.setText(getString(R.string.bestplayer_artist) + " 1");
            return;
        }
        tvTitle.setText(title);
        tvTitle.setSelected(true);
        tvArtist.setText(intent.getStringExtra("CUR_SONG_ARTIST"));
        tvDuration.setText(AppUtils.formatTime(intent.getLongExtra("CUR_SONG_DURATION", 0)));

        String coverPath = intent.getStringExtra("CUR_CUSTOM_COVER_PATH");
        if (coverPath != null) {
            AppUtils.loadPathImage(context, coverPath, R.drawable.ic_img_song_default_big, ivAvatar);
        } else if (intent.getStringExtra("CUR_SONG_PATH") != null) {
            AppUtils.loadSongCoverWithFile(context, intent.getStringExtra("CUR_SONG_PATH"),
                    R.drawable.ic_img_song_default_big, ivAvatar);
        }
    }

    private void updatePreview() {
        bgPreview.setImageBitmap(applyEffects(previewSource, sbBlur.getProgress(), sbDim.getProgress()));
    }

    /**
     * Returns a blurred and dimmed copy of source; the blur radius is in pixels of source.
     */
    static Bitmap applyEffects(Bitmap source, int blurRadius, int dim) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (blurRadius > 0) {
            BlurTransformation.blur(result, blurRadius);
        }
        if (dim > 0) {
            new Canvas(result).drawColor(Color.argb(dim, 0, 0, 0));
        }
        return result;
    }

    /**
     * Decodes the picture halved until its shorter side is below twice maxSize; a maxSize of 0
     * decodes it whole. Null when the file can't be decoded.
     */
    static Bitmap decodeImage(String path, int maxSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sampleSize = 1;
        while (maxSize > 0 && Math.min(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Applies the chosen effects to the whole picture, the blur scaled from the preview, and saves
     * it as a new file under filesDir/custom_wallpaper. Null when it can't be saved.
     */
    private String saveWallpaper() {
        Bitmap source = decodeImage(imagePath, 0);
        if (source == null) {
            return null;
        }
        int blurRadius = Math.round((float) sbBlur.getProgress() * source.getWidth() / previewSource.getWidth());
        Bitmap result = applyEffects(source, blurRadius, sbDim.getProgress());

        File dir = new File(getFilesDir(), "custom_wallpaper");
        dir.mkdirs();
        File file = new File(dir, "wallpaper_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.d("music player", "Failed to save wallpaper: " + e.getMessage(), e);
            return null;
        }
        return file.getAbsolutePath();
    }

    @Override
    public void onClick(View view) {
        // Clicks within 1500 ms of the last accepted one are ignored, as on the crop screen.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (elapsedRealtime - lastClickTime <= 1500) {
            return;
        }
        lastClickTime = elapsedRealtime;
        if (view.getId() == R.id.bestplayer_bt_cancel) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (view.getId() == R.id.bestplayer_bt_approve) {
            String newPath = saveWallpaper();
            if (newPath == null) {
                AppUtils.showToastResource(context, R.string.bestplayer_set_wallpaper_fail);
                return;
            }
            setResult(Activity.RESULT_OK, new Intent().putExtra("imagePath", newPath));
            finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updatePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
