// Stand-in for android.arch.lifecycle:livedata-core 1.1.1 (not on Maven Central), as support 28 calls it.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
    private final Map<Observer<? super T>, LifecycleOwner> observers = new LinkedHashMap<>();
    private T value;
    private int active;

    public void observe(final LifecycleOwner owner, final Observer<? super T> observer) {
        // An observer already added returns quietly here, even with another owner; the library
        // throws IllegalArgumentException in that case.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || observers.containsKey(observer)) {
            return;
        }
        observers.put(observer, owner);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    removeObserver(observer);
                    source.getLifecycle().removeObserver(this);
                } else if (event == Lifecycle.Event.ON_START && observers.containsKey(observer) && value != null) {
                    observer.onChanged(value);
                }
            }
        });
        // Counts each added observer as active at once; the library counts only those whose owner
        // is at least STARTED.
        changeActive(1);
    }

    public void observeForever(Observer<? super T> observer) {
        if (observers.put(observer, null) == null) {
            changeActive(1);
        }
    }

    public void removeObserver(Observer<? super T> observer) {
        if (observers.containsKey(observer)) {
            observers.remove(observer);
            changeActive(-1);
        }
    }

    private void changeActive(int delta) {
        boolean wasActive = active > 0;
        active += delta;
        if (!wasActive && active > 0) {
            onActive();
        } else if (wasActive && active == 0) {
            onInactive();
        }
    }

    protected void postValue(final T value) {
        // Posts every value; the library keeps only the latest pending post.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    protected void setValue(T value) {
        this.value = value;
        for (Map.Entry<Observer<? super T>, LifecycleOwner> e : new LinkedHashMap<>(observers).entrySet()) {
            LifecycleOwner owner = e.getValue();
            if (owner == null || owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                e.getKey().onChanged(value);
            }
        }
    }

    public T getValue() {
        return value;
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    public boolean hasObservers() {
        return !observers.isEmpty();
    }

    public boolean hasActiveObservers() {
        return active > 0;
    }
}
