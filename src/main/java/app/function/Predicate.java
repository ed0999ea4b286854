/*
 * Generic boolean test on a single value of type T.
 */
package app.function;

public interface Predicate<T> {
    boolean test(T t);
}
