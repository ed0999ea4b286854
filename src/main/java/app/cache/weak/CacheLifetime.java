/*
 * Two cache lifetime values, Session and None, with no behavior attached.
 */
package app.cache.weak;

public enum CacheLifetime {
    Session,
    None
}
