/*
 * Shows the video quality options in a list inside a toolbar popup and turns a tap on one into a
 * handler message. QualityPanelHolder owns an adapter built from every VideoQuality value and,
 * while the view is added, is registered with the callbacks notifier. Each VideoResource it
 * receives becomes a QualityStatus that the adapter uses to redraw rows. A row click reaches
 * onPositionSelected, which picks the message from the current trial mode and the option.
 * createView must run before onViewAdded, since it creates the holder that gets registered.
 */
package com.galsario.remote.session.toolbar;

import video.VideoQuality;
import res.R;
import databinding.QualityOptionBinding;
import databinding.QualityPanelBinding;
import androidx.appcompat.content.res.AppCompatResources;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.utils.ObjectUtils;

/**
 * The Quality selection panel
 */
public final class QualityPanel extends ToolbarPopup {
    private final View.OnClickListener clickListener;
    private QualityPanelHolder holder;
    private final ToolbarResources.ValueNotifier<ToolbarResources.VideoResource> callbacks;

    public QualityPanel(ViewGroup parent,
                        View anchorView,
                        Handler handler,
                        ToolbarItem.ToolbarItemListener itemListener,
                        ToolbarConfig config,
                        ToolbarResources.ValueNotifier<ToolbarResources.VideoResource> callbacks,
                        View.OnClickListener clickListener) {
        super(parent, anchorView, handler, itemListener, config);
        this.clickListener = clickListener;
        this.callbacks = callbacks;
    }

    /**
     * Snapshot of what the rows show: whether a request is pending, the requested option, the
     * current option and the trial mode. Equality over all four lets the adapter skip redraws when
     * the status is unchanged.
     */
    public static class QualityStatus {
        final public boolean locked;
        @Nullable
        final public VideoQuality lockedOption;
        final public VideoQuality option;
        final public int mode;

        public QualityStatus(final boolean locked, @Nullable final VideoQuality lockedOption, final VideoQuality option, final int mode) {
            this.locked = locked;
            this.lockedOption = lockedOption;
            this.option = option;
            this.mode = mode;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final QualityStatus that = (QualityStatus) o;
            return locked == that.locked &&
                    lockedOption == that.lockedOption &&
                    option == that.option &&
                    mode == that.mode;
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(locked, lockedOption, option, mode);
        }
    }

    private interface OnOptionClickListener {
        void onItemClick(final int position);
    }

    /**
     * The click listener is captured when the holder is created, so the adapter's listener must be
     * set before any row is created.
     */
    private static class QualityOptionHolder extends RecyclerView.ViewHolder {
        public final CheckedTextView text;

        private final OnOptionClickListener listener;

        public QualityOptionHolder(@NonNull final QualityOptionBinding binding, final OnOptionClickListener listener) {
            super(binding.getRoot());
            this.text = binding.textOption;
            this.listener = listener;
        }

        private void notifyClick(final int position, final View v) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }

