/*
 * Displays live streaming statistics as a list of label and value rows and keeps it updated from a
 * session's benchmark detector. The session arrives through attachSession, and the fragment is
 * registered as a Detector.Listener only while resumed: onResume adds it and onPause removes it.
 * Each onBenchmark call turns a BenchmarkBean and several session lookups into a
 * PerformanceStatus. updateStatus then writes its fields into the ordered statusValues map on the
 * UI thread and hands a fresh entry array to the RecyclerView adapter. onCreateView seeds every
 * row with "--" before the first sample, and a configuration change rebuilds the content inside
 * the same root FrameLayout.
 */
package com.galsario.remote.player.fragment;

import app.ui.binding.PerformanceStatusBinding;
import app.ui.binding.PerformanceStatusRowBinding;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.AppResources;

import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.detector.Detector;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.toolbar.PerformanceStatus;
import com.galsario.remote.session.toolbar.PerformanceStatusBuilder;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerformanceStatusFragment extends Fragment implements Detector.Listener {
    public static final String FRAGMENT_TAG = "PerformanceStatusFragment";
    private final static Logger LOG = LoggerFactory.getLogger("ST-Main");


    /**
     * Only the benchmarker index travels through the arguments; the session itself is passed
     * separately through attachSession.
     */
    public static class PerformanceStatusArgs implements Serializable {

        private final int benchmarkerIndex;

        public PerformanceStatusArgs(int benchmarkerIndex) {
            this.benchmarkerIndex = benchmarkerIndex;
        }

        public static PerformanceStatusArgs fromBundle(@NonNull Bundle args) {
            return (PerformanceStatusArgs) args.getSerializable(PerformanceStatusArgs.class.getCanonicalName());
        }

        public void writeToBundle(@NonNull Bundle outBundle) {
            outBundle.putSerializable(PerformanceStatusArgs.class.getCanonicalName(), this);
        }
    }

    /**
     * Maps the numeric codec id to a display name: 0 gives H264, 1 gives H265, and any other value
     * gives Unknown.
     */
    public static class VideoCodecNames {
        public static String codecName(final int codec) {
            switch (codec) {
                case 0:
                    return "H264";
                case 1:
                    return "H265";
                default:
                    return "Unknown";
            }
        }
    }

    public static class NetworkTypeLabels {
        /**
         * A null type, or any id other than 0, 1 or 2, is shown as "--"; the three known ids
         * resolve to localized strings.
         */
        public static String connectionTypeLabel(Integer networkType, @NonNull Resources resources) {
            if (networkType == null) {
                return "--";
            }
            switch (networkType) {
                case 0:
                    return resources.getString(AppResources.StringIds.connectionTypeLan);
                case 1:
                    return resources.getString(AppResources.StringIds.connectionTypeWan);
                case 2:
                    return resources.getString(AppResources.StringIds.connectionTypeRelay);
                default:
                    return "--";
            }
        }
    }

    /**
     * Keyed by the label's string resource id, with the formatted value as the value.
     * LinkedHashMap keeps first-insertion order, and putting an existing key again does not move
     * it, so rows keep the order set by the first updateStatus call.
     */
    private final LinkedHashMap<Integer, String> statusValues = new LinkedHashMap<>();
    private PerformanceStatusAdapter adapter;
    /**
     * Kept across createContentView calls so a configuration change can swap its children while
     * the fragment keeps the same root view.
     */
    private FrameLayout rootView;
    private int benchmarkerIndex;
    private SessionDesktop session;

    public static Fragment newInstance(@NonNull PerformanceStatusArgs args) {
        Fragment fragment = new PerformanceStatusFragment();
        Bundle bundle = new Bundle();
        args.writeToBundle(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Removes this fragment through the activity's fragment manager; any exception, such as
     * getActivity() returning null or a commit after state was saved, is logged at trace level and
     * swallowed.
     */
    private void dismiss() {
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            LOG.trace("dismiss exception:\n", e);
        }
    }

    @UiThread
    private View createContentView(final LayoutInflater inflater, @Nullable final ViewGroup container) {
        // The first call creates the container; later calls from onConfigurationChanged clear the
        // old content so only one inflated layout is ever inside it.
        if (rootView == null) {
            rootView = new FrameLayout(getContext());
        } else {
            rootView.removeAllViews();
        }

        PerformanceStatusBinding binding = PerformanceStatusBinding.inflate(inflater, container, false);

        // A new adapter is built from the current map, so a rebuilt view shows the latest values
        // at once.
        adapter = new PerformanceStatusAdapter(statusValues.entrySet().toArray());
        binding.statusList.setAdapter(adapter);
        binding.statusList.setLayoutManager(new LinearLayoutManager(getActivity()));

        binding.closeButton.setOnClickListener(this::onCloseClicked);

        rootView.addView(binding.getRoot());
        // Clickable and focusable so touches on the panel are consumed instead of reaching views
        // behind it.
        rootView.setClickable(true);
        rootView.setFocusable(true);

        return rootView;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void updateStatusOnUi(final PerformanceStatus performanceStatus) {
        updateStatus(performanceStatus);
    }

    @UiThread
    private void updateStatus(@Nullable final PerformanceStatus performanceStatus) {
        // With a null status every row gets "--"; otherwise each getter's value is stored as is,
        // with units appended only for the two bitrates and the ping.
        statusValues.put(AppResources.StringIds.fpsLabel, performanceStatus != null ? performanceStatus.getFps() : "--");
        statusValues.put(AppResources.StringIds.videoBitrateLabel, performanceStatus != null ? performanceStatus.getVideoBitrate() + " Kbps" : "--");
        statusValues.put(AppResources.StringIds.audioBitrateLabel, performanceStatus != null ? performanceStatus.getAudioBitrate() + " Kbps" : "--");
        // Ping also falls back to "--" when the status has no ping, which onBenchmark produces for
        // a raw ping of -1; a ping of 42 becomes "42 ms".
        statusValues.put(AppResources.StringIds.pingLabel, performanceStatus != null && performanceStatus.getPing() != null ? performanceStatus.getPing() + " ms" : "--");
        statusValues.put(AppResources.StringIds.codecLabel, performanceStatus != null ? performanceStatus.getCodec() : "--");
        statusValues.put(AppResources.StringIds.resolutionLabel, performanceStatus != null ? performanceStatus.getResolution() : "--");
        statusValues.put(AppResources.StringIds.playerFpsLabel, performanceStatus != null ? performanceStatus.getPlayerFps() : "--");
        statusValues.put(AppResources.StringIds.connectionTypeLabel, performanceStatus != null ? performanceStatus.getConnectionType() : "--");
        statusValues.put(AppResources.StringIds.srsSettingLabel, performanceStatus != null ? performanceStatus.getSrsSetting() : "--");
        statusValues.put(AppResources.StringIds.displayLabel, performanceStatus != null ? performanceStatus.getDisplay() : "--");
        statusValues.put(AppResources.StringIds.bitrateLimitLabel, performanceStatus != null ? performanceStatus.getBitrateLimit() : "--");
        statusValues.put(AppResources.StringIds.networkTypeLabel, performanceStatus != null ? performanceStatus.getNetworkType() : "--");
        statusValues.put(AppResources.StringIds.srsCodecLabel, performanceStatus != null ? performanceStatus.getSrsCodec() : "--");

        // On the first call, from onCreateView, the adapter does not exist yet; createContentView
        // then builds it from the seeded map.
        if (adapter != null) {
            adapter.setItems(statusValues.entrySet().toArray());
        }
    }

    /**
     * Stores the session and index for later callbacks; if the fragment is not resumed,
     * registration is left to onResume, which uses the stored session.
     */
    @UiThread
    public void attachSession(SessionDesktop session, int benchmarkerIndex) {
        this.session = session;
        this.benchmarkerIndex = benchmarkerIndex;

        if (isResumed()) {
            session.benchmarkDetector.addListener(PerformanceStatusFragment.this);
        } else {
            LOG.warn("PerformanceStatusFragment already paused, no need to register benchmarker client");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Detector.Listener callback; this fragment does nothing on it.
     */
    @Override
    public void onStopped() {
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (args != null) {
            // The index from the arguments is used until attachSession overwrites it.
            PerformanceStatusArgs builder = PerformanceStatusArgs.fromBundle(args);
            benchmarkerIndex = builder.benchmarkerIndex;
        }

        // Seeds all thirteen rows with "--" so the list has its full size and order before any
        // benchmark arrives.
        updateStatus(null);
        return createContentView(inflater, container);
    }

    @Override
    public void onBenchmark(BenchmarkBean benchmarkBean) {
        // Callbacks are dropped until a session is attached, when getActivity() is null, or when the bean is
        // null.
        if (session == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (benchmarkBean == null) {
            return;
        }

        // The session's codec string is parsed as the integer id, so "1" shows H265, and null is
        // treated as 0, which shows H264.
        final String videoCodec = session.getVideoCodec(benchmarkerIndex);
        // Video and audio bitrates are the raw values shifted right by 7, an integer division by
        // 128 for non-negative values, so 256000 becomes 2000 before updateStatus appends Kbps.
        // The network type label comes from the session's getSrsSetting for this index, passed
        // through NetworkTypeLabels.
        PerformanceStatus performanceStatus = new PerformanceStatusBuilder.Builder()
                .setFps(String.valueOf(benchmarkBean.fps.value))
                .setVideoBitrate(String.valueOf(benchmarkBean.bps.value >> 7))
                // a ping of -1 is shown as no value
                .setPing(benchmarkBean.ping.value == -1 ? null : String.valueOf(benchmarkBean.ping.value))
                .setSrsCodec(session.getSrsCodec())
                .setSrsProfile(session.getSrsProfile())
                .setVideoSourceType(session.getVideoSourceType(benchmarkerIndex))
                .setCodec(VideoCodecNames.codecName(videoCodec == null ? 0 : Integer.parseInt(videoCodec)))
                .setNetworkType(NetworkTypeLabels.connectionTypeLabel(session.getSrsSetting(benchmarkerIndex), getResources()))
                .setVideoCodec(videoCodec)
                .setVideoResolution(session.getVideoResolution(benchmarkerIndex))
                .setAudioBitrate(String.valueOf(benchmarkBean.audioBps.value >> 7))
                .setConnectionType(session.serverInfoBean.sessionConnType().label)
                .setColorFormat("YUV 420")
                .build();
        // Detector callbacks may arrive on any thread: on the main thread the update runs at once;
        // otherwise it is posted to the activity's UI thread, because the map and adapter are only
        // touched there.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            updateStatus(performanceStatus);
        } else {
            getActivity().runOnUiThread(() -> updateStatusOnUi(performanceStatus));
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the content into the existing root view; the return value is not needed because
        // rootView is already the fragment's view.
        createContentView(getLayoutInflater(), null);
    }

    /**
     * Binds one map entry: the key is a string resource id, so setText(int) resolves it to the
     * label text, and the value is the formatted string.
     */
    private static class PerformanceStatusViewHolder extends RecyclerView.ViewHolder {

        public final TextView keyView;
        public final TextView valueView;

        public PerformanceStatusViewHolder(PerformanceStatusRowBinding binding) {
            super(binding.getRoot());

            keyView = binding.keyText;
            valueView = binding.valueText;
        }

        public void bind(@NonNull Map.Entry<Integer, String> entry) {
            keyView.setText(entry.getKey());
            valueView.setText(entry.getValue());
        }
    }

    private static class PerformanceStatusAdapter extends RecyclerView.Adapter<PerformanceStatusViewHolder> {

        /**
         * Replaces the whole array and redraws every row; callers pass
         * statusValues.entrySet().toArray(), so each element is a Map.Entry<Integer, String>.
         */
        @UiThread
        private void setItems(@NonNull Object[] items) {
            this.items = items;
            notifyDataSetChanged();
        }

        private Object[] items;

        /**
         * Unchecked cast, valid as long as items only ever holds entries taken from statusValues.
         */
        public Map.Entry<Integer, String> getItem(int position) {
            return (Map.Entry<Integer, String>) items[position];
        }

        @Override
        public void onBindViewHolder(@NonNull PerformanceStatusViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        @Override
        @NonNull
        public PerformanceStatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            PerformanceStatusRowBinding binding = PerformanceStatusRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new PerformanceStatusViewHolder(binding);
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        private PerformanceStatusAdapter(@NonNull Object[] items) {
            this.items = items;
        }
    }

    /**
     * Unregisters while paused so no benchmark work or UI posting happens for a hidden fragment;
     * onResume registers it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (session != null) {
            session.benchmarkDetector.removeListener(PerformanceStatusFragment.this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (session != null) {
            session.benchmarkDetector.addListener(PerformanceStatusFragment.this);
        }
    }
}
