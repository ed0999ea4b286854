/*
 * Re-delivers the outcome of a SingleSource on a given Scheduler. subscribeActual subscribes the
 * source with an emitter that records the success value or the error and then schedules itself, so
 * that run hands the outcome to the downstream observer on the scheduler's thread. The emitter is
 * an AtomicReference that first holds the upstream Disposable and later the scheduled task's
 * Disposable, so dispose cancels whichever stage is current.
 */
package app.async.single;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;

public final class SingleCreate<T> extends Single<T> {

    final SingleSource<T> source;

    final Scheduler scheduler;

    public SingleCreate(SingleSource<T> source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(new SingleCreateEmitter<>(observer, scheduler));
    }

    static final class SingleCreateEmitter<T> extends AtomicReference<Disposable> implements SingleObserver<T>, Disposable, Runnable {
        final SingleObserver<? super T> downstream;
        final Scheduler scheduler;

        Throwable error;
        T value;

        SingleCreateEmitter(SingleObserver<? super T> downstream, Scheduler scheduler) {
            this.downstream = downstream;
            this.scheduler = scheduler;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // setOnce succeeds only for the first upstream Disposable, so downstream receives
            // onSubscribe at most once.
            if (DisposableHelper.setOnce(this, d)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            // The error is stored before scheduling so that run can read it on the scheduler's
            // thread. replace swaps in the task's Disposable without disposing the upstream one.
            DisposableHelper.replace(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void onSuccess(T value) {
            this.value = value;
            DisposableHelper.replace(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void run() {
            // A null error means success, so a null success value is still delivered through
            // onSuccess.
            Throwable ex = error;
            if (ex != null) {
                downstream.onError(ex);
            } else {
                downstream.onSuccess(value);
            }
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }
    }
}
