package app.base;

/**
 * Holds the attached view between attachView and detachView. Presenters that register on the
 * EventBus unregister in their detachView override, after calling super.
 */
public class BasePresenter<V extends BaseView> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    /**
     * Null once the view is detached, so callbacks arriving late must check it.
     */
    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
