/*
 * Builds the session toolbar as an inflated button bar, a small frame image shown when the bar is
 * collapsed, and a full-size DragHandleView laid over the container. The constructor creates one
 * ToolbarItem per button, stores it under its class's simple name, and routes every item's show,
 * dismiss and click events through itemListener, which tracks a single active popup. Placement
 * runs from DragHandleView's updateRunnable or drag events, through TouchRegion.moveInside, into
 * positionListener, which sets the layout params of the bar and the frame image. Model observers
 * update button states and the status indicator, and update() copies server observables into the
 * model.
 */
package com.galsario.remote.session.toolbar;

import app.resource.AppResources;
import app.ui.binding.FrameImageBinding;
import databinding.ToolbarBinding;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.MonitorBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerEvent;
import com.galsario.remote.bean.ServerStatus;
import com.galsario.remote.bean.ServerUpdate;
import com.galsario.remote.bean.SessionHolders;
import com.galsario.remote.bean.SrsSettings;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.permission.PermissionManager.PermissionResult;
import com.galsario.remote.session.SessionToolbar;
import com.galsario.remote.session.SizeObserverableLinearLayout;
import com.galsario.remote.session.channel.ChannelController;
import com.galsario.remote.session.input.InputEventHandler;
import com.galsario.remote.session.trackpad.TrackpadSettings;
import com.galsario.remote.utils.AppConstants;
import com.galsario.remote.utils.ServerTypeUtils;
import com.galsario.remote.utils.ViewUtils;

import keylistener.KeyListenerWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements SessionToolbar and also acts as the touch listener of the bar's root view, so every
 * touch on the bar is consumed there and does not reach the views underneath it.
 */
public class SessionToolbarView implements View.OnTouchListener, SessionToolbar
{
    private final Logger logger = LoggerFactory.getLogger("ST-View");
    
    private final Context context;
    private final RelativeLayout container;
    private final ToolbarBinding binding;
    private final FrameImageBinding frameBinding;
    private final Handler handler;
    private final ToolbarModel model;
    private final ToolbarStates states;
    private final ToolbarModel.IntStates intStates;
    private final int serverType;
    private final DragHandleView dragHandle;
    /**
     * Bottom margins reported through setBottomMargin, keyed by caller token; their sum lifts the
     * drag handle's bottom drop band upward.
     */
    private final SparseIntArray bottomMargins = new SparseIntArray();
    /**
     * Holds at most one item per class, because the key is the class's simple name; findItem
     * returns null for any item that createItems skipped.
     */
    private final HashMap<String, ToolbarItem> items;
    @NonNull
    private final ToolbarConfig config;
    private int bottomMarginSum;
    /**
     * The popup that is currently open, kept by itemListener so that opening another popup closes
     * this one; null when none is open.
     */
    private ToolbarItem activeItem;
    private OverlayListener overlayListener;

    /**
     * Receives the index of a changed int state as an Integer. Each handled index reapplies that
     * index's state to one matching button; any other index changes no button.
     */
    private final Observer flagObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if(binding == null) {
                return;
            }

