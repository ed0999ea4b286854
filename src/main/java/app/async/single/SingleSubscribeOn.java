/*
 * Subscribes to a SingleSource on a given Scheduler's thread and passes its result straight
 * through to the observer. subscribeActual gives the observer a SubscribeOnObserver first, then
 * schedules that object's run, which performs the source subscription. The scheduled task's
 * Disposable is kept in task and the source's Disposable in the object's own reference, and
 * dispose cancels both.
 */
package app.async.single;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.SequentialDisposable;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;

public final class SingleSubscribeOn<T> extends Single<T> {

    final SingleSource<? extends T> source;

    final Scheduler scheduler;

    public SingleSubscribeOn(SingleSource<? extends T> source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super T> observer) {
        final SubscribeOnObserver<T> parent = new SubscribeOnObserver<>(observer, source);
        // onSubscribe is called before scheduling so the observer can dispose before the source is
        // ever subscribed.
        observer.onSubscribe(parent);
        Disposable f = scheduler.scheduleDirect(parent);
        // If the parent was already disposed, the SequentialDisposable disposes f instead of
        // keeping it.
        parent.task.replace(f);
    }

    static final class SubscribeOnObserver<T> extends AtomicReference<Disposable>
            implements SingleObserver<T>, Disposable, Runnable {

        final SingleObserver<? super T> downstream;

        final SingleSource<? extends T> source;

        final SequentialDisposable task;

        SubscribeOnObserver(SingleObserver<? super T> actual, SingleSource<? extends T> source) {
            this.downstream = actual;
            this.source = source;
            this.task = new SequentialDisposable();
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
            task.dispose();
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onSubscribe(Disposable d) {
            // onSubscribe is not forwarded, because downstream already received this object in
            // subscribeActual.
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onSuccess(T value) {
            // Results arrive on whatever thread the source signals on; this class does not move
            // them.
            downstream.onSuccess(value);
        }

        @Override
        public void run() {
            source.subscribe(this);
        }
    }
}
