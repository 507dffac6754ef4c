// Stand-in for android.arch.lifecycle.ViewModel (Architecture Components), not served here.
package android.arch.lifecycle;

/**
 * There is no onCleared here, unlike the library.
 */
public abstract class ViewModel {
}