        /**
         * The option's icon replaces only the left compound drawable and the other three are kept.
         * When a status is present, the enabled and checked states are derived from it.
         */
        public void bind(@NonNull final VideoQuality option, final int position, @Nullable final QualityStatus status) {
            final Drawable[] drawables = this.text.getCompoundDrawables();
            final Drawable drawable = AppCompatResources.getDrawable(this.text.getContext(), option.iconId);

            this.text.setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
            this.text.setText(option.textId);

            if (status != null) {
                final boolean checked;
                // While a request is pending every row is disabled and only the requested option
                // is checked; otherwise rows are enabled and the current option is checked.
                if (status.locked) {
                    this.text.setEnabled(false);
                    checked = ObjectUtils.equals(option, status.lockedOption);
                } else {
                    this.text.setEnabled(true);
                    checked = ObjectUtils.equals(option, status.option);
                }
                this.text.setChecked(checked);
                // In trial modes 1 and 4, options with value 1 or 2 drop the check mark, show the
                // lock icon on the right and are enabled again, even while a request is pending.
                // For example, with mode 4 and locked true, a row with value 2 ends up enabled
                // with the lock icon.
                if (status.mode == 1
                        || status.mode == 4) {
                    if (option.value == 1
                            || option.value == 2) {
                        this.text.setCheckMarkDrawable(null);
                        this.text.setCompoundDrawablesWithIntrinsicBounds(option.iconId, 0, R.drawable.ic_quality_locked, 0);
                        this.text.setEnabled(true);
                    }
                }
            }
            // The lambda keeps the position given at bind time; each status change rebinds every
            // row, which refreshes it.
            this.text.setOnClickListener(v -> QualityOptionHolder.this.notifyClick(position, v));
        }
    }

    private static class QualityOptionAdapter extends RecyclerView.Adapter<QualityOptionHolder> {
        private final VideoQuality[] options;

        @Nullable
        private QualityStatus status;

        private OnOptionClickListener listener;

        private QualityOptionAdapter(@NonNull final VideoQuality[] options) {
            this.options = options;
        }

        /**
         * Redraws all rows only when the new status differs by equals from the stored one, so
         * repeated identical notifications cost nothing.
         */
        @SuppressLint("NotifyDataSetChanged")
        private void setStatus(@Nullable final QualityStatus status) {
            if (!ObjectUtils.equals(this.status, status)) {
                this.status = status;
                notifyDataSetChanged();
            }
        }

        private void setListener(final OnOptionClickListener listener) {
            this.listener = listener;
        }

        public VideoQuality getOption(final int position) {
            return options[position];
        }

        @Override
        public void onBindViewHolder(@NonNull QualityOptionHolder holder, int position) {
            holder.bind(getOption(position), position, status);
        }

        @NonNull
        @Override
        public QualityOptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final QualityOptionBinding qualityOptionBinding = QualityOptionBinding.inflate(
                    LayoutInflater.from(parent.getContext()),
                    parent,
                    false
            );
            return new QualityOptionHolder(qualityOptionBinding, listener);
        }

        @Override
        public int getItemCount() {
            return options.length;
        }
    }

    private class QualityPanelHolder extends ToolbarItemHolder implements ToolbarResources.ValueCallback<ToolbarResources.VideoResource> {
        private final QualityOptionAdapter adapter;

        private int mode = 0;

        QualityPanelHolder(@NonNull RecyclerView recyclerView) {
            adapter = new QualityOptionAdapter(VideoQuality.values());
            // The listener is set before the adapter is attached, so rows created afterwards
            // capture it.
            adapter.setListener(this::onPositionSelected);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }

        /**
         * Outside modes 1 and 4, or for options other than HighSpeed and HighQuality, this sends
         * message 215 with the option's value. Otherwise it sends message 242 with a Boolean that
         * is true only in mode 1; for example, HighQuality in mode 4 sends 242 with false.
         */
        private void onPositionSelected(final int position) {
            logger.trace("position:{}", position);
            final VideoQuality option = adapter.getOption(position);
            if (handler != null) {
                if ((mode != 4 && mode != 1)
                        || ((option != VideoQuality.HighSpeed) && (option != VideoQuality.HighQuality))) {
                    handler.obtainMessage(215, option.value).sendToTarget();
                } else {
                    boolean isExpired = false;
                    if (mode == 1)
                        isExpired = true;
                    handler.obtainMessage(242, isExpired).sendToTarget();
                }
            }
        }

        @Override
        public void onValue(@NonNull ToolbarResources.VideoResource status) {
            logger.trace("status:{}", status);
            if (status == null) {
                return;
            }
            mode = status.videoTrialStatus;
            final VideoQuality lockedOption = status.request != null ? VideoQuality.fromValue(status.request, VideoQuality.Original) : null;
            final VideoQuality option = VideoQuality.fromValue(status.quality, VideoQuality.Original);
            final QualityStatus qualityStatus = new QualityStatus(status.requesting, lockedOption, option, mode);
            adapter.setStatus(qualityStatus);
        }

        /**
         * The holder is built without a view, so its constructor registers no click listener for
         * this hook.
         */
        @Override
        public void onClick(View v) {
        }
    }

    // created from view binding
    @Override
    protected View createView() {
        log.trace("");
        final QualityPanelBinding qualityPanelBinding = QualityPanelBinding.inflate(LayoutInflater.from(getContext()));
        qualityPanelBinding.btnClose.setOnClickListener(clickListener);
        // Kept in a field so the same instance can be added to and removed from the callbacks.
        holder = new QualityPanelHolder(qualityPanelBinding.listQuality);
        return qualityPanelBinding.getRoot();
    }

    @Override
    protected void onViewAdded() {
        super.onViewAdded();
        // From here on, each VideoResource value updates the rows until onViewRemoved removes the
        // holder.
        callbacks.addCallback(holder);
    }

    @Override
    protected void onViewRemoved() {
        super.onViewRemoved();
        callbacks.removeCallback(holder);
    }

    @Override
    public Object getData() {
        return null;
    }
}
