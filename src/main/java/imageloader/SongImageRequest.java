package imageloader;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.talrera.music.mp3.object.playeritem.Song;

import java.io.File;

import model.PathModel;

/**
 * Builds the Glide request for one song's artwork: the picture embedded in the song's file, or
 * the MediaStore album art of its album. Nothing is cached on disk; the file's modification time
 * signs the request, so edited artwork is loaded again.
 */
public class SongImageRequest {
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * Chooses the source of the artwork.
     */
    public static class ImageLoaderBuilder {
        final RequestManager requestManager;
        final Song song;
        boolean ignoreMediaStore;

        private ImageLoaderBuilder(RequestManager requestManager, Song song) {
            this.requestManager = requestManager;
            this.song = song;
        }

        public static ImageLoaderBuilder from(Context context, RequestManager requestManager, Song song) {
            return new ImageLoaderBuilder(requestManager, song);
        }

        /**
         * True reads the picture embedded in the song's file instead of the MediaStore album art.
         */
        public ImageLoaderBuilder ignoreMediaStore(boolean ignoreMediaStore) {
            this.ignoreMediaStore = ignoreMediaStore;
            return this;
        }

        public BitmapBuilder asBitmap() {
            return new BitmapBuilder(this);
        }
    }

    /**
     * Builds the request decoded as a Bitmap.
     */
    public static class BitmapBuilder {
        private final ImageLoaderBuilder builder;

        BitmapBuilder(ImageLoaderBuilder builder) {
            this.builder = builder;
        }

        public BitmapRequestBuilder<?, Bitmap> build() {
            Song song = builder.song;
            DrawableTypeRequest<?> request;
            if (builder.ignoreMediaStore) {
                request = builder.requestManager.load(new PathModel(song.data));
            } else {
                request = builder.requestManager.loadFromMediaStore(
                        ContentUris.withAppendedId(ALBUM_ART_URI, song.albumId));
            }
            return request.asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(new MediaStoreSignature("", new File(song.data).lastModified(), 0));
        }
    }
}
