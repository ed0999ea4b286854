package app.load;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * Adds the loader that turns model A into data T, and the transcoder from Z to R.
 */
public interface LoadProvider<A, T, Z, R> extends DataLoadProvider<T, Z> {
    /**
     * Returns the {@link ModelLoader} of this provider.
     */
    ModelLoader<A, T> getModelLoader();

    /**
     * Returns the transcoder to use between {@code Z} and {@code R}
     */
    ResourceTranscoder<Z, R> getTranscoder();
}
