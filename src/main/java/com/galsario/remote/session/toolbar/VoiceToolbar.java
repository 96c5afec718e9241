/*
 * Shows a voice panel over a container view and mirrors a VoiceStatus object it observes. attach
 * inflates the panel, anchors it and keeps it hidden. update, which may arrive on any thread, maps
 * each notified domain to icon or status changes and posts the view work to the panel's UI thread.
 * Status 3 starts a timer that refreshes two elapsed-time labels once a second, status 2 stops it
 * and resets the controls, and status 4 hides the panel. attach must run before any update or
 * click, since these use the binding and the handler it sets.
 */
package com.galsario.remote.session.toolbar;

import res.R;
import databinding.VoiceToolbarBinding;
import voice.VoiceStatus;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import com.galsario.remote.utils.ViewUtils;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Voice toolbar panel
 */
public class VoiceToolbar implements Observer {
    private final Logger logger = LoggerFactory.getLogger("ST-Voice");

    private VoiceToolbarBinding binding;

    private ViewGroup container;
    private boolean attached;

    private Handler handler;

    /**
     * These arrays are indexed directly by the states from VoiceStatus: 0 to 2 for the center, 0
     * to 1 for left and right. Any other value throws.
     */
    private final int[] centerIcons = {R.drawable.ic_voice_center_idle, R.drawable.ic_voice_center_waiting, R.drawable.ic_voice_center_active};
    private final int[] leftIcons = {R.drawable.ic_voice_left_off, R.drawable.ic_voice_left_on};
    private final int[] rightIcons = {R.drawable.ic_voice_right_off, R.drawable.ic_voice_right_on};

    private final int[] leftTooltips = {R.string.voice_left_tooltip_off, R.string.voice_left_tooltip_on};
    private final int[] rightTooltips = {R.string.voice_right_tooltip_off, R.string.voice_right_tooltip_on};

    private Timer timer;
    /**
     * Start of the current talk on the SystemClock.uptimeMillis clock, which the timer subtracts
     * from the current uptime.
     */
    private long startTime = 0;

    private static final int BOTTOM_MARGIN_DP = 80;
    private static final int TIMER_PERIOD_MS = 1000;

