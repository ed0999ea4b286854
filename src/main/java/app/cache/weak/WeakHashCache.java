/*
 * Keeps values under arbitrary keys through weak references in a HashMap, so a value can vanish
 * once nothing else holds it, and lookups then yield null. A single ReentrantLock guards the map.
 * The plain methods take the lock for each call, while getUnlocked and putUnlocked skip it and
 * rely on the caller bracketing them with lock() and unlock().
 */
package app.cache.weak;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class WeakHashCache<K, T> implements ResourceCache<K, T> {
    /**
     * Entries whose referent was collected stay in the map until they are removed or overwritten.
     */
    private final HashMap<K, Reference<T>> map = new HashMap<K, Reference<T>>();
    private final ReentrantLock lock = new ReentrantLock();

    @Override
    public void trimToSize(int i) {

    }

    @Override
    public void removeAll(Iterable<K> keys) {
        lock.lock();
        try {
            for(K key : keys) {
                map.remove(key);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void clear() {
        lock.lock();
        try {
            map.clear();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean removeIfMatches(K toDelete, T value) {
        lock.lock();
        try {
            // Calling the locking get and remove here works because the lock is reentrant and
            // already held.
            T inMap = get(toDelete);
            // Compares by identity, and a null value never matches, so a cleared reference cannot
            // delete a key.
            if(inMap == value && value != null) {
                remove(toDelete);
                return true;
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T get(K i) {
        Reference<T> reference;
        lock.lock();
        try {
            reference = map.get(i);
        } finally {
            lock.unlock();
        }
        return reference != null ? reference.get() : null;
    }

    @Override
    public T getUnlocked(K i) {
        Reference<T> reference = map.get(i);
        return reference != null ? reference.get() : null;
    }

    @Override
    public void put(K key, T value) {
        lock.lock();
        try {
            map.put(key, new WeakReference<T>(value));
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void putUnlocked(K key, T value) {
        map.put(key, new WeakReference<T>(value));
    }

    @Override
    public void remove(K fileName) {
        lock.lock();
        try {
            map.remove(fileName);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void lock() {
        lock.lock();
    }

    @Override
    public void unlock() {
        lock.unlock();
    }


}
