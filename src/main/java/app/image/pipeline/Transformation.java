package app.image.pipeline;

import com.bumptech.glide.load.engine.Resource;

public interface Transformation<T> {
    /**
     * May return its input unchanged; MultiTransformation then does not recycle it.
     */
    Resource<T> transform(Resource<T> resource, int outWidth, int outHeight);

    /**
     * A unique string id that identifies this object uniquely.
     */
    String getId();
}