    /**
     * Negative seconds are clamped to zero. With min set, 125 seconds gives 2:05 and minutes are
     * not capped; otherwise 3725 seconds gives 01:02:05.
     */
    private static String formatTime(long secs, boolean min) {
        secs = secs >= 0 ? secs : 0;

        if (min) {
            int minutes = (int) (secs / 60);
            int seconds = (int) (secs % 60);
            return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
        } else {
            int hrs = (int) (secs / 3600);
            int minutes = (int) ((secs % 3600) / 60);
            int seconds = (int) (secs % 60);
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hrs, minutes, seconds);
        }
    }

    /**
     * Wires the five buttons: three send fixed messages to the handler, and the expand and
     * collapse buttons swap which layout is visible.
     */
    private void bindClicks() {
        binding.btnClose.setOnClickListener(this::onLeftClick);
        binding.btnLeft.setOnClickListener(this::onCenterClick);
        binding.btnRight.setOnClickListener(this::onRightClick);
        binding.btnExpand.setOnClickListener(this::onExpand);
        binding.btnCollapse.setOnClickListener(this::onCollapse);
    }

    private void onLeftClick(View v) {
        handler.sendEmptyMessage(802);
    }

    private void onCenterClick(View v) {
        handler.sendEmptyMessage(800);
    }

    private void onRightClick(View v) {
        handler.sendEmptyMessage(801);
    }

    /**
     * After either call, exactly one of the collapsed and expanded layouts is visible.
     */
    private void onExpand(View v) {
        binding.layoutCollapsed.setVisibility(View.GONE);
        binding.layoutExpanded.setVisibility(View.VISIBLE);
    }

    private void onCollapse(View v) {
        binding.layoutCollapsed.setVisibility(View.VISIBLE);
        binding.layoutExpanded.setVisibility(View.GONE);
    }

    /**
     * Runs on the UI thread after status 3; it shows and enables the controls, then starts the
     * elapsed-time updates.
     */
    private void startTalking() {
        enableControls();
        scheduleTimer(TIMER_PERIOD_MS);
    }

    private void updateLeftIcon(final int state) {
        binding.btnLeft.setImageResource(leftIcons[state]);
        // tooltips are available in API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Resources r = binding.btnLeft.getResources();
            binding.btnLeft.setTooltipText(r.getString(leftTooltips[state]));
        }
    }

    private void updateCenterIcon(final int state) {
        binding.imgCenter.setImageResource(centerIcons[state]);
    }

    private void updateRightIcon(final int state) {
        binding.btnRight.setImageResource(rightIcons[state]);
        // tooltips are available in API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Resources r = binding.btnRight.getResources();
            binding.btnRight.setTooltipText(r.getString(rightTooltips[state]));
        }
    }

    /**
     * update may call this on any thread, so only the field write happens here and all view
     * changes are posted to the root view. startTime is stored before startTalking is posted, so
     * the first timer tick reads it. Other statuses change nothing.
     */
    @androidx.annotation.AnyThread
    private void onStatusChanged(final int status, final long startTime) {
        switch (status) {
            case 4:
                binding.getRoot().post(this::detach);
                break;
            case 3:
                this.startTime = startTime;
                binding.getRoot().post(VoiceToolbar.this::startTalking);
                break;
            case 2:
                binding.getRoot().post(VoiceToolbar.this::disableControls);
                break;
            default:
                break;
        }
    }

    private void postLeftIcon(final int state) {
        binding.getRoot().post(() -> updateLeftIcon(state));
    }

    private void postCenterIcon(final int state) {
        binding.getRoot().post(() -> updateCenterIcon(state));
    }

    private void postRightIcon(final int state) {
        binding.getRoot().post(() -> updateRightIcon(state));
    }

    /**
     * Creates a Timer on first use. The task fires at once and then every periodMs, and because it
     * runs on the timer's thread it posts the label update to the root view. With startTime 60000
     * and uptime 185000, the labels show 2:05 and 00:02:05.
     */
    @UiThread
    private void scheduleTimer(int periodMs) {
        if (timer == null) {
            timer = new Timer();
        }
        timer.scheduleAtFixedRate(new TimerTask() {
            private void updateElapsedTime() {
                final long elapsed = TimeUnit.MILLISECONDS.toSeconds(SystemClock.uptimeMillis() - startTime);
                binding.textTimeLong.setText(formatTime(elapsed, false));
                binding.textTimeShort.setText(formatTime(elapsed, true));
            }

            @Override
            public void run() {
                binding.getRoot().post(this::updateElapsedTime);
            }
        }, 0, periodMs);
    }

    /**
     * A cancelled Timer cannot be reused, so the field is cleared and the next scheduleTimer
     * builds a new one.
     */
    @UiThread
    private void stopTimer() {
        logger.trace("");

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void enableControls() {
        binding.getRoot().setVisibility(View.VISIBLE);
        binding.imgCenter.setImageResource(centerIcons[2]);
        binding.btnRight.setEnabled(true);
        binding.btnLeft.setEnabled(true);
        binding.textTimeLong.setEnabled(true);
    }

    /**
     * Stops the elapsed-time updates first, then shows the panel with all icons at state 0, the
     * side buttons and long time label disabled, and both labels reset to zero.
     */
    private void disableControls() {
        stopTimer();
        binding.getRoot().setVisibility(View.VISIBLE);

        binding.imgCenter.setImageResource(centerIcons[0]);
        binding.btnRight.setImageResource(rightIcons[0]);
        binding.btnLeft.setImageResource(leftIcons[0]);

        binding.btnRight.setEnabled(false);
        binding.btnLeft.setEnabled(false);
        binding.textTimeLong.setEnabled(false);

        binding.textTimeLong.setText(formatTime(0, false));
        binding.textTimeShort.setText(formatTime(0, true));
    }

    /**
     * Only VoiceStatus notifications are handled, and arg must be an Integer domain. Domains 1 to
     * 3 refresh one icon, 4 applies the status, and 0 applies the status and refreshes all three
     * icons.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof VoiceStatus) {
            final VoiceStatus resource = (VoiceStatus) o;
            final int domain = (int) arg;
            switch (domain) {
                case 2:
                    postLeftIcon(resource.getLeftState());
                    break;
                case 3:
                    postRightIcon(resource.getRightState());
                    break;
                case 1:
                    postCenterIcon(resource.getCenterState());
                    break;
                case 4:
                    onStatusChanged(resource.getStatus(), resource.getStartTime());
                    break;
                case 0:
                    onStatusChanged(resource.getStatus(), resource.getStartTime());
                    postRightIcon(resource.getRightState());
                    postCenterIcon(resource.getCenterState());
                    postLeftIcon(resource.getLeftState());

                default:
                    break;
            }
        }
    }

    /**
     * A second call while attached returns at once. The panel is added to the container at full
     * width, aligned to the anchor's bottom with an 80 dp margin, and stays hidden until a status
     * shows it.
     */
    @UiThread
    public void attach(Context ctx, RelativeLayout container, Handler handler, View anchorView) {
        logger.trace("");

        if (this.attached) return;

        this.binding = VoiceToolbarBinding.inflate(LayoutInflater.from(ctx));
        this.container = container;
        this.handler = handler;

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, anchorView.getId());
        layoutParams.bottomMargin = ViewUtils.dpToPixels(ctx, BOTTOM_MARGIN_DP);
        container.addView(binding.getRoot(), layoutParams);

        bindClicks();
        binding.getRoot().setVisibility(View.GONE);
        attached = true;
    }

    /**
     * Stops the timer and hides the panel; the binding check lets this run before attach.
     */
    @UiThread
    public void detach() {
        logger.trace("this:{}", this);
        stopTimer();

        if (this.binding != null) {
            binding.getRoot().setVisibility(View.GONE);
        }
    }
}
