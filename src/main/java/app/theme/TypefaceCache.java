/*
 * Loads fonts from the assets fonts folder by file name and keeps each Typeface that loads in a
 * static map shared by all callers.
 */
package app.theme;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public class TypefaceCache {
    private static final SimpleArrayMap<String, Typeface> cache = new SimpleArrayMap<>();

    /**
     * The lookup and the load both run under the map's lock. Example: a.ttf is read from
     * fonts/a.ttf. A failed load returns null and caches nothing, so the next call tries again.
     */
    public static Typeface getTypeface(Context context, String string) {
        synchronized (cache) {
            if (!cache.containsKey(string)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", string));
                    cache.put(string, typeface);
                    return typeface;
                }
                catch (RuntimeException runtimeException) {
                    return null;
                }
            }
            return cache.get(string);
        }
    }
}
