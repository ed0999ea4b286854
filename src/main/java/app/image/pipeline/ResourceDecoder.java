package app.image.pipeline;

import java.io.IOException;

import com.bumptech.glide.load.engine.Resource;

/**
 * Decodes a source of type T into a Resource of Z at the requested size; returning null instead of
 * throwing means nothing could be decoded.
 */
public interface ResourceDecoder<T, Z> {
    /**
     * Returns a Resource containing the decoded resource, or null if no resource could be decoded
     * from the given source. Source can be mutable, so do not use an instance of this object anywhere
     * else.
     *
     * @param source    The data to decode the resource from.
     * @param outWidth  The width in pixels of the desired resource.
     * @param outHeight The height in pixels of the desired resource decoded from the source.
     * @throws IOException
     */
    Resource<Z> decode(T source, int outWidth, int outHeight) throws IOException;

    /**
     * Returns a unique id string that identifies this decoder.
     */
    String getId();
}
