// Stand-in for the live pusher SDK's listener list (no registry serves it): keeps listeners in the
// order they were registered and calls them in that order on the calling thread.
package com.alivc.live.biz.utils;

import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerGroup<T> {
    public interface Notifier<T> {
        void accept(T listener);
    }

    public interface Query<T, R> {
        R apply(T listener);
    }

    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

    /** A listener registered twice, or null, is not added again. */
    public void register(T listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void clear() {
        listeners.clear();
    }

    public void dispatch(Notifier<T> notifier) {
        for (T listener : listeners) {
            notifier.accept(listener);
        }
    }

    /** Every listener is asked in order; the last non-null answer wins, the fallback without one. */
    public <R> R collect(Query<T, R> query, R fallback) {
        R result = fallback;
        for (T listener : listeners) {
            R answer = query.apply(listener);
            if (answer != null) {
                result = answer;
            }
        }
        return result;
    }
}
