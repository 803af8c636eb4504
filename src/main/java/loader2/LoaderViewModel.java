/*
 * Holds the LoaderInfo entries in a registry that lives as long as the view model.
 */
package loader2;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.collections.ActivityRegistry;

/**
 * Holds the loaders managed by a {@link LoaderManager}.
 */
public class LoaderViewModel extends ViewModel {

    public static final ViewModelProvider.NewInstanceFactory FACTORY = new ViewModelProvider.NewInstanceFactory();
    public final ActivityRegistry loaders;

    public boolean creating = false;

    public LoaderViewModel() {
        super();
        loaders = new ActivityRegistry(null);
    }

    @Override
    public final void onCleared() {
        final ActivityRegistry infos = this.loaders;
        // When the view model is cleared, each entry is disposed with abandon set to true. Any
        // delivered callbacks get onLoaderReset, and then the registry is emptied.
        int size = infos.size();
        for (int i = 0; i < size; i++) {
            LoaderInfo info = (LoaderInfo) infos.valueAt(i);
            info.disposeLoader(true);
        }
        infos.clear();
    }
}
