/*
 * Runs the touch popup of the session toolbar and turns its clicks into handler messages.
 * createView inflates the layout and creates a holder for each row: the touch mode list, scroll
 * bar and arrow key toggles, two reset zoom buttons, the annotation row, the remote cursor flag
 * and file transfer. onViewAdded then subscribes to the touch item states and to three value
 * sources, and onViewRemoved drops those subscriptions again. createView must run before
 * onViewAdded, because the holders it registers are made there. setSessionInfo may arrive at any
 * time; the flag row is updated through the handler and also when the view is built later.
 */
package com.galsario.remote.session.toolbar;

import app.ui.binding.ToolbarItemBinding;
import app.ui.binding.ToolbarLayoutBinding;
import androidx.appcompat.content.res.AppCompatResources;
import app.resource.AppResources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.bean.SrsSettings;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.session.IntegerChecks;
import com.galsario.remote.session.trackpad.TrackpadSettings;
import com.galsario.remote.session.widgetview.scrollbar.ScrollbarPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

final public class TrackpadToolbarItem extends ToolbarPopup {
    /**
     * Each of these three sources may be null; onViewAdded and onViewRemoved then skip that
     * subscription.
     */
    private final ToolbarResources.ValueNotifier<ToolbarResources.TouchModeResource> touchModeSource;
    private final ToolbarResources.ValueNotifier<ToolbarResources.SwitchResource> flagSource;
    /**
     * Kept across createView calls, unlike the other holders, which are recreated with each new
     * binding.
     */
    private TouchModeHolder touchModeHolder;
    private FlagToggleHolder flagHolder;

    private final TrackpadSettings trackpadController;
    private final ToolbarResources.ValueNotifier<ToolbarResources.AnnotationResource> modeSource;
    /**
     * The touch popup's IntStates; featureObserver reads indices 2 to 8 from it.
     */
    private final ToolbarModel.IntStates stateProvider;
    /**
     * Null until createView runs; featureObserver returns early while it is null.
     */
    private ToolbarLayoutBinding binding;
    private ScrollbarToggleHolder scrollbarHolder;
    private CheckableHolder toggleHolder;
    private ModeItemHolder modeHolder;

    /**
     * The last value given to setSessionInfo, so that a view built later starts with its flag
     * state.
     */
    private SrsSettings sessionInfo;

    public TrackpadToolbarItem(ViewGroup container, View rootView, Handler handler, ToolbarItem.ToolbarItemListener callback, TrackpadSettings trackpadController, ToolbarConfig config, ToolbarModel.IntStates stateProvider, ToolbarResources.ValueNotifier<ToolbarResources.AnnotationResource> modeSource, ToolbarResources.ValueNotifier<ToolbarResources.TouchModeResource> touchModeSource, ToolbarResources.ValueNotifier<ToolbarResources.SwitchResource> flagSource) {
        super(container, rootView, handler, callback, config);
        this.trackpadController = trackpadController;
        this.stateProvider = stateProvider;
        this.modeSource = modeSource;
        this.touchModeSource = touchModeSource;
        this.flagSource = flagSource;
    }

    @Override
    public Object getData() {
        return null;
    }

    /**
     * IntStates.addObserver replays every index already set, so subscribing in onViewAdded applies
     * all current states at once. Indices 0 and 1 and any above 8 fall through the switch and
     * leave their views as they are.
     */
    private final Observer featureObserver = new Observer() {
        @SuppressLint("SwitchIntDef")
        @Override
        public void update(Observable observable, Object arg) {
            if (binding == null) {
                return;
            }
            if (arg != null) {
                int value = (Integer) arg;
                int state = stateProvider.get(value);
                // Apply the new state to the toolbar item of the changed feature
                switch (value) {
                    case 2:
                        ToolbarStateUtils.applyState(binding.menu.flagItem, state);
                        break;
                    case 3:
                        ToolbarStateUtils.applyState(binding.menu.alwaysHideItem, state);
                        break;
                    case 4:
                        ToolbarStateUtils.applyState(binding.menu.modeItem, state);
                        break;
                    case 5:
                        ToolbarStateUtils.applyState(binding.menu.fileTransferItem, state);
                        break;
                    case 6:
                        // The rows read recyclerView.isEnabled() when they bind, so the list is
                        // rebound to enable or disable every row along with the list itself.
                        ToolbarStateUtils.applyState(binding.touchModeList, state);
                        binding.touchModeList.getAdapter().notifyDataSetChanged();
                        break;
                    case 7:
                        ToolbarStateUtils.applyState(binding.annotationItem, state);
                        break;
                    case 8:
                        ToolbarStateUtils.applyState(binding.stylusItem, state);
                        break;
                }
            }
        }
    };


