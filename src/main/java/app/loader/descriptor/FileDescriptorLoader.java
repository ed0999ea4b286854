/*
 * Supplies Glide with ParcelFileDescriptor data for Uri models by plugging descriptor-based
 * fetchers into Glide's UriLoader. The UriLoader base class decides how each Uri is opened. Asset
 * paths are opened through the application's AssetManager. Local URIs go through
 * FileDescriptorLocalUriFetcher. Remote URIs are passed to the GlideUrl loader given to the
 * constructor.
 */
package app.loader.descriptor;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorAssetPathFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.UriLoader;

public class FileDescriptorLoader extends UriLoader<ParcelFileDescriptor> {
    /**
     * Factory for {@link FileDescriptorLoader}.
     */
    public static class Factory implements ModelLoaderFactory<Uri, ParcelFileDescriptor> {
        /**
         * Each call builds a new loader around the loader that multiFactory returns for GlideUrl.
         */
        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(Context context,
                                                GenericLoaderFactory multiFactory) {
            // The multiFactory must already have a loader registered for GlideUrl to
            // ParcelFileDescriptor, because the Factory asks for one and stores it as the
            // remote-URI delegate.
            return new FileDescriptorLoader(context, multiFactory
                    .buildModelLoader(GlideUrl.class, ParcelFileDescriptor.class));
        }

        /**
         * The factory keeps no state of its own, so teardown has nothing to release.
         */
        @Override
        public void teardown() {
            // Do nothing.
        }
    }


    public FileDescriptorLoader(Context context,
                                ModelLoader<GlideUrl, ParcelFileDescriptor> streamLoader) {
        // streamLoader becomes the delegate the base class uses for URIs it does not open locally
        // or from assets.
        super(context, streamLoader);
    }

    @Override
    protected DataFetcher<ParcelFileDescriptor> getAssetPathFetcher(Context context,
                                             String path) {
        // Using the application context means the fetcher holds the app-wide AssetManager rather
        // than one tied to the caller's possibly short-lived context.
        return new FileDescriptorAssetPathFetcher(context.getApplicationContext().getAssets(), path);
    }

    @Override
    protected DataFetcher<ParcelFileDescriptor> getLocalUriFetcher(Context context, Uri uri) {
        return new FileDescriptorLocalUriFetcher(context, uri);
    }
}
