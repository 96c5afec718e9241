package keylistener;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener that hands every key to the wrapped listener; subclasses take the keys they handle
 * first.
 */
public class KeyListenerWrapper implements View.OnKeyListener {
    private final View.OnKeyListener baseListener;

    public KeyListenerWrapper() {
        this(null);
    }

    public KeyListenerWrapper(View.OnKeyListener baseListener) {
        this.baseListener = baseListener;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return baseListener != null && baseListener.onKey(v, keyCode, event);
    }
}
