// Stand-in for android.arch.lifecycle.ViewModelProvider (Architecture Components), not served here.
// Keeps one model per activity and class; the models go with the activity.
package android.arch.lifecycle;

import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewModelProvider {
    /**
     * Models are keyed here by the activity instance, so an activity recreated after rotation gets
     * new models, unlike the library, which keeps them across configuration changes.
     */
    private static final Map<FragmentActivity, Map<Class<?>, ViewModel>> STORES = new WeakHashMap<>();

    private final FragmentActivity activity;

    ViewModelProvider(FragmentActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        Map<Class<?>, ViewModel> store = STORES.get(activity);
        if (store == null) {
            store = new HashMap<>();
            STORES.put(activity, store);
        }
        ViewModel model = store.get(modelClass);
        if (model == null) {
            try {
                if (AndroidViewModel.class.isAssignableFrom(modelClass)) {
                    model = modelClass.getConstructor(android.app.Application.class).newInstance(activity.getApplication());
                } else {
                    model = modelClass.getConstructor().newInstance();
                }
            } catch (Exception e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
            store.put(modelClass, model);
        }
        return (T) model;
    }
}