    /**
     * The stored value covers a view created later. The post updates an existing flag row on the
     * handler's thread, and a null info leaves it unchanged.
     */
    void setSessionInfo(final SrsSettings info) {
        this.sessionInfo = info;

        this.handler.post(() -> applyFlag(info));

    }

    /**
     * Only a non-null flag overrides the check that FlagToggleHolder took from config.
     */
    private void applyFlag(SrsSettings info) {
        Boolean flagOn = info == null ? null : info.getShowFlag();
        if (flagHolder != null) {
            flagHolder.withState(flagOn);
        }
    }

    @Override
    protected View createView() {
        log.trace("");
        this.binding = ToolbarLayoutBinding.inflate(LayoutInflater.from(getContext()));

        // buildItems clears the list before filling it, so binding a new RecyclerView to the
        // reused holder does not duplicate rows.
        if (touchModeHolder == null) {
            touchModeHolder = new TouchModeHolder();
        }
        touchModeHolder.bindRecycler(binding.touchModeList);


        scrollbarHolder = new ScrollbarToggleHolder(binding.menu.scrollbarItem);


        // The reset zoom item and its shortcut both send message 611.
        new ActionButtonHolder(binding.menu.resetZoomItem);

        toggleHolder = new CheckableHolder(binding.menu.rightClickItem);

        new ActionButtonHolder(binding.menu.resetZoomShortcut);

        modeHolder = new ModeItemHolder(binding.annotationItem);

        flagHolder = new FlagToggleHolder(binding.menu.flagItem);
        // Until setSessionInfo has given a non-null flag, the row keeps the config value set in
        // the holder's constructor.
        flagHolder.withState(sessionInfo == null ? null : sessionInfo.getShowFlag());

        new ButtonHolder(binding.menu.fileTransferItem);

        return binding.getRoot();
    }

    @Override
    protected void onViewAdded() {
        super.onViewAdded();
        // The observer goes first, and the replay of stored states it triggers needs binding,
        // which createView has already set.
        stateProvider.getObservable().addObserver(featureObserver);
        if (modeSource != null) {
            modeSource.addCallback(modeHolder);
        }
        if (touchModeSource != null) {
            touchModeSource.addCallback(touchModeHolder);
        }
        if (flagSource != null) {
            flagSource.addCallback(flagHolder);
        }
    }

    @Override
    protected void onViewRemoved() {
        super.onViewRemoved();
        stateProvider.getObservable().deleteObserver(featureObserver);
        if (modeSource != null) {
            modeSource.removeCallback(modeHolder);
        }
        if (touchModeSource != null) {
            touchModeSource.removeCallback(touchModeHolder);
        }
        if (flagSource != null) {
            flagSource.removeCallback(flagHolder);
        }
    }


    /**
     * One touch mode row: a checkable label with the mode's icon, plus a settings icon that opens
     * that mode's own popup.
     */
    private static class TouchModeViewHolder extends RecyclerView.ViewHolder {
        public final CheckedTextView checkBox;
        public final ImageView icon;
        private final ItemClickListener listener;

        public TouchModeViewHolder(ToolbarItemBinding binding, ItemClickListener listener) {
            super(binding.getRoot());
            this.checkBox = binding.modeText;
            this.icon = binding.settingsButton;
            this.listener = listener;
        }

        private void fireSelect(int position, View view) {
            if (listener != null) {
                listener.onItemSelected(position);
            }
        }

        private void fireAction(int position, View view) {
            if (listener != null) {
                listener.onItemAction(view, position);
            }
        }

        /**
         * Only the left compound drawable is replaced; the top, right and bottom ones are kept. A
         * disabled row never shows as checked, so a disabled list shows no selection. The click
         * lambdas capture position, which stays correct because every change in the adapter
         * rebinds all rows.
         */
        public void bind(@NonNull TouchModeItem item, boolean selected, boolean enabled, int position) {
            Drawable[] drawables = checkBox.getCompoundDrawables();
            Drawable drawable = AppCompatResources.getDrawable(checkBox.getContext(), item.iconRes);
            checkBox.setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
            checkBox.setText(item.label);
            checkBox.setChecked(enabled ? selected : false);

            checkBox.setEnabled(enabled);
            icon.setEnabled(enabled);

            checkBox.setOnClickListener(view -> TouchModeViewHolder.this.fireSelect(position, view));
            icon.setOnClickListener(view -> TouchModeViewHolder.this.fireAction(position, view));
        }
    }

