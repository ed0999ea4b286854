/*
 * Marks an Encoder whose input is a decoded Resource rather than raw data.
 */
package app.image.pipeline;

import com.bumptech.glide.load.engine.Resource;

public interface ResourceEncoder<T> extends Encoder<Resource<T>> {
}
