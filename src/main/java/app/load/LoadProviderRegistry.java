/*
 * Looks up DataLoadProviders by a pair of data and resource classes, returning the shared empty
 * provider when no pair was registered.
 */
package app.load;

import com.bumptech.glide.util.MultiClassKey;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a pair of data and resource classes to a {@link DataLoadProvider}.
 */
public class LoadProviderRegistry {
    private static final MultiClassKey lookupKey = new MultiClassKey();
    private final Map<MultiClassKey, DataLoadProvider<?, ?>> providers = new HashMap<MultiClassKey, DataLoadProvider<?, ?>>();

    @SuppressWarnings("unchecked")
    public <T, Z> DataLoadProvider<T, Z> getProvider(Class<T> dataClass, Class<Z> resourceClass) {
        DataLoadProvider<T, Z> result;
        // The single static lookup key is changed on every call, so lookups synchronize on it to
        // keep other threads from overwriting it during a get.
        synchronized (lookupKey) {
            lookupKey.set(dataClass, resourceClass);
            result = (DataLoadProvider<T, Z>) providers.get(lookupKey);
        }

        if(result == null) {
            return EmptyLoadProvider.getEmpty();
        }

        return result;
    }

    public <T, Z> void register(Class<T> dataClass, Class<Z> resourceClass, DataLoadProvider<T, Z> provider) {
        // Stores a fresh key, because storing the shared lookup key would let later lookups change
        // it.
        MultiClassKey key = new MultiClassKey(dataClass, resourceClass);
        providers.put(key, provider);
    }
}
