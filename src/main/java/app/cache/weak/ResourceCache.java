package app.cache.weak;

public interface ResourceCache<K, T> {

    /**
     * lock and unlock bracket a run of Unlocked calls so they act as one step. Every lock needs a
     * matching unlock.
     */
    void lock();

    void unlock();


    /* lockable methods */

    /**
     * Returns an item from the cache that matches the given key
     *
     * @param key        The key to use to get an object
     * @return           The matching object, or null
     */
    T get(K key);


    /**
     * adds an item to the cache
     *
     * @param key      A key to store the item under
     * @param value    The value to store
     */
    void put(K key, T value);


    /**
     * removes a single key from the cache.
     *
     * @param key The key to remove
     */
    void remove(K key);


    /**
     * Returns an item from the cache that matches the given key, without taking the lock
     *
     * @param key        The key to use to get an object
     * @return           The matching object, or null
     */
    T getUnlocked(K key);


    /**
     * adds an item to the cache without taking the lock
     *
     * @param key      A key to store the item under
     * @param value    The value to store
     */
    void putUnlocked(K key, T value);

    /**
     * Clears all the items from this cache
     */
    void clear();

    /**
     * Removes the key only if it currently maps to the given non-null value.
     *
     * @return true if the entry was removed
     */
    boolean removeIfMatches(K toDelete, T value);

    /**
     * Removes each key while holding the lock once.
     */
    void removeAll(Iterable<K> keys);

    /**
     * Reserves room for i entries where supported. WeakHashCache ignores it.
     */
    void trimToSize(int i);
}
