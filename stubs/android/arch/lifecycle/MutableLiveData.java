// Stand-in for android.arch.lifecycle:livedata-core 1.1.1 (not on Maven Central), as support 28 calls it.
package android.arch.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
