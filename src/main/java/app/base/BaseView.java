package app.base;

/**
 * Marker for the view side of a presenter: activities, fragments and views that a BasePresenter
 * is attached to.
 */
public interface BaseView {
}
