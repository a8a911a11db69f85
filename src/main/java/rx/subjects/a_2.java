package rx.subjects;

import java.util.ArrayList;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.internal.operators.NotificationLite;

/**
 * Subject that hands each subscriber the latest stored notification as it is added. It does the
 * same for subscribers that arrive after termination.
 */
public final class a_2<T> extends Subject<T, T> {
    private static final Object[] b = new Object[0];
    private final SubjectSubscriptionManager<T> c;

    public static <T> a_2<T> e() {
        return a(null, false);
    }

    /**
     * With hasValue false nothing is stored, so a subscriber added before any onNext gets whatever
     * getLatest returns at that moment.
     */
    private static <T> a_2<T> a(T value, boolean hasValue) {
        SubjectSubscriptionManager subjectSubscriptionManager = new SubjectSubscriptionManager();
        if (hasValue) {
            subjectSubscriptionManager.setLatest(NotificationLite.next(value));
        }
        subjectSubscriptionManager.onAdded = new Action1() {
            public void a(SubjectSubscriptionManager.SubjectObserver<T> observer) {
                observer.emitFirst(subjectSubscriptionManager.getLatest());
            }

            @Override
            public void call(Object obj) {
                a((SubjectSubscriptionManager.SubjectObserver) obj);
            }
        };
        // Sharing the onAdded action means a subscriber added after onCompleted or onError
        // receives the stored terminal notification.
        subjectSubscriptionManager.onTerminated = subjectSubscriptionManager.onAdded;
        return new a_2<>(subjectSubscriptionManager, subjectSubscriptionManager);
    }

    protected a_2(Observable.OnSubscribe<T> onSubscribe, SubjectSubscriptionManager<T> subjectSubscriptionManager) {
        super(onSubscribe);
        this.c = subjectSubscriptionManager;
    }

    @Override
    public boolean hasObservers() {
        return this.c.observers().length > 0;
    }

    @Override
    public void onCompleted() {
        // Emits only while nothing is stored yet or the manager is still active.
        if (this.c.getLatest() == null || this.c.active) {
            Object notification = NotificationLite.completed();
            for (SubjectSubscriptionManager.SubjectObserver<T> observer : this.c.terminate(notification)) {
                observer.emitNext(notification);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        if (this.c.getLatest() == null || this.c.active) {
            Object notification = NotificationLite.error(e);
            // Allocated only on the first failure, so a run with no failures creates no list.
            ArrayList arrayList = null;
            // Every observer receives the error even if an earlier one throws. All collected
            // throwables are rethrown together after the loop.
            for (SubjectSubscriptionManager.SubjectObserver<T> observer : this.c.terminate(notification)) {
                try {
                    observer.emitNext(notification);
                } catch (Throwable ex) {
                    if (arrayList == null) {
                        arrayList = new ArrayList();
                    }
                    arrayList.add(ex);
                }
            }
            Exceptions.throwIfAny(arrayList);
        }
    }

    @Override
    public void onNext(T value) {
        if (this.c.getLatest() == null || this.c.active) {
            Object notification = NotificationLite.next(value);
            for (SubjectSubscriptionManager.SubjectObserver<T> observer : this.c.next(notification)) {
                observer.emitNext(notification);
            }
        }
    }
}
