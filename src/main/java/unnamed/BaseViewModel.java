/*
 * Links a view model to its repository.
 */
package unnamed;

import androidx.lifecycle.ViewModel;

/**
 * Makes its repository once, when the view model is built, and keeps it in repository.
 */
public abstract class BaseViewModel<R extends BaseRepository> extends ViewModel {
    public R repository;

    public BaseViewModel() {
        // Called from the base constructor, before a subclass's fields are initialised, so
        // createRepository() must not read them.
        repository = createRepository();
    }

    public abstract R createRepository();
}
