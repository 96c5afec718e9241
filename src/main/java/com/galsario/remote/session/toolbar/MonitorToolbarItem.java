/*
 * Builds the monitor popup: a row of controls for capture rate, video status, next monitor,
 * orientation lock and trial visibility, placed above a RecyclerView of monitors. createView
 * inflates the layout and creates the holders. onViewAdded subscribes them to the capture and
 * status notifiers and to the IntStates observable, and onViewRemoved undoes each subscription, so
 * the view must exist before it is added. updateMonitors rebuilds the shared monitorEntries list
 * through the handler and refreshes the adapter, which reads that same list. User actions become
 * handler messages, and list selections and the orientation lock also dismiss the popup.
 */
package com.galsario.remote.session.toolbar;

import androidx.appcompat.content.res.AppCompatResources;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.bean.MonitorBean.MonitorInfo;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.session.toolbar.FpsToolbarItem.FrameRate;
import com.galsario.remote.session.toolbar.ToolbarItem.ToolbarItemListener;
import com.galsario.remote.session.toolbar.ToolbarResources.FpsResource;
import com.galsario.remote.session.toolbar.ToolbarResources.ValueCallback;
import com.galsario.remote.session.toolbar.ToolbarResources.ValueNotifier;
import com.galsario.remote.session.toolbar.ToolbarResources.VideoResource;
import com.galsario.remote.utils.ViewUtils;

