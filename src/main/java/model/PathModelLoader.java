/*
 * Turns a PathModel into a Glide data fetcher. Each request gets a new anonymous fetcher whose
 * loadData reads the file's tags with jaudiotagger, wraps the first artwork's bytes in an
 * in-memory stream and hands it to Glide. cleanup later closes that same stream. getId keys
 * Glide's cache by the file path, so two PathModels with equal paths share cached results. The
 * Factory builds a new loader on each build call and has nothing to release in teardown.
 */
package model;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

/**
 * Streams the first picture stored in the tags of a {@link PathModel}'s audio file. A file without
 * one fails the load, so the request shows its error image.
 */
public class PathModelLoader implements StreamModelLoader<PathModel> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final PathModel model, int width, int height) {
        return new DataFetcher<InputStream>() {
            // Kept so cleanup can close the stream that loadData returned; it stays null when
            // loadData threw before creating one.
            private InputStream stream;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                // A file jaudiotagger cannot open or parse throws here, and loadData passes that
                // on, so the load fails just as it does for missing artwork.
                Tag tag = AudioFileIO.read(new File(model.getPath())).getTag();
                Artwork artwork = tag != null ? tag.getFirstArtwork() : null;
                if (artwork == null || artwork.getBinaryData() == null) {
                    throw new FileNotFoundException("No embedded artwork in " + model.getPath());
                }
                // The stream is created only after both null checks pass, so its array is never
                // null.
                stream = new ByteArrayInputStream(artwork.getBinaryData());
                return stream;
            }

            @Override
            public void cleanup() {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            @Override
            public String getId() {
                return model.getPath();
            }

            @Override
            public void cancel() {
            }
        };
    }

    /**
     * Registered with Glide for {@link PathModel} to {@link InputStream}.
     */
    public static class Factory implements ModelLoaderFactory<PathModel, InputStream> {
        @Override
        public ModelLoader<PathModel, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new PathModelLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
