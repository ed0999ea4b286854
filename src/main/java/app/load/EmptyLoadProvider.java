package app.load;

import java.io.File;

import app.image.pipeline.Encoder;
import app.image.pipeline.ResourceDecoder;
import app.image.pipeline.ResourceEncoder;

/**
 * An empty {@link DataLoadProvider} that returns null for all its methods.
 *
 * @param <T> The data type.
 * @param <Z> The decoded resource type.
 */
public class EmptyLoadProvider<T, Z> implements DataLoadProvider<T, Z> {
    /**
     * One instance serves every T and Z. The unchecked cast in getEmpty holds because every method
     * returns null whatever the types.
     */
    private static final DataLoadProvider<?, ?> EMPTY = new EmptyLoadProvider();

    @SuppressWarnings("unchecked")
    public static <T, Z> DataLoadProvider<T, Z> getEmpty() {
        return (DataLoadProvider<T, Z>) EMPTY;
    }

    @Override
    public Encoder<T> getSourceEncoder() {
        return null;
    }

    @Override
    public ResourceDecoder<T, Z> getSourceDecoder() {
        return null;
    }

    @Override
    public ResourceEncoder<Z> getEncoder() {
        return null;
    }

    @Override
    public ResourceDecoder<File, Z> getCacheDecoder() {
        return null;
    }
}
