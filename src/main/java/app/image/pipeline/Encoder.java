package app.image.pipeline;

import java.io.OutputStream;

/**
 * encode declares no checked exceptions, so a failed write is reported by returning false.
 */
public interface Encoder<T> {
    /**
     * Writes the given data to the given output stream and
     * returns true if the write completed successfully, and false otherwise.
     *
     * @param data   The data we want to write.
     * @param os The OutputStream to write the data to.
     */
    boolean encode(T data, OutputStream os);

    /**
     * Returns a unique id string for this encoder.
     */
    String getId();
}
