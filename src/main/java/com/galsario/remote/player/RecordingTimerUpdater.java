/*
 * Shows an elapsed recording time as HH:MM:SS in the top-right corner of a RelativeLayout
 * container and refreshes it once per second. show() inflates and attaches the view, then starts a
 * self-rescheduling loop by posting this Runnable to that view. hide() sets the stopped flag,
 * which ends the loop on its next tick and detaches the view. The stopped flag is shared state
 * between the synchronized UI calls and run().
 */
package com.galsario.remote.player;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.galsario.remote.utils.ViewUtils;

import app.ui.binding.RecordingViewBinding;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingTimerUpdater implements Runnable {
    private static final int UPDATE_INTERVAL_MS = 1_000;
    private final Logger logger = LoggerFactory.getLogger("ST-Recording");
    private ViewGroup container;
    private RecordingViewBinding binding;

    private long startTime = 0;
    /**
     * Starts true so the first show() is allowed; a second show() is ignored while a timer is
     * running.
     */
    private boolean stopped = true;

    private void scheduleTick(int delay) {
        binding.getRoot().postDelayed(this, delay);
    }

    @UiThread
    public synchronized void show(Context context, ViewGroup container, @Nullable View.OnClickListener clickListener, long startTime) {
        if (!stopped) {
            logger.warn("RecordingViewUpdater already running, skip");
            return;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.container = container;
        binding = RecordingViewBinding.inflate(inflater, this.container, false);
        if (clickListener != null) binding.recordingTime.setOnClickListener(clickListener);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = ViewUtils.dpToPx(context, 30);
        lp.rightMargin = ViewUtils.dpToPx(context, 16);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.container.addView(binding.getRoot(), lp);

        stopped = false;
        // A start time of 0 means "start counting now", measured on the uptime clock that run()
        // also reads.
        this.startTime = startTime == 0 ? SystemClock.uptimeMillis() : startTime;
        // The first tick runs straight away so the label is filled in without a one-second delay.
        scheduleTick(0);
    }

    @UiThread
    public synchronized void hide() {
        // The callback already posted is not removed; it sees this flag on its next run, returns,
        // and does not reschedule.
        stopped = true;

        if (null != binding) {
            container.removeView(binding.getRoot());
        }
    }

    public void setRootEnabled(boolean state) {
        if (null != binding) {
            try {
                binding.getRoot().setEnabled(state);
            } catch (Exception e) {
                logger.warn("");
            }
        }
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }

        // Whole seconds since the start. For example, 3725 s gives hours 1, min 2, sec 5, so the
        // label shows "01:02:05". Hours are not wrapped, so 100 hours shows "100".
        int diff = (int) ((SystemClock.uptimeMillis() - startTime) / 1000);
        int hours = (diff / 3600);
        int min = (diff / 60) % 60;
        int sec = diff % 60;
        binding.recordingTime.setText(
                new StringBuilder()
                        .append(String.format(Locale.US, "%02d", hours)).append(":")
                        .append(String.format(Locale.US, "%02d", min)).append(":")
                        .append(String.format(Locale.US, "%02d", sec))
        );

        // Reposting after each update keeps the loop going until hide() sets stopped.
        scheduleTick(UPDATE_INTERVAL_MS);
    }
}