    /**
     * Holds a single selected position, NO_POSITION while none is selected. It gets enabling from
     * the RecyclerView it was made for, not from its own state.
     */
    private static class TouchModeAdapter extends RecyclerView.Adapter<TouchModeViewHolder> {
        private int selectedPosition = RecyclerView.NO_POSITION;
        private final List<TouchModeItem> items;
        private ItemClickListener listener;
        private RecyclerView recyclerView;

        /**
         * Falls back to selecting locally when no listener is set.
         */
        private void dispatchSelect(int position) {
            if (listener != null) {
                listener.onItemSelected(position);
            } else {
                select(position);
            }
        }

        private void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Resets selected position to none.
         */
        public void clearSelection() {
            selectedPosition = RecyclerView.NO_POSITION;
            notifyDataSetChanged();
        }

        public TouchModeItem getItem(int position) {
            return items.get(position);
        }

        public Integer getSelectedPosition() {
            return selectedPosition >= 0 ? selectedPosition : null;
        }

        public boolean isSelected(int position) {
            return position == selectedPosition;
        }


        @Override
        public void onBindViewHolder(@NonNull TouchModeViewHolder holder, int position) {
            TouchModeItem item = getItem(position);
            // Enabled comes from the whole list, which featureObserver sets from touch item index
            // 6.
            holder.bind(item, isSelected(position), recyclerView.isEnabled(), position);
        }

        @NonNull
        @Override
        public TouchModeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ToolbarItemBinding binding = ToolbarItemBinding
                    .inflate(LayoutInflater.from(parent.getContext()), parent, false);
            // The listener is captured when the holder is created, so bindRecycler sets it before
            // attaching the adapter.
            return new TouchModeViewHolder(binding, listener);
        }

        /**
         * Selecting the current position does nothing; any other position rebinds every row so the
         * old check is cleared.
         */
        public void select(int position) {
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private TouchModeAdapter(@NonNull List<TouchModeItem> items, @NonNull RecyclerView recyclerView) {
            this.items = items;
            this.recyclerView = recyclerView;
        }
    }

    private static class TouchModeItem {
        public int iconRes;
        public String label;
        public SessionEventHandler.TouchMode touchMode;

        public TouchModeItem(int iconRes, String text, SessionEventHandler.TouchMode touchMode) {
            this.iconRes = iconRes;
            this.label = text;
            this.touchMode = touchMode;
        }
    }

    private interface ItemClickListener {
        void onItemSelected(int position);

        void onItemAction(View itemView, int position);
    }

    /**
     * Links the touch mode list to the touch mode source and to the two sub-popups that hold
     * per-mode settings.
     */
    private class TouchModeHolder extends ToolbarItemHolder implements ToolbarResources.ValueCallback<ToolbarResources.TouchModeResource> {
        private TouchModeAdapter adapter;

        @Nullable
        private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.GESTURE_MODE;
        private final List<TouchModeItem> items = new ArrayList<>();

        /**
         * Fixed order: gesture at position 0, trackpad at position 1; onValue and the click
         * callbacks look items up by these positions.
         */
        private synchronized void buildItems(Context context) {
            items.clear();
            items.add(new TouchModeItem(AppResources.LayoutIds.ic_touch_gesture,
                    context.getString(AppResources.StringIds.touch_mode_gesture), SessionEventHandler.TouchMode.GESTURE_MODE));
            items.add(new TouchModeItem(AppResources.LayoutIds.ic_touch_trackpad,
                    context.getString(AppResources.StringIds.touch_mode_trackpad), SessionEventHandler.TouchMode.TRACKPAD_MODE));
        }

        @Override
        public Object getValue() {
            return config.getTouchMode();
        }

