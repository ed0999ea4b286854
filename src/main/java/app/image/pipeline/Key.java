package app.image.pipeline;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * A representation of a type that is used as a key identifier for caching some type of resource.
 */
public interface Key {
    // Adds the identifying bytes of this key to the given digest.
    void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException;

    /**
     * Keys are compared by value for cache lookups, so equals and hashCode must agree.
     */
    @Override
    boolean equals(Object o);

    @Override
    int hashCode();
}
