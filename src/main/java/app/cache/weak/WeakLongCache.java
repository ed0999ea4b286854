/*
 * Works like the hash-keyed weak cache but keys on primitive longs in a LongHashMap, guarded by
 * one ReentrantLock. The Long-keyed interface methods unbox and delegate to long-keyed methods:
 * get, put, getUnlocked and putUnlocked map to getLocked, putLocked, peekUnlocked and
 * putWeakUnlocked. The unlocked variants expect the caller to hold the lock via lock() and
 * unlock().
 */
package app.cache.weak;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.greendao.internal.LongHashMap;

/**
 * A cache holding weak references to its values under long keys.
 *
 * @param <T> The type of the objects that will be cached. These objects are only weakly
 *            referenced, so there is no guarantee that they will be held for any specific
 *            length of time.
 * @see LongHashMap
 */
public class WeakLongCache<T> implements ResourceCache<Long, T> {
    private final LongHashMap<Reference<T>> references = new LongHashMap<Reference<T>>();
    private final ReentrantLock lock = new ReentrantLock();

    public void clear() {
        lock.lock();
        try {
            references.clear();
        } finally {
            lock.unlock();
        }
    }

    public void removeAll(Iterable<Long> keys) {
        lock.lock();
        try {
            // Each Long key is unboxed to long, so a null key throws NullPointerException, and the
            // finally block still releases the lock.
            for(Long key : keys) {
                references.remove(key);
            }
        } finally {
            lock.unlock();
        }
    }

    public boolean removeIfMatches(Long key, T value) {
        lock.lock();
        try {
            // The reentrant lock lets get and remove re-acquire it inside this held section; a
            // null value or a different instance leaves the entry in place.
            T inMap = get(key);
            if(inMap == value && value != null) {
                remove(key);
                return true;
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    public T getLocked(long key) {
        lock.lock();
        Reference<T> reference;
        try {
            reference = references.get(key);
        } finally {
            lock.unlock();
        }
        // Dereferencing happens after unlocking, and the referent may already be collected, giving
        // null even though the key is present.
        return reference != null ? reference.get() : null;
    }

    public T peekUnlocked(long key) {
        Reference<T> reference = references.get(key);
        return reference != null ? reference.get() : null;
    }

    public void putLocked(long key, T item) {
        lock.lock();
        try {
            references.put(key, new WeakReference<T>(item));
        } finally {
            lock.unlock();
        }
    }

    public void remove(Long key) {
        lock.lock();
        try {
            references.remove(key);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Passes the count to LongHashMap.reserveRoom without taking the lock.
     */
    public void trimToSize(int i) {
        references.reserveRoom(i);
    }

    @Override
    public T get(Long key) {
        return getLocked(key);
    }

    @Override
    public T getUnlocked(Long key) {
        return peekUnlocked(key);
    }

    @Override
    public void put(Long key, T value) {
        putLocked(key, value);
    }

    @Override
    public void lock() {
        lock.lock();
    }

    public void putWeakUnlocked(long key, T item) {
        references.put(key, new WeakReference<T>(item));
    }

    @Override
    public void putUnlocked(Long key, T value) {
        putWeakUnlocked(key, value);
    }

    @Override
    public void unlock() {
        lock.unlock();
    }

}
