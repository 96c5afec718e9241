/*
 * Lets a ViewModelProvider build SendFormViewModel with its no-argument constructor. A request for
 * any class it cannot serve throws IllegalArgumentException.
 */
package feedback;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class SendFormViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts supertypes, such as ViewModel itself.
        if (modelClass.isAssignableFrom(SendFormViewModel.class)) {
            return (T) new SendFormViewModel();
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
