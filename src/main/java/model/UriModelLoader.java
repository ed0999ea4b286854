/*
 * Turns a UriModel into a Glide data fetcher. loadData opens the Uri with MediaMetadataRetriever
 * through the model's application context, copies out the embedded picture and returns it as an
 * in-memory stream. The retriever lives only inside loadData and is released whether the read
 * succeeds or throws, so cleanup has nothing to close. getId keys Glide's cache by the Uri's
 * string form, and the Factory builds a fresh loader on each build call.
 */
package model;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Streams the picture embedded in the audio file behind a {@link UriModel}, read with
 * MediaMetadataRetriever. A file without one fails the load, so the request shows its error image.
 */
public class UriModelLoader implements StreamModelLoader<UriModel> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final UriModel model, int width, int height) {
        return new DataFetcher<InputStream>() {
            @Override
            public InputStream loadData(Priority priority) throws Exception {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(model.getContext(), model.getUri());
                    byte[] picture = retriever.getEmbeddedPicture();
                    if (picture == null) {
                        throw new FileNotFoundException("No embedded artwork in " + model.getUri());
                    }
                    // The picture bytes already sit in their own array, so this stream stays
                    // readable after the finally block releases the retriever.
                    return new ByteArrayInputStream(picture);
                } finally {
                    retriever.release();
                }
            }

            @Override
            public void cleanup() {
            }

            @Override
            public String getId() {
                // String.valueOf turns a null Uri into the text "null" instead of throwing.
                return String.valueOf(model.getUri());
            }

            @Override
            public void cancel() {
            }
        };
    }

    /**
     * Registered with Glide for {@link UriModel} to {@link InputStream}.
     */
    public static class Factory implements ModelLoaderFactory<UriModel, InputStream> {
        @Override
        public ModelLoader<UriModel, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new UriModelLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
