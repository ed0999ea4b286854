/*
 * Groups the source encoder and decoder, resource encoder and file cache decoder for data type T
 * and resource type Z.
 */
package app.load;

import java.io.File;

import app.image.pipeline.Encoder;
import app.image.pipeline.ResourceDecoder;
import app.image.pipeline.ResourceEncoder;

public interface DataLoadProvider<T, Z> {
    Encoder<T> getSourceEncoder();
    ResourceDecoder<T, Z> getSourceDecoder();
    ResourceEncoder<Z> getEncoder();
    ResourceDecoder<File, Z> getCacheDecoder();
}
