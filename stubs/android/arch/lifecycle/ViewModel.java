// Stand-in for android.arch.lifecycle:viewmodel 1.1.1 (not on Maven Central), as support 28 calls it.
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
