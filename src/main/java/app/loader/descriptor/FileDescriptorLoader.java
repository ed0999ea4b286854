package app.loader.descriptor;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import k3.e_2;
import k3.f_2;

import q3.l_2;
import q3.m_2;
import q3.q_2;

public class FileDescriptorLoader extends q_2<ParcelFileDescriptor> {
    /**
     * Factory for {@link FileDescriptorLoader}.
     */
    public static class Factory implements m_2<Uri, ParcelFileDescriptor> {
        /**
         * Each call builds a new loader around the loader that multiFactory returns for q3.d_2.
         */
        @Override
        public l_2<Uri, ParcelFileDescriptor> a(Context context,
                                                q3.c_2 multiFactory) {
            return new FileDescriptorLoader(context, multiFactory
                    .a(q3.d_2.class, ParcelFileDescriptor.class));
        }

        @Override
        public void b() {
            // Do nothing.
        }
    }


    public FileDescriptorLoader(Context context,
                                l_2<q3.d_2, ParcelFileDescriptor> streamLoader) {
        super(context, streamLoader);
    }

    /**
     * Paths are opened through the application context's AssetManager, not the context passed in.
     */
    @Override
    protected k3.c_2<ParcelFileDescriptor> b(Context context,
                                             String path) {
        return new e_2(context.getApplicationContext().getAssets(), path);
    }

    @Override
    protected k3.c_2<ParcelFileDescriptor> c(Context context, Uri uri) {
        return new f_2(context, uri);
    }
}
