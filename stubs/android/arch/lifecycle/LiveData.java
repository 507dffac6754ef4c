// Stand-in for android.arch.lifecycle.LiveData (Architecture Components), not served here.
// Observers get the current value and later ones while their owner is at least STARTED; they are
// dropped when the owner is destroyed.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();

    private final Map<Observer<T>, OwnerObserver> observers = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Object data = NOT_SET;
    private int version = -1;

    public void observe(LifecycleOwner owner, Observer<T> observer) {
        // A duplicate observer is ignored here even when it comes with another owner, unlike the
        // library, which throws IllegalArgumentException in that case.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || observers.containsKey(observer)) {
            return;
        }
        OwnerObserver wrapper = new OwnerObserver(owner, observer);
        observers.put(observer, wrapper);
        // The registry replays the owner's events, which delivers the current value when started.
        owner.getLifecycle().addObserver(wrapper);
    }

    private void removeObserver(Observer<T> observer) {
        OwnerObserver wrapper = observers.remove(observer);
        if (wrapper != null) {
            wrapper.owner.getLifecycle().removeObserver(wrapper);
        }
    }

    protected void postValue(final T value) {
        // Each post is delivered on its own here, unlike the library, where several posts made
        // before the main thread runs are merged and only the latest value arrives.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    protected void setValue(T value) {
        data = value;
        version++;
        for (OwnerObserver wrapper : new ArrayList<>(observers.values())) {
            wrapper.dispatch();
        }
    }

    private class OwnerObserver implements GenericLifecycleObserver {
        final LifecycleOwner owner;
        final Observer<T> observer;
        int lastVersion = -1;

        OwnerObserver(LifecycleOwner owner, Observer<T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
            } else {
                dispatch();
            }
        }

        @SuppressWarnings("unchecked")
        void dispatch() {
            if (observers.get(observer) != this || data == NOT_SET || lastVersion >= version
                    || !owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                return;
            }
            lastVersion = version;
            observer.onChanged((T) data);
        }
    }
}
