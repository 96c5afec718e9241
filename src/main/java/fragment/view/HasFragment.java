package fragment.view;

import androidx.fragment.app.s_2;

public interface HasFragment {

    /**
     * Exposes an s_2 instance from the implementer; nullability is not declared.
     */
    s_2 getFragment();
}