        public void bindRecycler(RecyclerView recycler) {
            buildItems(recycler.getContext());
            adapter = new TouchModeAdapter(items, recycler);
            // A tap on a row sends message 101 with arg1 1 and the chosen TouchMode as obj, checks
            // that row and closes the popup. Choosing trackpad at position 1 sends TRACKPAD_MODE
            // and checks row 1.
            adapter.setListener(new ItemClickListener() {
                @Override
                public void onItemSelected(int position) {
                    TouchModeItem item = adapter.getItem(position);
                    touchMode = item.touchMode;
                    // getOuter reaches the popup's handler from inside the anonymous listener.
                    getOuter().handler.obtainMessage(101, 1, 0, touchMode).sendToTarget();
                    adapter.select(position);
                    dismiss();

                }

                @Override
                public void onItemAction(View itemView, int position) {
                    TouchModeItem item = adapter.getItem(position);
                    // Each sub-popup is given a listener that calls show on this popup, so this
                    // popup can be reopened from it; passing itemView to its onClick opens it.
                    switch (item.touchMode) {
                        case GESTURE_MODE:
                            // The panel opens from the settings icon of the row. Its click
                            // callback calls show on this popup.
                            new ToggleToolbarPanel(container, rootView, handler, callback, config, stateProvider, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    show();
                                }
                            }).onClick(itemView);
                            break;
                        case TRACKPAD_MODE:
                            new TrackpadSettingsItem(container, rootView, handler, callback, trackpadController, config, stateProvider, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    show();
                                }
                            }).onClick(itemView);
                            break;
                    }
                }
            });
            recycler.setAdapter(adapter);
            recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext()));
        }

        /**
         * Checks the row whose mode matches the published one. A mode with no row leaves the
         * current selection as it is. adapter is set in bindRecycler, which createView runs before
         * onViewAdded subscribes this holder.
         */
        @Override
        public void onValue(@NonNull ToolbarResources.TouchModeResource data) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).touchMode == data.touchMode) {
                    adapter.select(i);
                    break;
                }
            }
        }

        @Override
        public void onClick(View v) {
            log.trace("");
        }

        final TrackpadToolbarItem getOuter() {
            return TrackpadToolbarItem.this;
        }
    }

    /**
     * Checked from whether the scroll bar widget in config is enabled.
     */
    private class ScrollbarToggleHolder extends ToolbarItemHolder {

        private ScrollbarPanel scrollbar;

        @Override
        public Object getValue() {
            return config.getScrollbarView().isEnabled();
        }

        public void scrollTo(int x) {
            this.scrollbar.setRightMargin(x);
        }

        /**
         * Only flips the check on screen and sends message 613; config is not written here.
         */
        @Override
        public void onClick(View v) {
            log.trace("");
            final CheckedTextView textView = (CheckedTextView) v;
            boolean checked = !textView.isChecked();
            textView.setChecked(checked);
            handler.sendEmptyMessage(613);
            dismiss();
        }

        private ScrollbarToggleHolder(View view) {
            super(view);
            boolean checked = (Boolean) getValue();
            ((CheckedTextView) view).setChecked(checked);
        }
    }

    private class ActionButtonHolder extends ToolbarItemHolder {

        public ActionButtonHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {
            log.trace("");
            handler.sendEmptyMessage(611);
        }
    }


    /**
     * Bound to the right-click row, but its check comes from the arrow key widget in config and
     * its click sends message 610.
     */
    private class CheckableHolder extends ToolbarItemHolder {

        public CheckableHolder(View itemView) {
            super(itemView);
            boolean checked = (Boolean) getValue();
            ((CheckedTextView) itemView).setChecked(checked);
        }

        @Override
        public Object getValue() {
            return config.getToggleView().isEnabled();
        }

        @Override
        public void onClick(View v) {
            final CheckedTextView textView = (CheckedTextView) v;
            boolean checked = !textView.isChecked();
            textView.setChecked(checked);
            handler.sendEmptyMessage(610);
            dismiss();
        }
    }

    /**
     * The annotation row: a view-only check box, a status label and a settings button that opens a
     * DualToggleToolbarItem fed by the same mode source.
     */
    private class ModeItemHolder extends ToolbarItemHolder implements ToolbarResources.ValueCallback<ToolbarResources.AnnotationResource> {
        /**
         * Shadows the popup's own container field, which is why the DualToggleToolbarItem below is
         * given TrackpadToolbarItem.this.container.
         */
        private final View container;
        private final CheckedTextView checkBox;
        private final TextView label;
        private final DualToggleToolbarItem clickHandler;

        public ModeItemHolder(View container) {
            this.container = container;
            checkBox = container.findViewById(AppResources.MenuIds.annotation_check);
            label = container.findViewById(AppResources.MenuIds.annotation_status);
            checkBox.setOnClickListener(this);

            clickHandler = new DualToggleToolbarItem(TrackpadToolbarItem.this.container, rootView, handler, callback, config, modeSource, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show();
                }
            });

            ImageView button = container.findViewById(AppResources.MenuIds.annotation_settings);
            button.setOnClickListener(this::handleExtraClick);

            // The row itself only shows a hint; this handler matters only in the state where
            // onValue makes the row clickable.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(view.getContext(), AppResources.StringIds.annotation_hint, Toast.LENGTH_LONG).show();
                }
            });
        }

        private void handleExtraClick(View view) {
            clickHandler.onClick(view);
        }

        /**
         * When IntegerChecks.isTwo holds for viewonlyMode, the row is enabled and clickable (it
         * shows the hint) while the check box and label are disabled; in every other case it is
         * the other way round. Any non-zero mode shows the box checked.
         */
        @Override
        public void onValue(@NonNull ToolbarResources.AnnotationResource data) {
            checkBox.setChecked(IntegerChecks.isNonZero(data.viewonlyMode));
            container.setEnabled(IntegerChecks.isTwo(data.viewonlyMode));
            container.setClickable(IntegerChecks.isTwo(data.viewonlyMode));
            checkBox.setEnabled(!IntegerChecks.isTwo(data.viewonlyMode));
            checkBox.setClickable(!IntegerChecks.isTwo(data.viewonlyMode));
            label.setEnabled(!IntegerChecks.isTwo(data.viewonlyMode));
            label.setClickable(!IntegerChecks.isTwo(data.viewonlyMode));
            // The label is hidden while a request is pending or no mode is known; annMode 1 and 2
            // choose their strings, and any other value hides it.
            if (data.requesting || data.annMode == null) {
                label.setVisibility(View.GONE);
            } else {
                switch (data.annMode) {
                    case 1:
                        label.setText(AppResources.StringIds.annotation_mode_one);
                        label.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        label.setText(AppResources.StringIds.annotation_mode_two);
                        label.setVisibility(View.VISIBLE);
                        break;
                    default:
                        label.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Sends message 618 with the new check state as a Boolean obj, then closes the popup.
         */
        @Override
        public void onClick(View v) {
            CheckedTextView view = (CheckedTextView) v;
            boolean toggled = !view.isChecked();
            view.setChecked(toggled);

            if (toggled) {
                handler.obtainMessage(618, Boolean.TRUE).sendToTarget();
            } else {
                handler.obtainMessage(618, Boolean.FALSE).sendToTarget();
            }
            dismiss();
        }
    }

    /**
     * The remote cursor row. It starts from config and then follows the switch source, which can
     * hold it disabled while a change is requested.
     */
    private class FlagToggleHolder extends ToolbarItemHolder implements ToolbarResources.ValueCallback<ToolbarResources.SwitchResource> {

        public FlagToggleHolder(View itemView) {
            super(itemView);
            boolean checked = (Boolean) getValue();
            ((CheckedTextView) view).setChecked(checked);
        }

        private FlagToggleHolder withState(@Nullable Boolean state) {
            if (state != null) {
                boolean checked = state;
                ((CheckedTextView) view).setChecked(checked);
            }
            return this;
        }

        @Override
        public Object getValue() {
            return config.getFlagValue();
        }

        /**
         * While requesting, a non-null request is shown, written to config and the row is
         * disabled. A request with no value changes nothing, not even enabling. Once not
         * requesting, the row is enabled again, and a non-null response is shown and written to
         * config.
         */
        @Override
        public void onValue(@NonNull ToolbarResources.SwitchResource data) {
            if (data.requesting) {
                if (data.request != null) {
                    view.setVisibility(View.VISIBLE);
                    ((CheckedTextView) view).setChecked(data.request);
                    config.setFlag(data.request);
                    // binding.menu.flagItem is the same view this holder was created with in
                    // createView.
                    binding.menu.flagItem.setEnabled(false);
                }
            } else {
                binding.menu.flagItem.setEnabled(true);
                if (data.response != null) {
                    view.setVisibility(View.VISIBLE);
                    ((CheckedTextView) view).setChecked(data.response);
                    config.setFlag(data.response);
                }

            }
        }

        /**
         * Unlike the other rows, this click leaves the popup open and does not write config; it
         * sends message 219 with the new state as obj. config changes only when onValue receives
         * the source's answer.
         */
        @Override
        public void onClick(View v) {
            log.trace("");
            final CheckedTextView textView = (CheckedTextView) v;
            boolean checked = !textView.isChecked();
            textView.setChecked(checked);
            if (handler != null) {
                handler.obtainMessage(219, checked).sendToTarget();
            }
        }
    }

    /**
     * The file transfer row: sends message 100 and closes the popup.
     */
    private class ButtonHolder extends ToolbarItemHolder {

        public ButtonHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {
            log.trace("");
            if (handler != null) {
                handler.sendEmptyMessage(100);
            }
            dismiss();
        }
    }

}
