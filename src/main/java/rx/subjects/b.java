package rx.subjects;

import rx.Observable;
import rx.Subscriber;
import rx.observers.SerializedObserver;

/**
 * Wraps a subject so that onNext, onError and onCompleted go through a SerializedObserver, and
 * concurrent callers are serialized. Subscriptions go straight to the wrapped subject.
 */
public class b<T, R> extends Subject<T, R> {
    private final Subject<T, R> c;
    private final SerializedObserver<T> b;

    public b(final Subject<T, R> subject) {
        super(new Observable.OnSubscribe() {
            public void a(Subscriber<? super R> subscriber) {
                subject.unsafeSubscribe(subscriber);
            }

            @Override
            public void call(Object obj) {
                a((Subscriber) obj);
            }
        });
        this.c = subject;
        this.b = new SerializedObserver<>(subject);
    }

    @Override
    public boolean hasObservers() {
        return this.c.hasObservers();
    }

    @Override
    public void onCompleted() {
        this.b.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        this.b.onError(e);
    }

    @Override
    public void onNext(T value) {
        this.b.onNext(value);
    }
}
