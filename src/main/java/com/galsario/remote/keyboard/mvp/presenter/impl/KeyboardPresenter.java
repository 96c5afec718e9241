/*
 * Coordinates three keyboards for a remote session: a custom key panel, a toolbar key panel and
 * the device soft keyboard behind SoftKeyboardHandler. init builds both panels from XML chosen by
 * server type and sends their key presses and releases to a KeyboardModelImpl. The model calls
 * back through viewCallback to redraw keys, switch keyboards or open the settings popup.
 * Soft-keyboard height changes, navigation-bar resizes and per-key counts all end in setOffset
 * calls, so the panels and the settings view stay positioned together; offsets are also passed on
 * to the registered LayoutListener. init must run before the show, hide, attach and release calls,
 * because they dereference fields that only init sets.
 */
package com.galsario.remote.keyboard.mvp.presenter.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;

import com.galsario.remote.ActivitySizeChangeObserver;
import com.galsario.remote.KeyboardVisibilityTracker;
import com.galsario.remote.NavigationBarSize;
import com.galsario.remote.NavigationBarUpdater;
import com.galsario.remote.keyboard.KeyboardOffsetBuilder;
import com.galsario.remote.keyboard.KeyboardOptions;
import com.galsario.remote.keyboard.mvp.model.impl.KeyboardModelImpl;
import com.galsario.remote.keyboard.mvp.view.impl.KeyboardPanelView;
import com.galsario.remote.keyboard.mvp.view.impl.KeyboardSettingsView;
import com.galsario.remote.session.SessionToolbar;
import com.galsario.remote.session.input.InputEventHandler;
import com.galsario.remote.session.toolbar.ToolbarController;
import com.galsario.remote.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import keyboardmodel.KeyboardModel;
import keyboardpresenter.IKeyboardPresenter;
import keyboardpresenter.KeyboardSettings;
import keyboardpresenter.KeyboardViewCallback;
import keyboardpresenter.KeyboardVisibilityListener;
import keyboardres.R;
import keyboardview.KeyboardPanel;
import keyboard.SoftKeyboardHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyboardPresenter implements IKeyboardPresenter {
    private ViewGroup anchorView;
    private Context context;
    private Handler handler;
    private KeyboardModel keyboardModel;
    private KeyboardPanel.LayoutListener keyboardListener;
    private KeyboardSettings keyboardSettings;
    private KeyboardSettingsView keyboardSettingsView;
    private SessionToolbar.KeyboardListener sessionToolbar;
    private KeyboardVisibilityListener stateListener;
    private KeyboardPanel customKeyboardView;
    private KeyboardPanel toolbarKeyboardView;
    private SoftKeyboardHandler systemKeyboardView;
    private final Logger logger = LoggerFactory.getLogger("ST-Keyboard");
    /**
     * Panels built by the latest init, in creation order; init and release both clear it.
     */
    private final List<KeyboardPanel> keyboards = new ArrayList<>();
    private final NavigationBarUpdater navigationBarUpdater = new NavigationBarUpdater();
    private final ActivitySizeChangeObserver rotationMonitor = new ActivitySizeChangeObserver();
    /**
     * Count per key code, as reported through updateKeyCount. While the soft keyboard is hidden,
     * the sum of all counts is passed as extra height to KeyboardOffsetBuilder.
     */
    private final SparseIntArray pressedKeyCounts = new SparseIntArray();
    /**
     * Shared by both panels. Only press and release reach the model, together with viewCallback so
     * the model can redraw or switch keyboards. onKey, onText and the swipes are ignored.
     */
    private final KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
        }

        @Override
        public void onPress(int primaryCode) {
            KeyboardPresenter.this.keyboardModel.onKeyPress(primaryCode, KeyboardPresenter.this.viewCallback);
        }

        @Override
        public void onRelease(int primaryCode) {
            KeyboardPresenter.this.keyboardModel.onKeyRelease(primaryCode, KeyboardPresenter.this.viewCallback);
        }

        @Override
        public void onText(CharSequence charSequence) {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }
    };
    /**
     * The model's only route back into the presenter. The switch methods go through the same
     * public show methods the host uses, so toolbar notification happens there too.
     */
    private final KeyboardViewCallback viewCallback = new KeyboardViewCallback() {
        @Override
        public void refreshKeys() {
            // Either panel may be absent, for example the toolbar for an unsupported server type,
            // so each one is checked.
            if (KeyboardPresenter.this.customKeyboardView != null) {
                KeyboardPresenter.this.customKeyboardView.refreshKeys();
            }
            if (KeyboardPresenter.this.toolbarKeyboardView != null) {
                KeyboardPresenter.this.toolbarKeyboardView.refreshKeys();
            }
        }

        @Override
        public void switchToCustomized() {
            KeyboardPresenter.this.showCustomizedAndToolbar();
        }

        @Override
        public void switchToSystem() {
            KeyboardPresenter.this.showSystemAndToolbar();
        }

        @Override
        public void showSettings() {
            // keyboardSettingsView is created only in init, so this needs init to have run.
            KeyboardPresenter.this.keyboardSettingsView.show(KeyboardPresenter.this.anchorView);
        }
    };
    /**
     * Installed on the settings popup in init. On dismissal it turns off a latched toolbar key and
     * then tells the session toolbar that the keyboards changed.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        private void dismissToolbarDelayed() {
            KeyboardPresenter.this.sessionToolbar.onKeyboardsChanged(KeyboardPresenter.this.anchorView);
        }

        @Override
        public void onDismiss() {
            if (KeyboardPresenter.this.toolbarKeyboardView != null) {
                Keyboard.Key key = null;
                try {
                    // Takes the first toolbar key whose primary code is -1; later keys with that
                    // code are not checked.
                    List<Keyboard.Key> keys = KeyboardPresenter.this.toolbarKeyboardView.getKeyboard().getKeys();
                    Iterator<Keyboard.Key> it = keys.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Keyboard.Key next = it.next();
                        if (next.codes[0] == -1) {
                            key = next;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // If reading the keys fails, the error is logged and key stays null, so the
                    // release step below is skipped.
                    KeyboardPresenter.this.logger.error("KBDSettings onDismiss exception:\n", e);
                }
                // release a sticky key (code -1) that was left on
                if (key != null) {
                    if (key.on && key.sticky) {
                        // Pressing and then releasing inside the key flips a sticky key's on
                        // state, which turns it off here. The redraw then shows the change.
                        key.onPressed();
                        key.onReleased(true);
                        KeyboardPresenter.this.toolbarKeyboardView.refreshKeys();
                    }
                }
            }
            // The toolbar notification is delayed 30 ms on the handler made in init. release
            // clears the handler, which drops this callback if it is still pending.
            if (KeyboardPresenter.this.handler != null && KeyboardPresenter.this.sessionToolbar != null) {
                KeyboardPresenter.this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        dismissToolbarDelayed();
                    }
                }, 30L);
            }
        }
    };
    /**
     * Keeps the model's key bindings matched to the visible keyboards: keys are unbound when a
     * keyboard is replaced or hidden and bound when it is switched in or shown. Visibility is also
     * reported to stateListener.
     */
    private final KeyboardPanel.KeyboardChangeListener keyboardStateListener = new KeyboardPanel.KeyboardChangeListener() {
        @Override
        public void onKeyboardSwitched(int type, Keyboard oldKeyboard, Keyboard newKeyboard) {
            if (oldKeyboard != null) {
                KeyboardPresenter.this.keyboardModel.unbindKeys(oldKeyboard.getKeys());
            }
            if (newKeyboard != null) {
                KeyboardPresenter.this.keyboardModel.bindKeys(newKeyboard.getKeys());
            }
        }

        @Override
        public void onKeyboardHidden(int type, Keyboard keyboard) {
            if (keyboard != null) {
                KeyboardPresenter.this.keyboardModel.unbindKeys(keyboard.getKeys());
            }
            if (KeyboardPresenter.this.stateListener != null) {
                KeyboardPresenter.this.stateListener.onKeyboardVisibilityChanged(false);
            }
        }

        @Override
        public void onKeyboardShown(int type, Keyboard keyboard) {
            if (keyboard != null) {
                KeyboardPresenter.this.keyboardModel.bindKeys(keyboard.getKeys());
                // Type 3 is the type init gives the toolbar panel, so the toolbar's keys are also
                // handed to the soft-keyboard handler with viewCallback.
                if (3 == type) {
                    KeyboardPresenter.this.systemKeyboardView.bindToolbarKeys(keyboard.getKeys(), KeyboardPresenter.this.viewCallback);
                }
            }
            if (KeyboardPresenter.this.stateListener != null) {
                KeyboardPresenter.this.stateListener.onKeyboardVisibilityChanged(true);
            }
        }
    };
    /**
     * Registered in init and removed in release. The navigation-bar height for the current
     * orientation is applied as offset type 0 to each panel and to the settings view. The type-100
     * offset is then recomputed, and type 0 is reported with a previous value of 0.
     */
    private final Observer navigationBarObserver = new Observer() {
        @Override
        public void update(Observable observable, Object obj) {
            if (observable instanceof NavigationBarSize) {
                int heightForOrientation = ((NavigationBarSize) observable).getHeightForOrientation();
                if (KeyboardPresenter.this.customKeyboardView != null) {
                    KeyboardPresenter.this.customKeyboardView.setOffset(0, heightForOrientation);
                }
                if (KeyboardPresenter.this.toolbarKeyboardView != null) {
                    KeyboardPresenter.this.toolbarKeyboardView.setOffset(0, heightForOrientation);
                }
                if (KeyboardPresenter.this.keyboardSettingsView != null) {
                    KeyboardPresenter.this.keyboardSettingsView.setOffset(0, heightForOrientation);
                }
                KeyboardPresenter.this.refreshKeyboardState();
                KeyboardPresenter.this.notifyStateObserver(0, 0, heightForOrientation);
            }
        }
    };

    /**
     * Adds the count stored for every key, for example {key 10: 1, key 20: 2} gives 3. An empty
     * array gives 0.
     */
    private int sumPressedKeyCounts() {
        int sum = 0;
        for (int index = 0; index < this.pressedKeyCounts.size(); index++) {
            SparseIntArray sparseIntArray = this.pressedKeyCounts;
            sum += sparseIntArray.get(sparseIntArray.keyAt(index));
        }
        return sum;
    }

    @UiThread
    private void hideCustomizedKeyboard() {
        KeyboardPanel panel = this.customKeyboardView;
        if (panel != null) {
            panel.hide(this.anchorView);
        }
    }

    @UiThread
    private void hideToolbarKeyboard() {
        KeyboardPanel panel = this.toolbarKeyboardView;
        if (panel != null) {
            panel.hide(this.anchorView);
        }
    }

    private void hideSystemKeyboard() {
        SoftKeyboardHandler softKeyboardHandler = this.systemKeyboardView;
        if (softKeyboardHandler != null) {
            softKeyboardHandler.hide(this.anchorView);
        }
    }

    /**
     * Called by the KeyboardVisibilityTracker installed in attachToActivity, with the soft
     * keyboard's previous and new height. Only a positive height is saved for the current
     * orientation and becomes the custom panel's height, so the custom keyboard takes the soft
     * keyboard's size. A height of 0 or less leaves the saved value and the panel height
     * unchanged.
     */
    private void onKeyboardChanged(int previous, int height) {
        if (height > 0) {
            // init and onConfigurationChanged read this saved value back.
            this.keyboardSettings.saveOrientationValue(height, this.context.getResources().getConfiguration().orientation);
            this.sessionToolbar.onKeyboardsChanged(this.anchorView);
            KeyboardPanel panel = this.customKeyboardView;
            if (panel != null) {
                panel.setHeight(height);
            }
        }
        SoftKeyboardHandler softKeyboardHandler = this.systemKeyboardView;
        if (softKeyboardHandler != null) {
            // The handler's own height listener, if one is set, also receives the change.
            SoftKeyboardHandler.HeightListener heightListener = softKeyboardHandler.getHeightListener();
            if (heightListener != null) {
                heightListener.onHeightChanged(previous, height);
            }
        }
        // Recomputes the type-100 offset from whether the soft keyboard is shown right now.
        refreshKeyboardState();
        KeyboardPanel toolbarPanel = this.toolbarKeyboardView;
        if (toolbarPanel != null) {
            // Offset type 1 carries the soft keyboard's height to the toolbar and the settings
            // view, and then goes to the LayoutListener together with the previous height.
            toolbarPanel.setOffset(1, height);
        }
        KeyboardSettingsView settingsView = this.keyboardSettingsView;
        if (settingsView != null) {
            settingsView.setOffset(1, height);
        }
        notifyStateObserver(1, previous, height);
    }

    /**
     * Passes a panel's size change on to the host listener, if one has been set.
     */
    private void notifyListener(int type, int value) {
        KeyboardPanel.LayoutListener listener = this.keyboardListener;
        if (listener != null) {
            listener.onSizeChanged(type, value);
        }
    }

    private void notifyStateObserver(int type, int previous, int value) {
        KeyboardPanel.LayoutListener listener = this.keyboardListener;
        if (listener != null) {
            listener.onOffsetChanged(type, previous, value);
        }
    }

    /**
     * The offset is recomputed before showing so that the panel opens at the current position. A
     * panel that does not exist is skipped without any effect.
     */
    @UiThread
    private void showCustomizedKeyboard() {
        if (this.customKeyboardView != null) {
            refreshKeyboardState();
            this.customKeyboardView.show(this.anchorView);
        }
    }

    @UiThread
    private void showToolbarKeyboard() {
        if (this.toolbarKeyboardView != null) {
            refreshKeyboardState();
            this.toolbarKeyboardView.show(this.anchorView);
        }
    }

    private void showSystemKeyboard() {
        SoftKeyboardHandler softKeyboardHandler = this.systemKeyboardView;
        if (softKeyboardHandler != null) {
            softKeyboardHandler.show(this.anchorView);
        }
    }

    /**
     * Offset is 0 while the soft keyboard is shown. Otherwise KeyboardOffsetBuilder combines the
     * navigation-bar height for the current orientation with the sum of the key counts. The result
     * is applied as type 100 to whichever of the two panels and the settings view exist.
     */
    private void refreshKeyboardState() {
        int offset;
        if (isKeyboardShown(IKeyboardPresenter.ContainerType.SYSTEM)) {
            offset = 0;
        } else {
            int keyCountSum = sumPressedKeyCounts();
            offset = new KeyboardOffsetBuilder().setNavigationBarHeight(this.navigationBarUpdater.getNavigationBarSize().getHeightForOrientation()).setExtraHeight(keyCountSum).build();
        }
        KeyboardPanel panel = this.customKeyboardView;
        if (panel != null) {
            panel.setOffset(100, offset);
        }
        KeyboardPanel toolbarPanel = this.toolbarKeyboardView;
        if (toolbarPanel != null) {
            toolbarPanel.setOffset(100, offset);
        }
        KeyboardSettingsView settingsView = this.keyboardSettingsView;
        if (settingsView != null) {
            settingsView.setOffset(100, offset);
        }
    }

    @VisibleForTesting
    public KeyboardViewCallback getViewCallback() {
        return this.viewCallback;
    }

    /**
     * SparseIntArray.get returns 0 for an absent key, so storing 0 for a new key changes nothing
     * and triggers no refresh. Only a real change recomputes the offsets.
     */
    @Override
    @UiThread
    public void updateKeyCount(int key, int count) {
        if (this.pressedKeyCounts.get(key) != count) {
            this.pressedKeyCounts.put(key, count);
            refreshKeyboardState();
        }
    }

    /**
     * Needs init to have run, because systemKeyboardView is used without a null check. Removing
     * all handler messages also drops a pending dismiss notification. The rotation monitor is
     * handled separately, by detachFromActivity.
     */
    @Override
    @UiThread
    public void release(Context context) {
        this.pressedKeyCounts.clear();
        this.keyboards.clear();
        this.systemKeyboardView.release(context);
        this.navigationBarUpdater.getNavigationBarSize().deleteObserver(this.navigationBarObserver);
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        KeyboardPanel panel = this.customKeyboardView;
        if (panel != null) {
            panel.destroy();
        }
        KeyboardPanel toolbarPanel = this.toolbarKeyboardView;
        if (toolbarPanel != null) {
            toolbarPanel.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(int newOrientation) {
        // Reloads the toolbar's keyboard definition for the new configuration.
        KeyboardPanel toolbarPanel = this.toolbarKeyboardView;
        if (toolbarPanel != null) {
            toolbarPanel.reloadKeyboard();
        }
        if (this.customKeyboardView != null) {
            // Orientation is read from the context's current configuration. A saved value of 0
            // means none was saved for that orientation, so the custom panel keeps its current
            // height.
            int orientationValue = this.keyboardSettings.getOrientationValue(this.context.getResources().getConfiguration().orientation);
            if (orientationValue != 0) {
                this.customKeyboardView.setHeight(orientationValue);
            }
            this.customKeyboardView.invalidate();
        }
        KeyboardPanel toolbarPanel2 = this.toolbarKeyboardView;
        if (toolbarPanel2 != null) {
            toolbarPanel2.invalidate();
        }
        KeyboardSettingsView settingsView = this.keyboardSettingsView;
        if (settingsView != null) {
            // Any open settings popup is closed on a configuration change.
            settingsView.dismiss(this.anchorView);
        }
    }

    @Override
    @UiThread
    public void setKeyboardListener(KeyboardPanel.LayoutListener listener) {
        this.keyboardListener = listener;
    }

    /**
     * A null type gives false. Combined types need every member shown, so ALL is true only when
     * the system, custom and toolbar keyboards are all visible. An absent panel counts as hidden.
     */
    @Override
    @UiThread
    public boolean isKeyboardShown(IKeyboardPresenter.ContainerType containerType) {
        if (containerType == null) {
            return false;
        }
        SoftKeyboardHandler softKeyboardHandler = this.systemKeyboardView;
        boolean systemShown = softKeyboardHandler != null && softKeyboardHandler.isShown();
        KeyboardPanel toolbarPanel = this.toolbarKeyboardView;
        boolean toolbarShown = toolbarPanel != null && toolbarPanel.isShown();
        KeyboardPanel customPanel = this.customKeyboardView;
        boolean customizedShown = customPanel != null && customPanel.isShown();
        switch (containerType) {
            case SYSTEM:
                return systemShown;
            case TOOLBAR:
                return toolbarShown;
            case CUSTOMIZED:
                return customizedShown;
            case SYSTEM_TOOLBAR:
                return systemShown && toolbarShown;
            case CUSTOMIZED_TOOLBAR:
                return customizedShown && toolbarShown;
            case ALL:
                return systemShown && customizedShown && toolbarShown;
            default:
                return false;
        }
    }

    /**
     * Hides the toolbar, the soft keyboard and the custom panel, then reports to the session
     * toolbar that all keyboards are hidden. This needs init to have set sessionToolbar.
     */
    @Override
    @UiThread
    public void hideAllKeyboards() {
        hideToolbarKeyboard();
        hideSystemKeyboard();
        hideCustomizedKeyboard();
        this.sessionToolbar.onKeyboardsHidden(this.anchorView);
    }

    @Override
    public void setStateListener(KeyboardVisibilityListener listener) {
        this.stateListener = listener;
    }

    /**
     * The custom panel is hidden first so that it does not overlap the soft keyboard. The toolbar,
     * whose show also recomputes offsets, appears before the soft keyboard is requested.
     */
    @Override
    @UiThread
    public void showSystemAndToolbar() {
        hideCustomizedKeyboard();
        showToolbarKeyboard();
        showSystemKeyboard();
        this.sessionToolbar.onKeyboardsChanged(this.anchorView);
    }

    /**
     * The tracker gets 150 dp converted to pixels and the navigation-bar updater, and it reports
     * height changes to onKeyboardChanged. Converting needs the context stored by init.
     */
    @Override
    public void attachToActivity(Activity activity) {
        this.rotationMonitor.setListener(new KeyboardVisibilityTracker(ViewUtils.dpToPixels(this.context, 150), this.navigationBarUpdater,
                (previous, height) -> onKeyboardChanged(previous, height)));
        this.rotationMonitor.attach(activity);
    }

    /**
     * The presenter's own handler is a new Handler on the calling thread's looper, while the
     * settings view receives the handler argument. A repeated call first dismisses the old
     * settings popup and hides and destroys the old panels, so none of them remain on screen. It
     * returns false in every case.
     */
    @Override
    @SuppressLint("SwitchIntDef")
    @UiThread
    public boolean init(@NonNull Context context, @NonNull ViewGroup anchorView, int serverType, SoftKeyboardHandler systemKeyboardView,
            SessionToolbar.KeyboardListener sessionToolbar, Handler handler, KeyboardSettings keyboardSettings,
            ToolbarController.SettingsListener settingsListener, InputEventHandler inputEventHandler,
            KeyboardOptions keyboardOptions) {
        this.context = context;
        this.handler = new Handler();
        this.anchorView = anchorView;
        this.systemKeyboardView = systemKeyboardView;
        this.sessionToolbar = sessionToolbar;
        this.keyboardSettings = keyboardSettings;
        KeyboardSettingsView settingsView = this.keyboardSettingsView;
        if (settingsView != null) {
            settingsView.dismiss(anchorView);
        }
        KeyboardPanel oldCustomPanel = this.customKeyboardView;
        if (oldCustomPanel != null) {
            oldCustomPanel.hide(anchorView);
            oldCustomPanel.destroy();
        }
        KeyboardPanel oldToolbarPanel = this.toolbarKeyboardView;
        if (oldToolbarPanel != null) {
            oldToolbarPanel.hide(anchorView);
            oldToolbarPanel.destroy();
            this.toolbarKeyboardView = null;
        }
        (this.keyboardSettingsView = new KeyboardSettingsView(context, this.keyboardSettings, anchorView, handler, settingsListener,
                serverType, keyboardOptions)).setOnDismissListener(this.dismissListener);
        KeyboardModelImpl model = new KeyboardModelImpl(inputEventHandler);
        this.keyboardModel = model;
        model.setServerType(serverType);
        this.keyboards.clear();
        int keyboardXml;
        int toolbarXml;
        // Server type 2 uses the default layouts, 3 the type3 layouts, and 4, 5, 10, 11 and 65535
        // the type4 layouts. Any other type gets the default keyboard with no toolbar panel
        // (toolbarXml -1) and logs a warning.
        if (serverType == 2) {
            keyboardXml = R.xml.keyboard;
            toolbarXml = R.xml.keyboard_toolbar;
        } else if (serverType == 3) {
            keyboardXml = R.xml.keyboard_type3;
            toolbarXml = R.xml.keyboard_toolbar_type3;
        } else if (serverType == 4 || serverType == 5 || serverType == 10 || serverType == 11 || serverType == 65535) {
            keyboardXml = R.xml.keyboard_type4;
            toolbarXml = R.xml.keyboard_toolbar_type4;
        } else {
            keyboardXml = R.xml.keyboard;
            this.logger.warn("Unsupport serverType keyboard");
            toolbarXml = -1;
        }
        // Every branch above assigns a layout resource here, so the custom panel is built for each
        // server type.
        if (keyboardXml != -1) {
            this.customKeyboardView = new KeyboardPanelView(context, 2, R.layout.keyboard_view, keyboardXml);
            int savedHeight = this.keyboardSettings.getOrientationValue(this.context.getResources().getConfiguration().orientation);
            // Uses the height saved for the current orientation, or 240 dp when none has been
            // saved.
            this.customKeyboardView.setHeight(savedHeight == 0 ? ViewUtils.dpToPixels(this.context, 240) : savedHeight);
            this.customKeyboardView.setOnKeyboardActionListener(this.keyActionListener);
            this.customKeyboardView.setKeyboardChangeListener(this.keyboardStateListener);
            this.customKeyboardView.setLayoutListener(new KeyboardPanel.LayoutListener() {
                @Override
                public void onSizeChanged(int type, int value) {
                    KeyboardPresenter.this.notifyListener(type, value);
                }

                // Offsets from the custom panel are passed to the toolbar and the settings view so
                // that they move with it, and then reported to the host.
                @Override
                public void onOffsetChanged(int type, int previous, int value) {
                    if (KeyboardPresenter.this.toolbarKeyboardView != null) {
                        KeyboardPresenter.this.toolbarKeyboardView.setOffset(type, value);
                    }
                    if (KeyboardPresenter.this.keyboardSettingsView != null) {
                        KeyboardPresenter.this.keyboardSettingsView.setOffset(type, value);
                    }
                    KeyboardPresenter.this.notifyStateObserver(type, previous, value);
                }
            });
            this.keyboards.add(this.customKeyboardView);
        }
        // The toolbar is 48 dp high. Its offsets go only to the settings view, because the custom
        // panel does not follow it.
        if (toolbarXml != -1) {
            (this.toolbarKeyboardView = new KeyboardPanelView(context, 3, R.layout.keyboard_toolbar_view, toolbarXml))
                    .setHeight(ViewUtils.dpToPixels(this.context, 48));
            this.toolbarKeyboardView.setOnKeyboardActionListener(this.keyActionListener);
            this.toolbarKeyboardView.setKeyboardChangeListener(this.keyboardStateListener);
            this.toolbarKeyboardView.setLayoutListener(new KeyboardPanel.LayoutListener() {
                @Override
                public void onSizeChanged(int type, int value) {
                    KeyboardPresenter.this.notifyListener(type, value);
                }

                @Override
                public void onOffsetChanged(int type, int previous, int value) {
                    if (KeyboardPresenter.this.keyboardSettingsView != null) {
                        KeyboardPresenter.this.keyboardSettingsView.setOffset(type, value);
                    }
                    KeyboardPresenter.this.notifyStateObserver(type, previous, value);
                }
            });
            this.keyboards.add(this.toolbarKeyboardView);
        }
        this.systemKeyboardView.init(context, serverType, this.keyboardSettings);
        // java.util.Observable ignores an observer that is already registered, so repeated init
        // calls do not register it twice.
        this.navigationBarUpdater.getNavigationBarSize().addObserver(this.navigationBarObserver);
        return false;
    }

    /**
     * Type 1 is the soft keyboard, 2 the custom panel and 3 the toolbar, matching the panel types
     * given in init. Returns null when that keyboard is not shown or when the type is unknown.
     */
    @Override
    @SuppressLint("SwitchIntDef")
    public Point getKeyboardSize(int type) {
        if (type == 1) {
            return isKeyboardShown(IKeyboardPresenter.ContainerType.SYSTEM) ? this.systemKeyboardView.getSize() : null;
        }
        if (type == 2) {
            return isKeyboardShown(IKeyboardPresenter.ContainerType.CUSTOMIZED) ? this.customKeyboardView.getSize() : null;
        }
        if (type != 3) {
            return null;
        }
        return isKeyboardShown(IKeyboardPresenter.ContainerType.TOOLBAR) ? this.toolbarKeyboardView.getSize() : null;
    }

    @Override
    public void showCustomizedAndToolbar() {
        // The soft keyboard is hidden first, then the custom panel is shown before the toolbar,
        // and finally the session toolbar is told the keyboard set changed.
        hideSystemKeyboard();
        showCustomizedKeyboard();
        showToolbarKeyboard();
        this.sessionToolbar.onKeyboardsChanged(this.anchorView);
    }

    @Override
    public SoftKeyboardHandler getSystemKeyboardView() {
        return this.systemKeyboardView;
    }

    @Override
    public void detachFromActivity(Activity activity) {
        // The listener is cleared before detaching, so onKeyboardChanged receives no further
        // heights from this activity.
        this.rotationMonitor.setListener(null);
        this.rotationMonitor.detach(activity);
    }
}
