/*
 * Builds the control popup of the session toolbar and keeps its items in step with shared state.
 * createView inflates the layout and wraps each control in an item holder whose click posts a
 * fixed message code to the toolbar handler and then dismisses the popup. While the view is
 * attached, stateObserver receives a slot index from the shared int-state observable, reads that
 * slot's value and applies it to the matching view. In the same period, enableItem receives
 * boolean updates for the view-only control. Both registrations are undone when the view is
 * removed.
 */
package com.galsario.remote.session.toolbar;

import app.resource.AppResources;
import databinding.ControlToolbarBinding;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import java.util.Observable;
import java.util.Observer;

public class ControlToolbar extends ToolbarPopup {
    private final ToolbarResources.ValueNotifier<Boolean> enabledListener;

    private final ToolbarModel.IntStates stateSource;
    /**
     * The notification argument must be an Integer slot index; the slot's value is read back from
     * stateSource rather than passed in. Indexes without a case, such as 2, are ignored.
     */
    @SuppressLint("SwitchIntDef")
    private final Observer stateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object state) {
            // Skips updates while no layout has been inflated.
            if (binding == null) return;
            if (state != null) {
                final int stateIndex = (int) state;
                final int viewState = stateSource.get(stateIndex);
                switch (stateIndex) {
                    case 0:
                        ToolbarStateUtils.applyState(binding.ctrlKeyboard, viewState);
                        break;
                    case 1:
                        ToolbarStateUtils.applyState(binding.remoteCursor, viewState);
                        break;
                    case 3:
                        // Slots 3 and 4 drive a pair of views. The layout gets 0 when the value is
                        // 0 and 17 for any other value, while the info view gets the raw value, so
                        // for value 2 the layout gets 17 and the info view gets 2.
                        if (viewState == 0) {
                            ToolbarStateUtils.applyState(binding.remoteCursorLayout, 0);
                        } else {
                            ToolbarStateUtils.applyState(binding.remoteCursorLayout, 17);
                        }
                        ToolbarStateUtils.applyState(binding.remoteCursorInfo, viewState);
                        break;
                    case 4:
                        if (viewState == 0) {
                            ToolbarStateUtils.applyState(binding.remoteKeyboardLayout, 0);
                        } else {
                            ToolbarStateUtils.applyState(binding.remoteKeyboardLayout, 17);
                        }
                        ToolbarStateUtils.applyState(binding.remoteKeyboardInfo, viewState);
                        break;
                    case 5:
                        ToolbarStateUtils.applyState(binding.viewOnly, viewState);
                        break;
                    case 6:
                        ToolbarStateUtils.applyState(binding.requestAudio, viewState);
                        break;
                }
            }
        }
    };

    private EnableItem enableItem;
    private ControlToolbarBinding binding;

    public ControlToolbar(ViewGroup container,
                          View rootView, Handler handler,
                          ToolbarItemListener callback,
                          ToolbarConfig config,
                          ToolbarModel.IntStates stateSource,
                          ToolbarResources.ValueNotifier<Boolean> enabledListener) {
        super(container, rootView, handler, callback, config);
        this.stateSource = stateSource;
        this.enabledListener = enabledListener;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    protected View createView() {
        // Inflated without a parent; ToolbarPopup.attachView supplies the layout params when it
        // adds the root to the container.
        binding = ControlToolbarBinding.bind(LayoutInflater.from(getContext()).inflate(AppResources.IdIds.toolbar_control, null));

        // These holders are kept only through the views they are bound to. For the two grouped
        // rows, a tap on the surrounding layout sends 126, while their onClick sends 110 or 109.
        new GroupActionItem(binding.remoteCursorLayout, binding.remoteCursorInfo);
        new GroupActionAltItem(binding.remoteKeyboardLayout, binding.remoteKeyboardInfo);

        new MessageItem(binding.ctrlKeyboard);
        new ToggleMessageItem(binding.remoteCursor);
        // Kept in a field because onViewAdded and onViewRemoved must register and unregister this
        // same instance with enabledListener.
        enableItem = new EnableItem(binding.viewOnly);
        new ActionMessageItem(binding.requestAudio);

        return binding.getRoot();
    }

    @Override
    protected void onViewAdded() {
        super.onViewAdded();
        // Runs after createView inside attachView, so binding and enableItem already exist when
        // the callbacks are registered.
        stateSource.getObservable().addObserver(stateObserver);
        enabledListener.addCallback(enableItem);
    }

    @Override
    protected void onViewRemoved() {
        super.onViewRemoved();
        stateSource.getObservable().deleteObserver(stateObserver);
        enabledListener.removeCallback(enableItem);
    }

    private class ToggleMessageItem extends ToolbarItemHolder {
        public ToggleMessageItem(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
            // Copied to a local before the null check; when there is no handler, the popup is
            // still dismissed.
            Handler handler = ControlToolbar.this.handler;
            if (handler != null) {
                handler.obtainMessage(213).sendToTarget();
            }
            ControlToolbar.this.dismiss();
        }
    }

    private class ActionMessageItem extends ToolbarItemHolder {
        public ActionMessageItem(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
            Handler handler = ControlToolbar.this.handler;
            if (handler != null) {
                handler.obtainMessage(230).sendToTarget();
            }
            ControlToolbar.this.dismiss();
        }
    }

    private class MessageItem extends ToolbarItemHolder {
        public MessageItem(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
            Handler handler = ControlToolbar.this.handler;
            if (handler != null) {
                handler.obtainMessage(203).sendToTarget();
            }
            ControlToolbar.this.dismiss();
        }
    }

    private class GroupActionItem extends ToolbarItemHolder {
        public GroupActionItem(ViewGroup container, View view) {
            super(view);
            container.setOnClickListener(v -> onContainerClick(v));
        }

        private void onContainerClick(View v) {
            // Both grouped rows send the same code, 126, for a tap on their container.
            ControlToolbar.this.handler.obtainMessage(126).sendToTarget();
            ControlToolbar.this.dismiss();
        }

        @Override
        public void onClick(View v) {
            Handler handler = ControlToolbar.this.handler;
            if (handler != null) {
                handler.obtainMessage(110).sendToTarget();
            }
            ControlToolbar.this.dismiss();
        }
    }

    private class EnableItem extends ToolbarItemHolder implements ToolbarResources.ValueCallback<Boolean> {
        public EnableItem(View view) {
            super(view);
        }

        @UiThread
        private EnableItem setEnabledState(boolean enabledState) {
            // Focusable, clickable and enabled are set together, so a disabled control neither
            // takes focus nor reacts to taps.
            view.setFocusable(enabledState);
            view.setClickable(enabledState);
            view.setEnabled(enabledState);
            return this;
        }

        private void applyEnabled(Boolean enabled) {
            setEnabledState(enabled);
        }

        @Override
        public void onValue(@NonNull final Boolean enabled) {
            // Hands the update to the main thread: it runs at once when already there and is
            // otherwise posted through the toolbar handler.
            if (enabled == null) return;
            Runnable runnable = () -> applyEnabled(enabled);
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                runnable.run();
            } else {
                ControlToolbar.this.handler.post(runnable);
            }
        }

        @Override
        public void onClick(View v) {
            Handler handler = ControlToolbar.this.handler;
            if (handler != null) {
                handler.obtainMessage(226).sendToTarget();
            }
            ControlToolbar.this.dismiss();
        }
    }

    private class GroupActionAltItem extends ToolbarItemHolder {
        public GroupActionAltItem(ViewGroup container, View view) {
            super(view);
            container.setOnClickListener(v -> onContainerClick(v));
        }

        private void onContainerClick(View v) {
            ControlToolbar.this.handler.obtainMessage(126).sendToTarget();
            ControlToolbar.this.dismiss();
        }

        @Override
        public void onClick(View v) {
            Handler handler = ControlToolbar.this.handler;
            if (handler != null) {
                handler.obtainMessage(109).sendToTarget();
            }
            ControlToolbar.this.dismiss();
        }
    }
}
