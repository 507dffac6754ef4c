// Stand-in for android.arch.lifecycle.MutableLiveData (Architecture Components), not served here.
package android.arch.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {

    /**
     * Unlike the library, setValue stays protected here.
     */
    @Override
    public void postValue(T value) {
        super.postValue(value);
    }
}