import databinding.MonitorBinding;
import databinding.MonitorEntryBinding;
import res.R;
import video.VideoQuality;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MonitorToolbarItem extends ToolbarPopup {
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    /**
     * Map of toolbar items supplied by the caller; CaptureHolder adds its FpsToolbarItem to it
     * under that class's simple name.
     */
    private final HashMap<String, ToolbarItem> monitorHolders;

    /**
     * Backing list of the monitor adapter. The adapter keeps this same reference, and the list is
     * only rebuilt inside the runnable posted by updateMonitors, followed by notifyDataSetChanged.
     */
    private final List<MonitorEntry> monitorEntries = new ArrayList<>();

    private final ValueNotifier<FpsResource> captureSource;
    private final ValueNotifier<VideoResource> statusSource;
    /**
     * Set to true by updateMonitors when any reported monitor is current; VisibilityHolder reads
     * it at the moment it recomputes visibility.
     */
    private boolean hasActiveMonitor;

    public MonitorToolbarItem(ViewGroup container, View rootView, Handler handler, ToolbarItemListener callback, HashMap<String, ToolbarItem> toolbarHolders, ToolbarConfig config, ToolbarModel.IntStates monitorSwitchSource, ValueNotifier<FpsResource> captureSource, ValueNotifier<VideoResource> statusSource) {
        super(container, rootView, handler, callback, config);
        this.monitorHolders = toolbarHolders;
        this.captureSource = captureSource;
        this.statusSource = statusSource;
        this.monitorSwitchSource = monitorSwitchSource;
    }

    private final ToolbarModel.IntStates monitorSwitchSource;

    /**
     * Listens on the IntStates observable; arg is the index of the state that changed, and the new
     * state is read back from monitorSwitchSource.
     */
    private final Observer monitorObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            // Null arguments are ignored, and indices other than 0 to 4 fall through the switch
            // with no effect.
            if (arg != null) {
                // The observer is registered only in onViewAdded, after createView has set
                // binding, so the control views exist here.
                int viewId = (int) arg;
                int state = monitorSwitchSource.get(viewId);
                // the notified index selects the control whose state changed
                switch (viewId) {
                    case 0:
                        ToolbarStateUtils.applyState(binding.controls.capture, state);
                        break;
                    case 1:
                        ToolbarStateUtils.applyState(binding.controls.lockOrientation, state);
                        break;
                    case 2:
                        ToolbarStateUtils.applyState(binding.controls.monitorSwitch, state);
                        // Index 2 applies the same state to the monitor list as well as to its
                        // switch.
                        ToolbarStateUtils.applyState(binding.monitorList, state);
                        break;
                    case 3:
                        ToolbarStateUtils.applyState(binding.controls.nextMonitor, state);
                        break;
                    case 4:
                        ToolbarStateUtils.applyState(binding.controls.status, state);
                        break;
                }
            }
        }
    };

    void updateMonitors(List<MonitorInfo> monitors) {
        // The rebuild runs on the handler's looper, so the list change and the adapter
        // notification happen together in one queued step.
        handler.post(new Runnable() {
            @Override
            public void run() {
                monitorEntries.clear();
                // A null or empty list yields a single placeholder entry, flagged as the
                // next-monitor row with no MonitorInfo. The list therefore still shows one row,
                // and clicking it requests the next monitor.
                if (monitors != null && monitors.size() > 0) {
                    for (MonitorInfo monitor : monitors) {
                        monitorEntries.add(new MonitorEntry(false, monitor));
                        if (monitor.isCurrent()) {
                            hasActiveMonitor = true;
                        }
                    }
                } else {
                    monitorEntries.add(new MonitorEntry(true, null));
                }
                // updateMonitors may run before createView; the entries are kept, and the adapter
                // created later reads them.
                if (binding != null) {
                    binding.monitorList.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public Object getData() {
        return null;
    }

    private MonitorBinding binding;

    @Override
    protected View createView() {
        Context context = getContext();
        binding = MonitorBinding.inflate(LayoutInflater.from(context), null, false);
        captureHolder = new CaptureHolder(binding.controls.capture);
        statusHolder = new StatusHolder(binding.controls.status);
        nextMonitorHolder = new NextMonitorHolder(binding.controls.nextMonitor);
        visibilityHolder = new VisibilityHolder(binding.visibility);
        monitorListHolder = new MonitorListHolder(context, binding.monitorList);

        // The orientation lock row is hidden when it contains no checked view. Otherwise a
        // LockOrientationHolder is created for it, without keeping a reference here.
        if (ViewUtils.findCheckedView(binding.controls.lockOrientation) == null) {
            binding.controls.lockOrientation.setVisibility(View.GONE);
        } else {
            new LockOrientationHolder(binding.controls.lockOrientation);
        }

        return binding.getRoot();
    }

    @Override
    protected void onViewAdded() {
        super.onViewAdded();
        // Each registration below is matched by a removal in onViewRemoved. Registering before
        // createView would pass null holders to the notifiers.
        monitorSwitchSource.getObservable().addObserver(monitorObserver);
        captureSource.addCallback(captureHolder);
        statusSource.addCallback(statusHolder);
        statusSource.addCallback(visibilityHolder);
    }

    @Override
    protected void onViewRemoved() {
        super.onViewRemoved();
        monitorSwitchSource.getObservable().deleteObserver(monitorObserver);
        captureSource.removeCallback(captureHolder);
        statusSource.removeCallback(statusHolder);
        statusSource.removeCallback(visibilityHolder);
    }

    private MonitorListHolder monitorListHolder;

    private NextMonitorHolder nextMonitorHolder;

    private StatusHolder statusHolder;

    private CaptureHolder captureHolder;

    private VisibilityHolder visibilityHolder;

    /**
     * One row of the monitor list: either a real monitor, or the next-monitor placeholder, which
     * has a null monitor.
     */
    private static class MonitorEntry {
        private final boolean isNextMonitor;
        private final MonitorInfo monitor;

        private MonitorEntry(boolean isNextMonitor, MonitorInfo monitor) {
            this.isNextMonitor = isNextMonitor;
            this.monitor = monitor;
        }
    }

    public class StatusHolder extends ToolbarItemHolder implements ValueCallback<VideoResource> {
        private final QualityPanel panel;
        private final TextView title;

        public StatusHolder(View view) {
            super(view);
            title = view.findViewById(R.id.status_title);
            // The quality panel shares this popup's container, handler, config and status source;
            // its group click listener calls show().
            panel = new QualityPanel(container, rootView, handler, callback, config, statusSource, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show();
                }
            });
        }

        @Override
        public void onValue(@NonNull VideoResource videoResource) {
            logger.trace("status:{}", videoResource);
            // Returns early on null, which leaves the previous title in place.
            if (videoResource == null) {
                return;
            }
            // Quality values that match nothing are labelled as VideoQuality.Original.
            VideoQuality videoQuality = VideoQuality.fromValue(videoResource.quality, VideoQuality.Original);
            title.setText(videoQuality.labelId);

        }

        @Override
        public void onClick(View v) {
            logger.trace("");
            panel.onClick(v);
        }
    }

    private class CaptureHolder extends ToolbarItemHolder implements ValueCallback<FpsResource> {
        private final TextView title;
        private final FpsToolbarItem item;

        public CaptureHolder(View view) {
            super(view);
            title = view.findViewById(R.id.capture_title);
            item = new FpsToolbarItem(container, rootView, handler, callback, config, captureSource, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show();
                }
            });
            // Each createView call replaces this map entry with the newly built FpsToolbarItem.
            monitorHolders.put(FpsToolbarItem.class.getSimpleName(), item);
        }

        @Override
        public void onValue(@NonNull FpsResource fpsResource) {
            // Frame rates that match nothing are shown as FrameRate.HIGH.
            final FrameRate fps = FrameRate.fromFps(fpsResource.fps, FrameRate.HIGH);
            title.setText(fps.featureId);
        }

        @Override
        public void onClick(View v) {
            logger.trace("");
            item.onClick(v);
        }
    }

    private class VisibilityHolder extends ToolbarItemHolder implements ValueCallback<VideoResource> {

        /**
         * The last trial status seen. It starts at 0, so the view starts hidden.
         */
        private int state = 0;

        public VisibilityHolder(View view) {
            super(view);
            applyVisibility(state);
        }

        private void applyVisibility(int state) {
            int vis;
            // The view is visible only when no monitor is current and the trial status is 1 or 4.
            // Example: status 4 with hasActiveMonitor false gives VISIBLE, while the same status
            // after a current monitor was reported gives GONE.
            if (!hasActiveMonitor
                    && (state == 1 || state == 4)) {
                vis = View.VISIBLE;
            } else {
                vis = View.GONE;
            }
            getView().setVisibility(vis);
        }

        @Override
        public void onValue(@NonNull VideoResource videoResource) {
            // Visibility is recomputed only when the trial status changes, so a change to
            // hasActiveMonitor on its own does not update it.
            if (state != videoResource.monitorTrialStatus) {
                applyVisibility(state = videoResource.monitorTrialStatus);
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Message 238 carries a Boolean object that is true only when the trial status is 1.
            boolean trialing = state == 1;
            handler.obtainMessage(238, trialing).sendToTarget();
        }
    }

    private class NextMonitorHolder extends ToolbarItemHolder {
        private final TextView title;

        public NextMonitorHolder(View view) {
            super(view);

            title = view.findViewById(R.id.next_monitor_title);
        }

        @Override
        public void onClick(View v) {
            logger.trace("");
            // The handler is read once into a local, and nothing is sent when it is null.
            final Handler h = handler;
            if (h != null) {
                h.obtainMessage(214).sendToTarget();
            }
        }
    }

    private class LockOrientationHolder extends ToolbarItemHolder {

        public LockOrientationHolder(View view) {
            super(view);
            // The initial checked state comes from the config, not from any saved state.
            setLocked((boolean) getValue());
        }

        @Override
        public Object getValue() {
            return config.isOrientationLocked();
        }

        @Override
        public void onRestoreState(Bundle savedInstanceState) {
            super.onRestoreState(savedInstanceState);
            if (savedInstanceState != null) {
                // A restored bundle overrides the checked state with the value stored under
                // "LockOrientation".
                setLocked(savedInstanceState.getBoolean("LockOrientation"));
            }
        }

        @Override
        public void onSaveState(Bundle outState) {
            super.onSaveState(outState);
            if (outState != null) {
                // Saves the config's lock value, not the checkbox's current state.
                outState.putBoolean("LockOrientation", (boolean) getValue());
            }
        }

        void setLocked(boolean locked) {
            if (view != null) {
                ((CheckedTextView) view).setChecked(locked);
            }
        }

        @Override
        public void onClick(View v) {
            logger.trace("");
            boolean checked = !((CheckedTextView) v).isChecked();
            setLocked(checked);

            // Posts 620 with the new lock state as a Boolean object, then the empty message 904
            // when locking or 905 when unlocking. Both go to the same handler queue, in this
            // order, before the popup is dismissed.
            handler.obtainMessage(620, checked).sendToTarget();
            handler.sendEmptyMessage(checked ? 904 : 905);

            dismiss();
        }
    }

    /**
     * Connects the RecyclerView to the shared monitorEntries list and turns row clicks into
     * monitor-switch messages.
     */
    private class MonitorListHolder extends ToolbarItemHolder {

        private RecyclerView list;

        /**
         * Calls the no-argument holder constructor, so no view is passed to the superclass.
         */
        public MonitorListHolder(Context context, RecyclerView list) {
            this.list = list;
            list.setLayoutManager(new LinearLayoutManager(context));
            MonitorAdapter adapter = new MonitorAdapter(monitorEntries);
            // The listener is set before setAdapter because each view holder copies it when it is
            // created.
            adapter.setListener((entry) -> onMonitorSelected(entry));
            this.list.setAdapter(adapter);
        }

        private void onMonitorSelected(MonitorEntry entry) {
            // The placeholder row posts 104 with VIDEO_SWITCH_MONITOR_NEXT as its object, then
            // dismisses the popup.
            if (entry.isNextMonitor) {
                handler.obtainMessage(104, BaseSession.VideoSwitchDirection.VIDEO_SWITCH_MONITOR_NEXT).sendToTarget();
                dismiss();
                return;
            }

            if (entry.monitor != null) {
                // Only an inactive monitor triggers message 106, with its index boxed as an
                // Integer; choosing the already active one only logs a warning.
                if (!entry.monitor.isActive()) {
                    final Handler h = handler;
                    if (h != null) {
                        h.obtainMessage(106, entry.monitor.index.intValue()).sendToTarget();
                    }
                } else {
                    logger.warn("OnSwitchMonitor, {} already activated", entry.monitor.index);
                }
            } else {
                logger.trace("skip, already active");
            }

            // Every non-placeholder selection closes the popup, whether or not a message was sent.
            dismiss();
        }
    }

    private static class MonitorEntryViewHolder extends RecyclerView.ViewHolder {

        public CheckedTextView checkedText;

        private OnEntryClickListener listener;

        public MonitorEntryViewHolder(MonitorEntryBinding binding, OnEntryClickListener listener) {
            super(binding.getRoot());
            this.checkedText = binding.checkedText;
            this.listener = listener;
        }

        /**
         * The click listener is replaced on each bind, so a recycled row dispatches the entry it
         * currently shows.
         */
        private void bindClick(View v, MonitorEntry entry) {
            v.setOnClickListener((view) -> {
                dispatchClick(entry, view);
            });
        }

        /**
         * Main takes precedence over current, so a monitor that is both gets the main icon; the
         * placeholder gets the generic icon.
         */
        private int iconResId(MonitorEntry entry) {
            if (entry.isNextMonitor) {
                return R.drawable.ic_monitor;
            } else if (entry.monitor.isMain()) {
                return R.drawable.ic_monitor_main;
            } else if (entry.monitor.isCurrent()) {
                return R.drawable.ic_monitor_current;
            } else {
                return R.drawable.ic_monitor;
            }
        }

        /**
         * Uses the same precedence as the icon; only an ordinary monitor shows its own title.
         */
        private String titleText(MonitorEntry entry, View v) {
            if (entry.isNextMonitor) {
                return v.getResources().getString(R.string.monitor_next);
            } else if (entry.monitor.isMain()) {
                return v.getResources().getString(R.string.monitor_main);
            } else if (entry.monitor.isCurrent()) {
                return v.getResources().getString(R.string.monitor_current);
            } else {
                return entry.monitor.title;
            }
        }

        private void dispatchClick(MonitorEntry entry, View v) {
            if (listener != null) {
                listener.onEntryClick(entry);
            }
        }

        public void bind(@NonNull MonitorEntry entry) {
            final int iconResId = iconResId(entry);
            final String title = titleText(entry, checkedText);
            // Keeps the existing top, right and bottom compound drawables and replaces only the
            // left one.
            final Drawable[] drawables = checkedText.getCompoundDrawables();
            Drawable icon = AppCompatResources.getDrawable(checkedText.getContext(), iconResId);
            checkedText.setCompoundDrawablesWithIntrinsicBounds(icon, drawables[1], drawables[2], drawables[3]);
            checkedText.setText(title);

            // The placeholder row is always checked; monitor rows show isActive, not isCurrent.
            if (entry.isNextMonitor) {
                checkedText.setChecked(true);
            } else {
                checkedText.setChecked(entry.monitor.isActive());
            }
            bindClick(checkedText, entry);
        }
    }

    /**
     * Works over the list it is given, held by reference, so changes to monitorEntries appear
     * after notifyDataSetChanged.
     */
    private static class MonitorAdapter extends RecyclerView.Adapter<MonitorEntryViewHolder> {

        @NonNull
        private final List<MonitorEntry> entries;
        private OnEntryClickListener listener;

        private MonitorAdapter(@NonNull List<MonitorEntry> entries) {
            this.entries = entries;
        }

        private MonitorEntry entryAt(int position) {
            return entries.get(position);
        }

        private void setListener(OnEntryClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(@NonNull MonitorEntryViewHolder holder, int position) {
            holder.bind(entryAt(position));
        }

        @NonNull
        @Override
        public MonitorEntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MonitorEntryBinding binding = MonitorEntryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            // Each new view holder captures the adapter's listener at this moment, so a later
            // setListener call does not reach existing holders.
            return new MonitorEntryViewHolder(binding, listener);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }

    /**
     * Passes a clicked row's entry from the view holder to MonitorListHolder.
     */
    private interface OnEntryClickListener {
        void onEntryClick(MonitorEntry entry);
    }
}
