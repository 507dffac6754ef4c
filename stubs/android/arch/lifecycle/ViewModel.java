// Stand-in for android.arch.lifecycle.ViewModel (Architecture Components), not served here.
package android.arch.lifecycle;

public abstract class ViewModel {

    /** Called once when the activity that owns this model is destroyed. */
    protected void onCleared() {
    }
}