            if(data != null) {
                // The cast requires data to be an Integer; any other non-null type throws
                // ClassCastException.
                switch ((int) data) {
                    case 0:
                        ToolbarStateUtils.applyState(
                            binding.credentialButton,
                            intStates.get(0)
                        );
                        break;
                    case 1:
                        ToolbarStateUtils.applyState(
                            binding.monitorButton,
                            intStates.get(1)
                        );
                        break;
                    case 3:
                        ToolbarStateUtils.applyState(
                            binding.specialKeysButton,
                            intStates.get(3)
                        );
                        break;
                    case 5:
                        ToolbarStateUtils.applyState(
                            binding.annotationButton,
                            intStates.get(5)
                        );
                        break;
                    case 6:
                        ToolbarStateUtils.applyState(
                            binding.touchModeButton,
                            intStates.get(6)
                        );
                        break;
                    case 7:
                        ToolbarStateUtils.applyState(
                            binding.resetButton,
                            intStates.get(7)
                        );
                        break;
                    case 8:
                        ToolbarStateUtils.applyState(
                            binding.exitButton,
                            intStates.get(8)
                        );
                        break;
                    case 9:
                        ToolbarStateUtils.applyState(
                            binding.toggleButton,
                            intStates.get(9)
                        );
                        break;
                }

                // Runs for every non-null index, including those without a case, so the bar is
                // measured and placed again after any state change.
                dragHandle.scheduleUpdate();
            }
        }
    };

    /**
     * The order of steps matters: views are inflated and bound first, then the drag handle is
     * created, then the items, so that showToolbar and updateVisibility can find them. The
     * observers are registered last, after every button and item they touch exists.
     */
    @SuppressLint("SwitchIntDef")
    public SessionToolbarView(
            final Context context,
            final RelativeLayout container,
            final Handler handler,
            int serverType,
            boolean isDirect,
            final ServerBean serverBean,
            final TrackpadSettings trackpadController,
            @NonNull final ToolbarModel model,
            @NonNull final ToolbarConfig config,
            final ChannelController channelController,
            final InputEventHandler inputEventHandler,
            final StateSources sources
    ) {
        this.context = context;
        this.container = container;
        this.handler = handler;
        this.items = new HashMap<>();
        this.config = config;
        this.serverType = serverType;

        // Initial params that keep the bar full width at the bottom; positionListener later
        // replaces them with computed margins.
        RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SizeObserverableLinearLayout toolbarRootView = (SizeObserverableLinearLayout) inflater
                .inflate(AppResources.Layout.sessionToolbar, null);

        // Passes the bar's measured size to the drag handle as the handle size, which triggers a
        // new placement. The callback only fires after layout, by which time dragHandle has been
        // assigned.
        toolbarRootView.setOnSizeChangeListener(new SizeObserverableLinearLayout.SizeChangeListener()
        {
            @Override
            public void onSizeChange(int newCX, int newCY, int oldCX, int oldCY)
            {
                dragHandle.setHandleSize(newCX, newCY);
            }
        });
        
        // Swallows generic motion events, such as mouse hover or scroll, so they stop at the bar.
        toolbarRootView.setOnGenericMotionListener((v, m) -> consumeMotion(v, m));
        
        toolbarRootView.setOnTouchListener(this);
        
        FrameLayout imageRootView = (FrameLayout) inflater
                .inflate(AppResources.Layout.toolbarFrameImage, null);

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // The bar and the frame image are added to the container only for servers that are not of
        // the direct type. Both are still bound below, so the rest of the class works the same on
        // views that were never attached.
        if(!serverBean.isDirectServerType())
        {
            container.addView(toolbarRootView, toolbarParams);
            container.addView(imageRootView, imageParams);
        }

        binding = ToolbarBinding.bind(toolbarRootView);
        frameBinding = FrameImageBinding.bind(imageRootView);

        // Tapping the collapsed frame image expands the bar. The image starts hidden and is shown
        // only by updateVisibility.
        frameBinding.image.setOnClickListener(v -> onToggleClicked(v));
        frameBinding.getRoot().setVisibility(View.GONE);

        dragHandle = new DragHandleView(context);
        dragHandle.setPositionListener(positionListener);
        
        // The drag handle is always added and fills the whole container, so drag events can land
        // anywhere on the session area.
        container.addView(dragHandle, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        this.model = model;

        DefaultToolbarStates.Builder stateBuilder = new DefaultToolbarStates.Builder();

        // Builds the fixed session flags from the server bean and the global feature set; the mode
        // and the default touch state come from serverType and model state 0.
        stateBuilder
                .setLocal(isDirect)
                .setEncrypted(serverBean.hasFeatureBit(14))
                .setRelay(serverBean.hasRelayFlag())
                .setHost(serverBean.hasHostFlag())
                .setAnnotationEnabled(FeatureManager.getInstance().getFeatures().isSupported(18));
        states = stateBuilder
                .setMode(serverType)
                .setDefaultTouch((Boolean) model.getStates().get(0))
                .build();

        createItems(toolbarRootView, serverBean, serverType, trackpadController, model, states,
                channelController, inputEventHandler, sources);
     
        bottomMargins.clear();

        // updateVisibility returns early when the config is disabled, so showToolbar is the only
        // way the bar gets shown in that case.
        if(config.isDisabled()) {
            showToolbar();
        } else {
            updateVisibility();
        }

        // Registered after createItems, so state notifications always find the buttons and items
        // already in place.
        intStates = model.getIntStates();
        intStates.getObservable().addObserver(flagObserver);
        model.getStates().getObservable().addObserver((observable, data) -> onModelChanged(observable, data));
    }

    /**
     * Gives the width of the expanded bar. On a tablet it is 70% of the shorter screen side, for
     * example 1600x2560 gives 1120. On a phone in landscape it is 70% of the width, for example
     * 2340 gives 1638. On a phone in portrait it is the drag handle's current width minus 32 dp.
     */
    private int computeWidth(final Context context) {
        int width;
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (ViewUtils.isTablet(this.context)) {
            width = (int) (Math.min(dm.heightPixels, dm.widthPixels) * 0.7);
        } else {
            if (dm.widthPixels > dm.heightPixels) {
                width = (int) (dm.widthPixels * 0.7);
            } else {
                width = dragHandle.getWidth() - ViewUtils.dpToPixels(this.context, 32);
            }
        }

        return width;
    }
    
    /**
     * Returns null when no item was registered under the key, for example the control or trackpad
     * item when their model lists are empty.
     */
    private ToolbarItem findItem(String key)
    {
        return items.get(key);
    }

    /**
     * Every item gets the shared container, its own button, the handler, the shared itemListener
     * and the config, plus its model list and any value notifiers. When sources is null, every
     * notifier passed on is null.
     */
    private void createItems(
        ViewGroup root,
        ServerBean serverBean,
        int type,
        final TrackpadSettings trackpadController,
        @NonNull final ToolbarModel model,
        @NonNull final ToolbarStates states,
        final ChannelController channelController,
        final InputEventHandler inputEventHandler,
        @Nullable StateSources sources
    ) {
        CredentialToolbarItem menuCredential;

        ToolbarResources.ValueNotifier<ToolbarResources.AnnotationResource> annotationResourceNotifier = null;
        if (sources != null) {
            annotationResourceNotifier = sources.annotation();
        }

        menuCredential = new CredentialToolbarItem(
            container,
            binding.credentialButton,
            handler,
            itemListener,
            config,
            model.getCredentialItems(),
            states,
            serverBean != null ? serverBean.getMacName() : "",
            channelController,
            annotationResourceNotifier
        );
        binding.credentialButton.setOnClickListener(menuCredential);
        items.put(CredentialToolbarItem.class.getSimpleName(), menuCredential);

        // With no enable items, the control button is hidden and no ControlToolbar is created or
        // registered.
        if(model.getEnableItems().isEmpty()) {
            binding.controlButton.setVisibility(View.GONE);
        } else {
            ControlToolbar menuEnable;

            ToolbarResources.ValueNotifier enableResource = (sources != null) ? sources.enable() : null;

            menuEnable = new ControlToolbar(
                container,
                binding.controlButton,
                handler,
                itemListener,
                config,
                model.getEnableItems(),
                    enableResource
            );
            binding.controlButton.setVisibility(View.VISIBLE);
            binding.controlButton.setOnClickListener(menuEnable);
            items.put(ControlToolbar.class.getSimpleName(), menuEnable);
        }

        ToolbarResources.ValueNotifier monitorResource = (sources != null) ? sources.monitor() : null;
        ToolbarResources.ValueNotifier captureResource = (sources != null) ? sources.capture() : null;

        // The monitor item also receives the live items map, so it sees the items registered both
        // before and after it.
        MonitorToolbarItem menuMonitor = new MonitorToolbarItem(
            container,
            binding.monitorButton,
            handler,
            itemListener,
            items,
            config,
            model.getMonitorItems(),
            captureResource,
            monitorResource
        );
        binding.monitorButton.setOnClickListener(menuMonitor);
        items.put(MonitorToolbarItem.class.getSimpleName(), menuMonitor);
        
        // With no touch items, the trackpad button is hidden and no TrackpadToolbarItem exists.
        if(model.getTouchItems().isEmpty()) {
            binding.trackpadButton.setVisibility(View.GONE);
        } else {
            ToolbarResources.ValueNotifier touchResource = 
                (sources != null) ? sources.touch() : null;
            ToolbarResources.ValueNotifier overlayResource = 
                (sources != null) ? sources.overlay() : null;

            TrackpadToolbarItem menuTrackpad = new TrackpadToolbarItem(
                container,
                binding.trackpadButton,
                handler,
                itemListener,
                trackpadController,
                config,
                model.getTouchItems(),
                annotationResourceNotifier,
                touchResource,
                overlayResource
            );
            binding.trackpadButton.setOnClickListener(menuTrackpad);
            items.put(TrackpadToolbarItem.class.getSimpleName(), menuTrackpad);
        }
        
        ToolbarResources.ValueNotifier keyboardResourceA = (sources != null) ? sources.specialKeyA() : null;
        ToolbarResources.ValueNotifier keyboardResourceB = (sources != null) ? sources.specialKeyB() : null;
        ToolbarResources.ValueNotifier keyboardResourceC = (sources != null) ? sources.specialKeyC() : null;
        ToolbarResources.ValueNotifier keyboardResourceD = (sources != null) ? sources.specialKeyD() : null;
        ToolbarResources.ValueNotifier keyboardResourceE = (sources != null) ? sources.specialKeyE() : null;
        ToolbarResources.ValueNotifier keyboardResourceF = (sources != null) ? sources.specialKeyF() : null;

        SpecialKeysItem menuSpecialKeys = new SpecialKeysItem(
            container,
            binding.specialKeysButton,
            handler,
            itemListener,
            config,
            model.getSpecialKeys(),
            inputEventHandler,
            keyboardResourceA,
            keyboardResourceB,
            keyboardResourceC,
            keyboardResourceD,
            keyboardResourceE,
            keyboardResourceF
        );
        binding.specialKeysButton.setOnClickListener(menuSpecialKeys);
        items.put(SpecialKeysItem.class.getSimpleName(), menuSpecialKeys);
        
        // A long press on this button starts a drag only while the panel is hidden; see
        // dragLongClickListener.
        binding.annotationButton.setOnLongClickListener(dragLongClickListener);
        ToolbarResources.ValueNotifier<ToolbarResources.AnnotationResource> menuAnnotationResource =
            (sources != null) ? sources.annotation() : null;

        AnnotationToolbarItem menuAnnotation = new AnnotationToolbarItem(
            binding.annotationButton,
            handler,
            itemListener
        );
        // Connects the annotation item to the same annotation notifier that the credential and
        // trackpad items were given.
        if (menuAnnotationResource != null) {
            menuAnnotationResource.addCallback(menuAnnotation);
        }
        binding.annotationButton.setOnClickListener(menuAnnotation);
        items.put(AnnotationToolbarItem.class.getSimpleName(), menuAnnotation);
        
        // The keyboard, reset, exit, touch-mode and toggle items are all built on menuGroup, but
        // each one listens for clicks on its own button.
        binding.menuGroup.setOnLongClickListener(dragLongClickListener);

        ShowKeyboardItem menuKeybrd = new ShowKeyboardItem(binding.menuGroup, handler, itemListener);
        binding.menuGroup.setOnClickListener(menuKeybrd);
        items.put(ShowKeyboardItem.class.getSimpleName(), menuKeybrd);

        // Disabled so the indicator takes no input; onModelChanged sets its background.
        binding.statusIndicator.setEnabled(false);

        ResetItem menuReset = new ResetItem(binding.menuGroup, handler, itemListener);
        binding.resetButton.setOnClickListener(menuReset);
        items.put(ResetItem.class.getSimpleName(), menuReset);

        ExitItem menuExit = new ExitItem(binding.menuGroup, handler, itemListener);
        binding.exitButton.setOnClickListener(menuExit);
        items.put(ExitItem.class.getSimpleName(), menuExit);

        TouchModeItem menuTouch = new TouchModeItem(binding.menuGroup, handler, itemListener);
        binding.touchModeButton.setOnClickListener(menuTouch);
        items.put(TouchModeItem.class.getSimpleName(), menuTouch);

        ToggleItem menuToggle = new ToggleItem(binding.menuGroup, handler, itemListener);
        binding.toggleButton.setOnClickListener(menuToggle);
        items.put(ToggleItem.class.getSimpleName(), menuToggle);
    }

    private static boolean consumeMotion(View v, MotionEvent m) {
        return true;
    }

    private void onToggleClicked(View v)
    {
        showToolbar();
    }

    private void setNormalBackground() {
        binding.statusIndicator.setBackgroundResource(AppResources.Drawable.statusNormal);
    }

    private void setActiveBackground() {
        binding.statusIndicator.setBackgroundResource(AppResources.Drawable.statusActive);
    }

    private void setInactiveBackground() {
        binding.statusIndicator.setBackgroundResource(AppResources.Drawable.statusInactive);
    }

    /**
     * Reacts only to a StateChangeSource that reports index 9. The value of state 9 then picks the
     * indicator background: 8 selects active, 9 selects normal, and any other value selects
     * inactive. Each change is posted to the indicator view, so the background is set on the UI
     * thread.
     */
    private void onModelChanged(Observable observable, Object data) {
        if(data == null) {
            return;
        }

        if(!(observable instanceof ToolbarModel.StateChangeSource)) {
            return;
        }

        switch ((int)data) {
            case 9:
                final Integer status = (Integer) model.getStates().get(9);
                logger.trace("status:{}", status);
                switch ((int) status) {
                    case 8:
                        binding.statusIndicator.post( () -> setActiveBackground() );
                        break;
                    case 9:
                        binding.statusIndicator.post( () -> setNormalBackground() );
                        break;
                    default:
                        binding.statusIndicator.post( () -> setInactiveBackground() );
                        break;
                }
        }
    }

    /**
     * Maps the config opacity level to the alpha of the frame image. A level of 0 or less gives 1.
     * Otherwise the alpha is (100 - level) * 0.9 / 100 + 0.1, so 50 gives 0.55 and 100 gives 0.1.
     */
    private void updateAlpha() {
        
        int level = config.getOpacity();
        float alpha = (level > 0) ? (100f - level) * 0.9f / 100f + 0.1f : 1;
        
        if(alpha > 1) {
            alpha = 1;
        }

        frameBinding.image.setAlpha(alpha);
    }
    

    /**
     * Turns a requested center point into margins for the bar and the frame image. While the panel
     * is showing, the horizontal center is forced to the middle of the drag handle. The bar's
     * current size is read before the new params are applied.
     */
    private final PositionListener positionListener = new PositionListener() {
        
        @Override
        public void onPositionChanged(int centerX, int centerY)
        {
            if(binding.toolbarPanel.isShown()) {
                centerX = dragHandle.getWidth() / 2;
            }
            
            final int barWidth = binding.getRoot().getWidth();
            final int barHeight = binding.getRoot().getHeight();
            final int width = computeWidth(context);

            // A collapsed bar wraps its content; an expanded bar uses computeWidth, which is split
            // evenly among the visible buttons.
            final boolean isCollapsed = binding.toolbarPanel.getVisibility() == View.GONE;

            int menuCount = 0;
            for(int i = 0; i < binding.buttonContainer.getChildCount(); i++) {
                if(binding.buttonContainer.getChildAt(i).getVisibility() == View.VISIBLE) {
                    menuCount++;
                }
            }
            
            // The annotation button and the menu group count toward the width split only when the
            // bar is expanded.
            if(!isCollapsed) {
                if(binding.annotationButton.getVisibility() == View.VISIBLE) {
                    menuCount++;
                }

                if(binding.menuGroup.getVisibility() == View.VISIBLE) {
                    menuCount++;
                }
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                isCollapsed ? RelativeLayout.LayoutParams.WRAP_CONTENT : width,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // (-1, -1) asks for the handle's far corner; the clamps below turn this into the
            // bottom-right position.
            if(centerX == -1 && centerY == -1) {
                centerX = dragHandle.getWidth();
                centerY = dragHandle.getHeight();
            }

            // Converts the center into a top-left corner and clamps it inside the handle. For
            // example, a 1080x1920 handle, a 600x120 bar and center (1000, 1900) give left 700,
            // clamped to 480, and top 1840, clamped to 1800.
            int left = centerX - barWidth / 2;
            int top = centerY  - barHeight / 2;
            int right = 0 - barWidth;
            int bottom = 0 - barHeight;

            final int maxLeft = dragHandle.getWidth() - barWidth;
            final int maxTop = dragHandle.getHeight() - barHeight;
            if(left < 0) {
                left = 0;
            } else if(left >= maxLeft) {
                left = maxLeft;
            }
            if(top < 0) {
                top = 0;
            } else if(top > maxTop) {
                top = maxTop;
            }

            params.setMargins(
                left,
                top,
                right,
                bottom
            );
            
            // Stores in config whether the clamped top offset is at least 60 px: below 60 stores
            // false, otherwise true.
            if(top < 60) {
                config.setAtTop(false);
            } else {
                config.setAtTop(true);
            }
            
            binding.getRoot().setLayoutParams(params);

            ViewGroup.LayoutParams annotationParams = binding.annotationButton.getLayoutParams();
            // Each of these two views gets an equal share of the bar width, with 48 dp as the
            // minimum. For example, 1638 px over 6 buttons gives 273 px.
            annotationParams.width = isCollapsed ?
                RelativeLayout.LayoutParams.WRAP_CONTENT :
                Math.max(computeWidth(context) / menuCount, ViewUtils.dpToPixels(context, 48));

            binding.annotationButton.setLayoutParams(annotationParams);

            ViewGroup.LayoutParams menuParams = binding.menuGroup.getLayoutParams();
            menuParams.width = isCollapsed ?
                RelativeLayout.LayoutParams.WRAP_CONTENT :
                Math.max(computeWidth(context) / menuCount, ViewUtils.dpToPixels(context, 48));

            binding.menuGroup.setLayoutParams(menuParams);

            // The frame image gets the same params, so the collapsed image sits exactly where the
            // bar is placed.
            frameBinding.getRoot().setLayoutParams(params);
        }
    };
    
    /**
     * Returns false while the panel is showing, so the normal long-click handling goes on.
     * Otherwise it starts a drag and consumes the event.
     */
    private final View.OnLongClickListener dragLongClickListener = new View.OnLongClickListener() {
        
        @Override
        public boolean onLongClick(View v)
        {
            if(binding.toolbarPanel.isShown()) {
                return false;
            } else {
                startDrag();
                return true;
            }
        }
    };

    /**
     * Keeps at most one popup open. Showing a new item dismisses the previous one, and any
     * dismissal clears the active item no matter which item was dismissed.
     */
    private final ToolbarItem.ToolbarItemListener itemListener = new ToolbarItem.ToolbarItemListener()
    {
        
        @Override
        public void onItemDismiss(ToolbarItem item)
        {
            activeItem = null;
        }
        
        @Override
        public void onItemShow(ToolbarItem item)
        {
            if(activeItem != null && activeItem != item) {
                activeItem.dismiss();
            }
            
            activeItem = item;
        }

        @Override
        public void onItemClick(ToolbarItem item, View view)
        {
            // Clicking the keyboard or annotation button closes any open popup, because these
            // items open no popup of their own.
            if((item instanceof ShowKeyboardItem || item instanceof AnnotationToolbarItem) && 
                activeItem != null) {
                activeItem.dismiss();
                activeItem = null;
            }
        }
    };
    
    /**
     * The empty plain-text ClipData only carries the drag. Passing this as the local state lets
     * DragHandleView accept only drags started by this toolbar. Devices on API 24 and later use
     * startDragAndDrop, and older ones use the deprecated startDrag.
     */
    public void startDrag() {
        
        ClipData.Item item = new ClipData.Item("");

        ClipData data = new ClipData("",
            new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN },
            item
        );
        
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.getRoot().startDragAndDrop(data, 
                new View.DragShadowBuilder(binding.getRoot()), this, View.DRAG_FLAG_GLOBAL);
        } else {
            binding.getRoot().startDrag(data, new View.DragShadowBuilder(binding.getRoot()), this,
                View.DRAG_FLAG_GLOBAL);
        }
    } 

    public View getView() {
        return binding.getRoot();
    }
    
    /**
     * Expands the bar: it hides the frame image, shows the handle view and the panel, and adjusts
     * the keyboard item. Shared server types show the keyboard button with the shown icon, while
     * other types hide the keyboard item after a delay. It then brings the container to the front
     * and runs placement again.
     */
    public void showToolbar() {
        logger.trace("");
        frameBinding.getRoot().setVisibility(View.GONE);
        binding.handleView.setVisibility(View.VISIBLE);

        ToolbarItem item = findItem(ShowKeyboardItem.class.getSimpleName());
        if(item != null)
        {
            if(ServerTypeUtils.isSharedType(serverType))
            {
                item.setIconResource(AppResources.Drawable.keyboardShown);
                binding.keyboardButton.setVisibility(View.VISIBLE);
            }
            else
            {
                item.setVisibilityDelayed(View.GONE);
            }
        }

        binding.toolbarPanel.setVisibility(View.VISIBLE);

        container.bringToFront();
        dragHandle.scheduleUpdate();
    }

    /**
     * offset is subtracted from the event's y so that it can be compared with view bounds in
     * container coordinates. Only ACTION_DOWN is handled, and the strict comparisons count a touch
     * on an edge as outside.
     */
    public void dismissIfOutside(MotionEvent event, int offset) {
        if(event == null) {
            return;

        }

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            View root = binding.getRoot();
            View dialogRoot = container.findViewById(AppResources.Id.popupMenu);

            // When a popup exists and the touch falls outside its horizontal span, or outside the
            // vertical span from the higher top to the lower bottom of the popup and the bar, only
            // the popup is closed and the bar stays as it is.
            if((dialogRoot != null) &&
                    !(event.getX() > dialogRoot.getLeft() &&
                        event.getX() < dialogRoot.getRight() &&
                    event.getY() - offset >
                            Math.min(dialogRoot.getTop(), root.getTop()) &&
                    event.getY() - offset <
                            Math.max(dialogRoot.getBottom(), root.getBottom())))
            {
                logger.trace("out-of popup menu, remove the previous popup toolbar");
                if(activeItem != null) {
                    activeItem.dismiss();
                }
                return;
            }

            if((event.getX() > root.getLeft() &&
                    event.getX() < root.getRight() &&
                    event.getY() - offset > root.getTop() &&
                    event.getY() - offset < root.getBottom()))
            {
                // bypass touch inside main toolbar
            } else if(dialogRoot != null &&
                    (event.getX() > dialogRoot.getLeft() &&
                    event.getX() < dialogRoot.getRight() &&
                    event.getY() - offset > dialogRoot.getTop() &&
                    event.getY() - offset < dialogRoot.getBottom()))
            {
                // bypass touch inside dialog menu
            } else {
                // Reached for a touch outside both the bar and the popup. updateVisibility may
                // then collapse the bar.
                updateVisibility();
            }
        }
    }

    public void dismissAll() {
        for(ToolbarItem item : items.values()) {
            item.dismiss();
        }
    }

    /**
     * Simulates a click, so the ToggleItem listener runs exactly as if the user had tapped the
     * button.
     */
    public void performToggle() {
        binding.toggleButton.performClick();
    }

    /**
     * Ignored while disabled. Because SparseIntArray.get returns 0 for an unknown token, setting 0
     * on a new token changes nothing. Any other change sums every margin again; for example,
     * tokens 1→100 and 2→40 give 140, which lifts the drop band by 140 px.
     */
    @Override
    public void setBottomMargin(int token, int margin) {
        if(config.isDisabled()) {
            return;
        }
        
        if(bottomMargins.get(token) != margin) {
            logger.trace("set bottomMargin id:{}, value:{}", token, margin);
            bottomMargins.put(token, margin);

            int sum = 0;
            
            for(int i = 0; i < bottomMargins.size(); i++) {
                sum += bottomMargins.get(bottomMargins.keyAt(i));
            }
            bottomMarginSum = sum;
            dragHandle.scheduleUpdate();
        }
    }

    /**
     * Each item writes its own state into the shared bundle; restoreState hands the same bundle
     * back to every item.
     */
    @Override
    public void saveState(final Bundle outState) {
        for(ToolbarItem item : items.values()) {
            item.saveState(outState);
        }
    }
    
    @Override
    public int getHeight()
    {
        return binding.getRoot().getHeight();
    }

    @Override
    public void setToggleActivated(boolean status) {
        if(binding != null) {
            binding.annotationButton.setActivated(status);
        }
    }

    @Override
    public void onPermissionChanged(@Nullable PermissionResult result) {
        if(result == null) {
            return;
        }

        switch (result) {
            case GRANT:
                ((ToggleItem)findItem(ToggleItem.class.getSimpleName())).setChecked(true);
                break;
            case DENY:
                ((ToggleItem)findItem(ToggleItem.class.getSimpleName())).setChecked(false);
                binding.toggleButton.setImageResource(AppResources.Drawable.toggleDenied);
                break;
            case DENY_NEVER_ASK:
                ((ToggleItem)findItem(ToggleItem.class.getSimpleName())).setChecked(false);
                binding.toggleButton.setImageResource(AppResources.Drawable.toggleDenied);
                break;
            default:
                break;
        }
    }

    @Override
    public void setCompact(boolean compact) {

    }

    @Override
    public void onPause() {

    }

    /**
     * Reports the overlay state once the handler runs: true when the bar's root y is 5 px or more,
     * otherwise false.
     */
    @Override
    public void setOverlayListener(OverlayListener listener) {
        this.overlayListener = listener;

        handler.post(new Runnable() {
            @Override
            public void run() {
                overlayListener.onOverlayChanged(
                    SessionToolbarView.this,
                    binding.getRoot().getY() < 5 ? false : true
                );
            }
        });
    }

    @Override
    public void onResume() {

    }

    @Override
    public void restoreState(final Bundle savedInstanceState)
    {
        for(ToolbarItem item : items.values()) {
            item.restoreState(savedInstanceState);
        }
    }

    /**
     * Returns false and does nothing while disabled. If any popup item is showing, it only runs
     * placement again and returns false. Otherwise config.isPanelShown decides what happens. It
     * returns true only when the panel was showing on entry.
     */
    @Override
    public boolean updateVisibility() {
        if(config.isDisabled()) {
            return false;
        }
        
        boolean showMenu = false;
        boolean takeIt = false;
        
        for(ToolbarItem item : items.values()) {
            if(item instanceof ToolbarPopup) {
                if(((ToolbarPopup)item).isShown()) {
                    takeIt = true;
                    break;
                }
            }
        }
        
        if(takeIt) {
            dragHandle.scheduleUpdate();
            return false;
        }
        
        showMenu = config.isPanelShown();
        
        // With the panel showing, a true config value shows the frame image over the expanded
        // panel and hides the handle. A false value collapses the panel and undoes the keyboard
        // change made in showToolbar.
        if(binding.toolbarPanel.isShown()) {
            if(showMenu) {
                frameBinding.getRoot().setVisibility(View.VISIBLE);
                updateAlpha();
                binding.handleView.setVisibility(View.INVISIBLE);
            } else {
                frameBinding.getRoot().setVisibility(View.GONE);
                ToolbarItem item = findItem(ShowKeyboardItem.class.getSimpleName());
                if(item != null)
                {
                    if(ServerTypeUtils.isSharedType(serverType))
                    {
                        item.setIconResource(AppResources.Drawable.keyboardHidden);
                        binding.keyboardButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        item.setVisibilityDelayed(View.VISIBLE);
                    }
                }
                binding.toolbarPanel.setVisibility(View.GONE);
            }
            dragHandle.scheduleUpdate();
            return true;
        } else {
            // With the panel already hidden, it can only bring the frame image back; it never
            // expands the panel.
            if(showMenu) {
                frameBinding.getRoot().setVisibility(View.VISIBLE);
                updateAlpha();
                binding.handleView.setVisibility(View.INVISIBLE);
            }
            return false;
        }
    }

    @Override
    public void toggle() {
        if(binding.toolbarPanel.isShown()) {
            updateVisibility();
        } else {
            showToolbar();
        }
    }

    /**
     * Wraps the given listener so the menu key toggles the bar and every other key goes to the
     * wrapped listener.
     */
    @Override
    public View.OnKeyListener wrapKeyListener(View.OnKeyListener L) {
        return new MenuKeyListener(L);
    }

    /**
     * Dispatches on the type of the observable. Server status values are copied into model states
     * and into the shared flags, and the special-keys item gets the keyboard type and layout.
     * Server updates set the sound, clipboard and file options. Monitor, settings and session info
     * holders each update their one item or state.
     */
    @Override
    public void update(Observable observable, Object data) {
        logger.trace("");
        if (observable instanceof ServerEvent) {
            // server events need no toolbar change
        } else if (observable instanceof ServerStatus) {
            ServerStatus status = (ServerStatus) observable;
            model.getStates().set(0, status.getTouchMode());
            model.getStates().set(3, status.getScreenBlank());
            model.getStates().set(4, status.getInputLock());
            model.getStates().set(5, status.getSoundMute());
            model.getStates().set(14, status.getRecording());
            states.getFlags().setTouchMode(status.getTouchMode());
            SpecialKeysItem menuSpecialKeys = (SpecialKeysItem) findItem(SpecialKeysItem.class.getSimpleName());
            if (menuSpecialKeys != null) {
                menuSpecialKeys.setKeyboardType(status.getKeyboardType());
                menuSpecialKeys.setKeyboardLayout(status.getKeyboardLayout());
            }
        } else if (observable instanceof ServerUpdate) {
            ServerUpdate serverUpdate = (ServerUpdate) observable;
            states.getFlags().setSoundOption(serverUpdate.getSoundOption());
            states.getFlags().setClipboardOption(serverUpdate.getClipboardOption());
            states.getFlags().setFileOption(serverUpdate.getFileOption());
        } else if (observable instanceof SessionHolders.MonitorHolder) {
            List<MonitorBean.MonitorInfo> monitors = ((SessionHolders.MonitorHolder) observable).getMonitors();
            MonitorToolbarItem menuMonitor = (MonitorToolbarItem) findItem(MonitorToolbarItem.class.getSimpleName());
            if (menuMonitor != null) {
                menuMonitor.updateMonitors(monitors);
            }
        } else if (observable instanceof SessionHolders.SettingsHolder) {
            SrsSettings settings = ((SessionHolders.SettingsHolder) observable).getSettings();
            SrsSettings.ToolbarPolicy policy;
            if (settings != null) {
                policy = settings.getToolbarPolicy();
            } else {
                policy = null;
            }
            // Each permission is stored as true only when the settings, the policy and the flag
            // are all non-null and the flag is TRUE; any null along the way stores false.
            model.getStates().set(16, policy != null && Boolean.TRUE.equals(policy.getAnnotationAllowed()));
            model.getStates().set(17, policy != null && Boolean.TRUE.equals(policy.getRecordingAllowed()));
        } else if (observable instanceof SessionHolders.SessionInfoHolder) {
            SessionHolders.SessionInfo info = ((SessionHolders.SessionInfoHolder) observable).getSessionInfo();
            CredentialToolbarItem menuCredential =
                (CredentialToolbarItem) findItem(CredentialToolbarItem.class.getSimpleName());
            // The session name is applied only when both the credential item and the session info
            // exist.
            if (menuCredential != null && info != null) {
                menuCredential.setSessionName(info.name);
            }
        }
    }

    /**
     * Receives the new center position of the toolbar.
     */
    public interface PositionListener {
        
        /**
         * On position changed.
         *
         * @param x the x coordinate
         * @param y the y coordinate
         */
        public void onPositionChanged(int x, int y);
    }

    /**
     * Region that can pull a rect into its nearest part.
     */
    public static class TouchRegion extends Region {

        /**
         * Moves the rect into the nearest part of the region.
         *
         * @param rect the rect
         * @return true, if the rect was moved
         */
        public boolean moveInside(final Rect rect) {
            // If the region is a single rect that already holds the rect, nothing moves. Otherwise
            // every rect part of the region is tried, and the shift with the smallest squared
            // length wins. An empty region leaves dx and dy at 0.
            int dx = 0, dy = 0;
            if (!quickContains(rect)) {
                int delta = -1;
                final Rect part = new Rect();
                for (final RegionIterator iter = new RegionIterator(this); iter
                        .next(part); ) {
                    int ddx = 0, ddy = 0;
                    // When the rect is wider or taller than a part, the right or bottom check runs
                    // last and wins, which aligns those edges.
                    if (rect.left < part.left) {
                        ddx = part.left - rect.left;
                    }
                    if (rect.right > part.right) {
                        ddx = part.right - rect.right;
                    }
                    if (rect.top < part.top) {
                        ddy = part.top - rect.top;
                    }
                    if (rect.bottom > part.bottom) {
                        ddy = part.bottom - rect.bottom;
                    }
                    // For example, part (0,1800,1080,1920) and rect (900,1700,1100,1800) give ddx
                    // = -20 and ddy = 100, so d = 10400; a part that already holds the rect gives
                    // d = 0.
                    final int d = ddx * ddx + ddy * ddy;
                    if (d < delta || delta == -1) {
                        delta = d;
                        dx = ddx;
                        dy = ddy;
                    }
                }
            }

            rect.offset(dx, dy);

            return dx != 0 || dy != 0;
        }
    }

    /**
     * Full-size view that takes the toolbar's drag and drop.
     */
    class DragHandleView extends View {

        /**
         * True while this toolbar's own drag is in progress; onDraw then paints the drop zones.
         */
        private boolean dragging = false;

        /**
         * Size of the bar as reported by its size listener; used for the handle rect and for
         * converting between positions and fractions.
         */
        private int handleWidth;

        private int handleHeight;

        /**
         * Last snapped drag center; -1 on both axes means no position has been recorded.
         */
        private float lastX = -1;

        private float lastY = -1;

        private Paint paint = new Paint();

        private Rect rect = new Rect();

        /**
         * Allowed drop zones, built by updateRunnable as a union of a top band and a bottom band.
         */
        private TouchRegion region = new TouchRegion();

        private PositionListener listener;

        /**
         * Rebuilds the drop region and then restores the saved position. The bottom band is one
         * handle tall and sits bottomMarginSum above the bottom edge; the top band is as tall as
         * the bar.
         */
        private Runnable updateRunnable = new Runnable() {

            @Override
            public void run() {

                region.setEmpty();

                region.set(new Rect(0, getHeight() - handleHeight - bottomMarginSum, getWidth(), getHeight() - bottomMarginSum));

                Region topBand = new TouchRegion();
                topBand.set(new Rect(0, 0, getWidth(), binding.getRoot().getHeight()));
                region.op(topBand, Region.Op.UNION);

                if (listener != null) {

                    // The saved fractions default to 1.0, which means the bottom-right corner. A
                    // center is fraction * (size - handle) + handle / 2; for example, width 1080,
                    // handle 600 and fraction 1 give x = 780.
                    SharedPreferences pref =
                            AppConstants.getDefaultPreferences(getContext());
                    final float hs = pref
                            .getFloat("CONTROL_PANEL_ICON_POSITION_HORIZONTAL", 1.0f);
                    final float vs = pref
                            .getFloat("CONTROL_PANEL_ICON_POSITION_VERTICAL", 1.0f);

                    int x = (int) (hs * (getWidth() - handleWidth) + handleWidth / 2.0f);
                    int y = (int) (vs * (getHeight() - handleHeight) + handleHeight / 2.0f);

                    Rect rect = createHandleRect(x, y);
                    // The restored rect is snapped into the region, so an old position that is no
                    // longer valid moves to the nearest zone.
                    region.moveInside(rect);
                    listener.onPositionChanged(rect.centerX(), rect.centerY());
                }
            }
        };

        public DragHandleView(Context context) {
            super(context);

            paint.setColor(0x88FF6C00);
        }

        /**
         * Creates the handle rect.
         */
        private Rect createHandleRect(int x, int y) {

            int cx = handleWidth / 2;
            int cy = handleHeight / 2;

            return new Rect(
                    x - cx, y - cy, x + cx, y + cy);
        }

        /**
         * Schedule update.
         */
        public void scheduleUpdate() {
            post(updateRunnable);
        }

        /**
         * Sets the handle size.
         *
         * @param cx the handle width
         * @param cy the handle height
         */
        public void setHandleSize(int cx, int cy) {
            handleWidth = cx;
            handleHeight = cy;
            scheduleUpdate();
        }

        /**
         * Sets the position listener.
         *
         * @param positionListener the new position listener
         */
        public void setPositionListener(PositionListener positionListener) {
            listener = positionListener;
        }

        @Override
        public boolean onDragEvent(DragEvent event) {

            switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                return true;

            // Follows the pointer with a handle-sized rect snapped into the region and moves the
            // bar live. The snapped center is kept for saving when the drag ends.
            case DragEvent.ACTION_DRAG_LOCATION: {

                Rect rect = createHandleRect((int) event.getX(), (int) event.getY());

                region.moveInside(rect);
                if (listener != null) {
                    listener.onPositionChanged(rect.centerX(), rect.centerY());
                }
                lastX = rect.centerX();
                lastY = rect.centerY();
                return true;
            }

            case DragEvent.ACTION_DRAG_STARTED: {

                // Drags carrying a different local state are refused, and returning false means
                // this view gets no further events for that drag.
                if (!SessionToolbarView.this.equals(event.getLocalState())) {
                    lastX = lastY = -1;
                    return false; // ignore other drags
                } else {

                    dragging = true;
                    invalidate();
                    return true;
                }
            }

            case DragEvent.ACTION_DRAG_ENDED:
                dragging = false;
                invalidate();
                // Converts the last center back into fractions, which is the inverse of
                // updateRunnable; the vertical divisor also subtracts bottomMarginSum. For
                // example, x 780, handle 600 and width 1080 give (780 - 300) / 480 = 1.0. The
                // values are saved with apply, which writes asynchronously.
                if (lastX >= 0 || lastY >= 0) {

                    final float hs = (lastX - handleWidth / 2.0f) / (getWidth() - handleWidth);
                    final float vs = (lastY - handleHeight / 2.0f)
                            / (getHeight() - handleHeight - bottomMarginSum);

                    SharedPreferences pref =
                            AppConstants.getDefaultPreferences(getContext());
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putFloat("CONTROL_PANEL_ICON_POSITION_HORIZONTAL", hs);
                    editor.putFloat("CONTROL_PANEL_ICON_POSITION_VERTICAL", vs);
                    editor.apply();

                    // After a drag, the overlay listener is told whether the bar now sits 5 px or
                    // more from the top.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            overlayListener.onOverlayChanged(
                                SessionToolbarView.this,
                                binding.getRoot().getY() < 5 ? false : true
                            );
                        }
                    });
                } // else drop is outside the drop zone, ignore it

                return true;

            default:
                break;
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // While this toolbar's drag is running, each rect of the region is painted so the
            // allowed zones are visible.
            if (dragging) {
                for (final RegionIterator iter = new RegionIterator(region); iter.next(rect);) {
                    canvas.drawRect(rect, paint);
                }
            }
            super.onDraw(canvas);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // A new view size changes both bands and the restored position, so placement runs
            // again.
            scheduleUpdate();
            
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    private class MenuKeyListener extends KeyListenerWrapper {

        public MenuKeyListener() {
        }

        public MenuKeyListener(View.OnKeyListener baseListener) {
            super(baseListener);
        }

        /**
         * The menu key toggles the bar on key up only, but both its down and up events are
         * consumed so the wrapped listener never sees them.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            final boolean isUp = (event.getAction() == KeyEvent.ACTION_UP);
            switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: // this is menu key
                if (isUp) {
                    toggle();
                }
                return true;

            default:
                return super.onKey(v, keyCode, event);
            }
        }        
    }

    /**
     * Consumes every touch on the bar's root view so that touches do not pass through to the
     * session view underneath.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
