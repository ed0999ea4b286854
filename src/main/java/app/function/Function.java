/*
 * Generic function mapping one value of type T to type R.
 */
package app.function;

public interface Function<T, R> {
    R apply(T t);
}
