/*
 * Inflates the session toolbar layout into a parent RelativeLayout and turns clicks on its seven
 * buttons into handler messages identified by fixed what codes. Two flags are kept locally and
 * sent as the message obj. The toggle flag is flipped by the toggle button and set back by
 * permission results. The secondary flag is flipped by its button and overwritten from an observed
 * SessionState. Other callers switch the lock and option icons, the lock overlay and the extra
 * layout directly.
 */
package com.galsario.remote.session.toolbar;

import databinding.ToolbarBinding;
import res.R;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.SessionState;
import com.galsario.remote.permission.PermissionManager;

import java.util.Observable;
import java.util.Observer;

public class ToolbarView implements View.OnClickListener, Observer {
    private final Context context;
    private ToolbarBinding binding;
    /**
     * Its only readers are the toggle click and its icon; it is changed by clicks and by
     * onPermissionResult.
     */
    private boolean toggledState = false;
    private boolean secondaryState = false;
    /**
     * The two show flags are applied once in bindListeners and are not re-read afterwards.
     */
    private boolean showSecondButton = false;
    private boolean showFirstButton = false;
    private final Handler handler;


    public ToolbarView(Context context, RelativeLayout parent, Handler handler, boolean showFirstButton, boolean showSecondButton) {
        this.context = context;
        this.handler = handler;
        this.showFirstButton = showFirstButton;
        this.showSecondButton = showSecondButton;
        LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflated without a root, so the MATCH_PARENT params given to addView are the ones that
        // take effect.
        View toolbarView = inflater.inflate(R.layout.toolbar, null);
        parent.addView(toolbarView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        binding = ToolbarBinding.bind(toolbarView);
        bindListeners();
    }

    private void bindListeners() {
        binding.lockButton.setOnClickListener(this);
        binding.keyboardButton.setOnClickListener(this);
        binding.toggleButton.setOnClickListener(this);
        binding.touchButton.setOnClickListener(this);
        binding.backButton.setOnClickListener(this);
        binding.optionButton.setOnClickListener(this);
        binding.secondaryButton.setOnClickListener(this);

        // GONE rather than INVISIBLE, so hidden buttons take no room in the layout.
        int optionVisibility = showFirstButton ? View.VISIBLE : View.GONE;
        binding.optionButton.setVisibility(optionVisibility);

        int lockVisibility = showSecondButton ? View.VISIBLE : View.GONE;
        binding.lockButton.setVisibility(lockVisibility);

    }

    public void setExtraVisible(boolean visible) {
        binding.extraLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOptionIcon(boolean visible) {
        binding.optionButton.setImageResource(visible ? R.drawable.ic_option_on : R.drawable.ic_option_off);
    }

    public void setLockIcon(boolean locked) {
        binding.lockButton.setImageResource(locked ? R.drawable.ic_lock_on : R.drawable.ic_lock_off);
        // setTooltipText exists only from API 26 (O) up; older devices just get the icon change.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding.lockButton.setTooltipText(context.getText(locked ? R.string.lock_tooltip_locked : R.string.lock_tooltip_unlocked));
        }
        // The overlay shows while unlocked and hides while locked.
        binding.lockOverlay.setVisibility(locked ? View.GONE : View.VISIBLE);
    }

    /**
     * A null result is ignored and the toggle state stays as it was.
     */
    public void onPermissionResult(@Nullable PermissionManager.PermissionResult result) {
        if (result == null) {
            return;
        }

        switch (result) {
            case GRANT:
                // GRANT only confirms the state and leaves the icon and tooltip as they are.
                toggledState = true;
                break;

            case DENY:
                toggledState = false;
                // Both denial cases switch the icon back to off; the tooltip keeps its previous
                // text.
                binding.toggleButton.setImageResource(R.drawable.ic_toggle_off);
                break;

            case DENY_NEVER_ASK:
                toggledState = false;
                binding.toggleButton.setImageResource(R.drawable.ic_toggle_off);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.lock_button) {
            handler.sendEmptyMessage(706);
        } else if (id == R.id.keyboard_button) {
            handler.sendEmptyMessage(105);
        } else if (id == R.id.toggle_button) {
            // Flipped before the icon, tooltip and message are set, so all three carry the new
            // state. Worked case: false becomes true, ic_toggle_on is shown, and 704 goes out with
            // obj Boolean.TRUE.
            toggledState = !toggledState;
            ((ImageView) v).setImageResource(toggledState ? R.drawable.ic_toggle_on : R.drawable.ic_toggle_off);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                binding.toggleButton.setTooltipText(context.getText(toggledState ? R.string.toggle_tooltip_on : R.string.toggle_tooltip_off));
            }
            if (handler != null) {
                handler.obtainMessage(704, toggledState).sendToTarget();
            }
        } else if (id == R.id.touch_button) {
            handler.sendEmptyMessage(703);
        } else if (id == R.id.back_button) {
            handler.sendEmptyMessage(702);
        } else if (id == R.id.option_button) {
            handler.sendEmptyMessage(705);
        } else if (id == R.id.secondary_button) {
            secondaryState = !secondaryState;
            // Worked case: after update sets the flag true from the session, the next click sends
            // 116 with false.
            handler.obtainMessage(116, secondaryState).sendToTarget();
        }
    }


    @Override
    public void update(Observable observable, Object o) {
        // Keep the secondary toggle in sync with the observed session state
        if (observable instanceof SessionState) {
            // Other Observable types are ignored; only the flag is copied, and no view changes and
            // no message is sent.
            SessionState state = (SessionState) observable;
            secondaryState = state.getSecondaryState();
        }
    }
}
