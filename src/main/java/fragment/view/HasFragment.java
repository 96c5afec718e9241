package fragment.view;

import androidx.fragment.app.FragmentActivity;

public interface HasFragment {

    /**
     * Exposes an FragmentActivity instance from the implementer; nullability is not declared.
     */
    FragmentActivity getFragment();
}
