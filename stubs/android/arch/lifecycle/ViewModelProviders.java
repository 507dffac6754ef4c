// Stand-in for android.arch.lifecycle.ViewModelProviders (Architecture Components), not served here.
package android.arch.lifecycle;

import android.support.v4.app.FragmentActivity;

public class ViewModelProviders {

    public static ViewModelProvider of(FragmentActivity activity) {
        return new ViewModelProvider(activity);
    }
}
