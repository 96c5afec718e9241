/*
 * Shows a frame-rate picker popup in the session toolbar. createView inflates the layout, wires
 * the action button to the supplied listener and builds a FpsListController over every FrameRate.
 * While the view is attached, that controller receives FpsResource updates, converts their fps
 * numbers to FrameRate values and hands an FpsCondition to the adapter, which rebinds rows only
 * when the condition changes. Each row shows either a checkable entry or, for fast rates in
 * certain trial states, a plain label. A tap reports back through the listener chain, which posts
 * a message on the toolbar handler.
 */
package com.galsario.remote.session.toolbar;

import app.resource.AppResources;
import databinding.FpsItemBinding;
import databinding.ToolbarFpsBinding;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.utils.ObjectUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FpsToolbarItem extends ToolbarPopup {

    private FpsListController                                   fpsList;
    private final ToolbarResources.ValueNotifier<ToolbarResources.FpsResource> conditionListener;
    private final View.OnClickListener                          clickListener;

    public FpsToolbarItem(ViewGroup container,
                          View rootView, Handler handler,
                          ToolbarItemListener callback,
                          ToolbarConfig config,
                          ToolbarResources.ValueNotifier<ToolbarResources.FpsResource> conditionListener,
                          View.OnClickListener clickListener) {
        super(container, rootView, handler, callback, config);
        this.conditionListener = conditionListener;
        this.clickListener = clickListener;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    protected View createView() {
        log.trace("");

        final ToolbarFpsBinding binding = ToolbarFpsBinding.inflate(LayoutInflater.from(getContext()));

        binding.actionButton.setOnClickListener(clickListener);

        // The list holds all five rates in declaration order, TURBO first and LOW last, so row
        // positions match enum ordinals.
        fpsList = new FpsListController(binding.fpsList, FrameRate.getAll());

        return binding.getRoot();
    }

    @Override
    protected void onViewAdded() {
        super.onViewAdded();
        // fpsList is set in createView, which attachView calls before onViewAdded.
        conditionListener.addCallback(fpsList);
    }

    @Override
    protected void onViewRemoved() {
        super.onViewRemoved();
        conditionListener.removeCallback(fpsList);
    }

    public class FpsListController extends ToolbarItemHolder implements ToolbarResources.ValueCallback<ToolbarResources.FpsResource> {
        private final FpsAdapter adapter;

        FpsListController(RecyclerView container, @NonNull FrameRate[] items) {
            // No toolbar view is passed to the holder; list rows report taps through the adapter
            // listener instead.
            super(null);

            adapter = new FpsAdapter(items);
            adapter.setListener((trialStatus, pos, fr) -> onFrameRateSelected(trialStatus, pos, fr));
            container.setAdapter(adapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(container.getContext());
            container.setLayoutManager(linearLayoutManager);
        }

        private void onFrameRateSelected(Integer trialStatus, int pos, FrameRate fr) {
            Handler handler = FpsToolbarItem.this.handler;
            if (handler != null) {
                // A non-null trial status means a label row was tapped. Message 237 then carries
                // arg1 1 only when the status is 1, and the rate's string resource id as arg2. A
                // checkbox tap passes null and sends 216 with the fps boxed as the message object,
                // for example 30 for HIGH.
                if(trialStatus != null) {
                    boolean state = (trialStatus == 1);
                    handler.obtainMessage(237, state?1:0, fr.featureId)
                            .sendToTarget();
                } else {
                    handler.obtainMessage(216, fr.fps).sendToTarget();
                }
            }
        }

        @Override
        public void onValue(@NonNull ToolbarResources.FpsResource resource) {
            logger.trace("ToolBarItemFps onChanged:{}", resource);

            // max and limit stay null when their fps is missing or is not one of 8, 15, 30, 60 or
            // 240. request and fps fall back to HIGH, so a reported fps of 45 shows HIGH checked.
            // limit becomes the condition's featMax.
            final FrameRate frMax           = FrameRate.fromFps(resource.max, null);
            final FrameRate frLimit         = FrameRate.fromFps(resource.limit, null);
            final FrameRate frRequest       = FrameRate.fromFps(resource.request, FrameRate.HIGH);
            final FrameRate frSelected      = FrameRate.fromFps(resource.fps, FrameRate.HIGH);
            final FpsCondition fpsCondition = new FpsCondition(resource.requesting, frRequest, frSelected, frMax, frLimit, resource.frameRateTrialStatus);

            adapter.setCondition(fpsCondition);
        }
    }

    /**
     * Snapshot of everything a row needs to bind; value equality lets FpsAdapter skip rebinding
     * when an update repeats the previous state.
     */
    public static class FpsCondition {
        public final boolean requesting;
        public final @Nullable FrameRate request;
        public final @Nullable
        FrameRate fps;
        public final @Nullable
        FrameRate max;
        public final @Nullable
        FrameRate featMax;
        public final int trialStatus;

        public FpsCondition(boolean requesting, @Nullable FrameRate request,
                            @Nullable FrameRate fps,
                            @Nullable FrameRate max,
                            @Nullable FrameRate featMax,
                            int trialStatus) {
            this.requesting = requesting;
            this.request = request;
            this.fps = fps;
            this.max = max;
            this.featMax = featMax;
            this.trialStatus = trialStatus;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FpsCondition condition = (FpsCondition) o;
            // Enum fields are compared by identity, which matches equality because each FrameRate
            // constant is a single instance.
            return requesting == condition.requesting &&
                    request == condition.request &&
                    fps == condition.fps &&
                    max == condition.max &&
                    featMax == condition.featMax &&
                    trialStatus == condition.trialStatus;
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(requesting, request, fps, max, featMax, trialStatus);
        }

        @Override
        public String toString() {
            return "TobFpsCondition{" +
                    "requesting=" + requesting +
                    ", request=" + request +
                    ", fps=" + fps +
                    ", max=" + max +
                    ", featMax=" + featMax +
                    ", trialStatus=" + trialStatus +
                    '}';
        }
    }

    /**
     * Constants run from fastest to slowest, so a smaller ordinal means a higher rate; lowerOf,
     * shouldShowLabel and the activation check in bind rely on this order. featureId holds the
     * string resource shown for the rate.
     */
    public enum FrameRate {
        TURBO(240, AppResources.StringIds.fps_turbo),
        ULTRA(60, AppResources.StringIds.fps_ultra),
        HIGH(30, AppResources.StringIds.fps_high),
        MEDIUM(15, AppResources.StringIds.fps_medium),
        LOW(8, AppResources.StringIds.fps_low),;

        public final int fps;
        public final int featureId;

        FrameRate(int fps, int featureId) {
            this.fps = fps;
            this.featureId = featureId;
        }

        /**
         * Returns def for null or for any value that is not exactly one of the listed rates, so
         * the result is null only when the caller passes a null def.
         */
        @Nullable
        public static FrameRate fromFps(@Nullable Integer fps, FrameRate def) {
            if (fps == null) return def;
            switch (fps) {
                case 8:
                    return LOW;
                case 15:
                    return MEDIUM;
                case 30:
                    return HIGH;
                case 60:
                    return ULTRA;
                case 240:
                    return TURBO;
                default:
                    return def;
            }
        }

        @Nullable
        @SuppressLint("SwitchIntDef")
        public static FrameRate fromCode(int code) {
            // Codes 0 to 3 map to the four slower rates in order, and 10 maps to TURBO; any other
            // code gives null.
            switch (code) {
                case 0:
                    return LOW;
                case 1:
                    return MEDIUM;
                case 2:
                    return HIGH;
                case 3:
                    return ULTRA;
                case 10:
                    return TURBO;
                default: {
                    return null;
                }
            }
        }

        /**
         * Only the three slowest rates, in the order HIGH, MEDIUM, LOW.
         */
        public static FrameRate[] getSupported() {
            return new FrameRate[]{HIGH, MEDIUM, LOW};
        }

        public static FrameRate[] getAll() {
            return FrameRate.values();
        }

        /**
         * Returns the slower of two rates by taking the larger ordinal and ignores a null side.
         * For example, lowerOf(ULTRA, HIGH) gives HIGH, lowerOf(null, LOW) gives LOW, and two
         * nulls give null.
         */
        public static FrameRate lowerOf(FrameRate fr, FrameRate other) {
            if (fr == null) return other;
            if (other == null) return fr;
            return (fr.ordinal() > other.ordinal()) ? fr : other;
        }
    }

    private static class FpsViewHolder extends RecyclerView.ViewHolder {
        private final Logger log = LoggerFactory.getLogger("ST-View");

        public final CheckedTextView checkedText;
        public final TextView label;

        private final FpsSelectListener listener;

        public FpsViewHolder(FpsItemBinding binding, FpsSelectListener listener) {
            super(binding.getRoot());
            this.checkedText = binding.fpsCheck;
            this.label = binding.fpsLabel;

            this.listener = listener;
        }

        /**
         * A label appears only for TURBO or ULTRA, only when that rate is faster than featMax, and
         * only when the trial status is 1 or 4. With featMax HIGH and status 4, ULTRA gets a label
         * while HIGH and slower rates keep checkboxes.
         */
        private boolean shouldShowLabel(@NonNull FrameRate fr, FpsCondition condition) {
            if (condition == null) return false;
            FrameRate featMax = condition.featMax;
            if (featMax == null) return false;
            // only rates faster than featMax get the label
            if (fr.ordinal() >= featMax.ordinal()) return false;
            // Beyond the featMax test, any rate slower than ULTRA is excluded.
            if (fr.ordinal() > FrameRate.ULTRA.ordinal()) {
                return false;
            } else {
                return condition.trialStatus == 1 ||
                        condition.trialStatus == 4;
            }
        }

        private void onFrameRateClick(FpsCondition condition, int position, FrameRate fr, View v) {
            if (listener != null) {
                listener.onSelected(condition.trialStatus, position, fr);
            }
        }

        private void onFrameRateToggle(int position, FrameRate fr, View v) {
            if (listener != null) {
                listener.onSelected(null, position, fr);
            }
        }

        public void bind(@NonNull FrameRate fr, final int position, FpsCondition condition) {
            // Rows are recycled, so the visibility of both views is set on every bind.
            final boolean isLabel = shouldShowLabel(fr, condition);
            checkedText.setVisibility(isLabel ? View.GONE : View.VISIBLE);
            label.setVisibility(isLabel ? View.VISIBLE : View.GONE);

            if (isLabel) {
                label.setText(fr.featureId);
                label.setOnClickListener(v -> onFrameRateClick(condition, position, fr, v));
            } else {
                // Keeps the existing top, right and bottom drawables and replaces only the left
                // one.
                Drawable[] drawables = checkedText.getCompoundDrawables();
                final Drawable infoDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(label.getContext(), AppResources.LayoutIds.ic_fps_check);
                checkedText.setCompoundDrawablesWithIntrinsicBounds(infoDrawable, drawables[1], drawables[2], drawables[3]);
                checkedText.setText(fr.featureId);

                if (condition != null) {
                    // A row is activated when its rate is faster than the slower of max and
                    // featMax. With max ULTRA and featMax HIGH the bound is HIGH, so only the
                    // TURBO and ULTRA rows are activated.
                    FrameRate minFps = FrameRate.lowerOf(condition.max, condition.featMax);
                    if (minFps != null) {
                        boolean isActivated = fr.ordinal() < minFps.ordinal();
                        checkedText.setActivated(isActivated);
                    } else {
                        checkedText.setActivated(false);
                    }

                    // While a change is being requested, rows are disabled and the requested rate
                    // is shown checked instead of the current one.
                    checkedText.setEnabled(!condition.requesting);
                    if (condition.requesting) {
                        checkedText.setChecked(ObjectUtils.equal(fr, condition.request));
                    } else {
                        checkedText.setChecked(ObjectUtils.equal(fr, condition.fps));
                    }
                }
                checkedText.setOnClickListener(v -> onFrameRateToggle(position, fr, v));
            }
        }
    }

    private interface FpsSelectListener {
        void onSelected(Integer trialStatus, int position, FrameRate fr);
    }

    private static class FpsAdapter extends RecyclerView.Adapter<FpsViewHolder> {
        private final Logger    log = LoggerFactory.getLogger("ST-FpsAdapter");
        private final FrameRate[] frameRates;
        private FpsSelectListener listener;
        private @Nullable FpsCondition condition;

        private void setCondition(@Nullable FpsCondition condition) {
            // Compares with FpsCondition equality, so a repeated identical update causes no
            // redraw, while any change rebinds every row.
            if (!ObjectUtils.equal(this.condition, condition)) {
                this.condition = condition;
                notifyDataSetChanged();
            }
        }

        private void setListener(FpsSelectListener listener) {
            this.listener = listener;
        }

        public FrameRate getItem(int position) {
            return frameRates[position];
        }

        /**
         * Linear search that throws when the array is empty or the rate is absent; over all five
         * rates, indexOf(HIGH) is 2.
         */
        public int indexOf(@NonNull FrameRate fr) {
            if (frameRates == null || frameRates.length == 0) {
                throw new IllegalArgumentException("FrameRateRecyclerViewAdapter array should not empty");
            }
            int idx = 0;
            for (FrameRate f : frameRates) {
                if (f.equals(fr)) {
                    break;
                } else {
                    idx++;
                }
            }
            if (frameRates.length == idx) {
                throw new IllegalArgumentException("FrameRateRecyclerViewAdapter out of bounds");
            }
            return idx;
        }

        private FpsAdapter(@NonNull FrameRate[] frameRates) {
            this.frameRates = frameRates;
        }

        @Override
        public void onBindViewHolder(@NonNull FpsViewHolder holder, final int position) {
            holder.bind(getItem(position), position, condition);
        }

        @NonNull
        @Override
        public FpsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FpsItemBinding binding = FpsItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            // Each holder captures the listener present when it is created, so setListener must
            // run before rows are first created; the controller sets it right after building the
            // adapter.
            return new FpsViewHolder(binding, listener);
        }

        @Override
        public int getItemCount() {
            return frameRates.length;
        }
    }

    /**
     * Shows its view only for trial status 1 or 4 and hides it for any other status. It starts
     * hidden, with a remembered status of 0.
     */
    private class ToggleItem extends ToolbarItemHolder implements ToolbarResources.ValueCallback<ToolbarResources.FpsResource> {
        private int currentStatus = 0;

        public ToggleItem(View view) {
            super(view);

            applyState(0);
        }

        private void applyState(int status) {
            int vis = View.GONE;
            switch (status) {
                case 1:
                case 4:
                    vis = View.VISIBLE;
                    break;
                default:
                    break;
            }
            getView().setVisibility(vis);
        }

        @Override
        public void onValue(@NonNull ToolbarResources.FpsResource resource) {
            // Reapplies visibility only when the status changes.
            if (currentStatus != resource.frameRateTrialStatus) {
                currentStatus = resource.frameRateTrialStatus;
                applyState(resource.frameRateTrialStatus);
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Sends 237 with arg1 1 when the remembered status is 1, else 0, and with arg2 0.
            FpsToolbarItem.this.handler.obtainMessage(237, (currentStatus == 1) ? 1 : 0, 0).sendToTarget();
        }
    }

    private class CloseItem extends ToolbarItemHolder {
        public CloseItem(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
            logger.trace("");
            Handler handler = FpsToolbarItem.this.handler;
            if (handler != null) {
                // Sends the bare message 100, then closes the popup.
                handler.sendEmptyMessage(100);
            }
            FpsToolbarItem.this.dismiss();
        }
    }
}
