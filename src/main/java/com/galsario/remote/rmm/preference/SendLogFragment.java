/*
 * Uploads the app's log files and shows the returned log id, which the user can copy, and also
 * offers a retry path that composes a support e-mail. onCreate chooses the signed-in identity or a
 * placeholder, opens that identity's preferences to read and save the last log id, and obtains the
 * activity-scoped upload view model. onCreateView inflates the layout and wires the buttons, and
 * onActivityCreated subscribes this fragment to upload results; the click and result handlers rely
 * on fields set in the earlier steps. The ok button starts an upload whose loading, success and
 * error states drive onChanged, while the retry button starts a second view model whose result is
 * a file path attached to the mail.
 */
package com.galsario.remote.rmm.preference;

import app.ui.binding2.ProgressFormBinding;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.fulong.api.LogUploadApi;
import com.galsario.remote.AccountItem;
import com.galsario.remote.Resource;
import com.galsario.remote.SupportMailHelper;
import com.galsario.remote.login.LoginConfig;
import com.galsario.remote.mail.MailResource;
import com.galsario.remote.rmm.AppResources;
import com.galsario.remote.rmm.RmmApp;
import com.galsario.remote.rmm.preference.sendlog.SendLogArgument;
import com.galsario.remote.rmm.preference.sendlog.SendLogResult;
import feedback.SendFormViewModel;
import feedback.SendFormViewModelFactory;
import viewmodel.SendLogViewModel;
import viewmodel.SendLogViewModelFactory;
import com.galsario.remote.utils.log.LogFileInfo;
import com.galsario.remote.utils.log.LogRecorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendLogFragment extends Fragment implements Observer<Resource<SendLogResult>> {
    private final Logger log = LoggerFactory.getLogger("ST-Main");
    public static final String ARGUMENT_KEY_ANONYMOUS_UPLOAD = "ARGUMENT_KEY_ANONYMOUS_UPLOAD";
    private String accountEmail;
    private String deviceName;
    private String accountDetail;
    /**
     * Supplies the default region code that goes into each upload request.
     */
    private RmmPreferences uploadConfig;
    private SendFormViewModel sendViewModel;
    private SendLogViewModel uploadViewModel;
    /**
     * Holds the last successful log id in per-user preferences, so the id is shown again when the
     * screen is reopened.
     */
    private LogIdStore logIdStore;
    private LogRecorder logRecorder;
    /**
     * Set in onCreateView; the observers and click handlers all update views through it, so they
     * depend on that step having run.
     */
    private ProgressFormBinding binding;

    /**
     * Storage for the most recent log id; the same instance is also given to the upload view model
     * factory.
     */
    public interface LogIdStore {
        void save(String id);

        String read();
    }

    /**
     * Keeps the id as a single string entry; read returns an empty string when nothing has been
     * saved, and initViews treats that as nothing to show.
     */
    private class PrefLogIdStore implements LogIdStore {
        private final static String KEY_UPLOAD_LOG_ID = "SP_KEY_UPLOAD_LOG_ID";
        private final SharedPreferences prefs;

        public PrefLogIdStore(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public void save(String id) {
            // apply writes in the background, so save returns before the id reaches disk.
            this.prefs.edit().putString(KEY_UPLOAD_LOG_ID, id).apply();
        }

        @Override
        public String read() {
            return prefs.getString(KEY_UPLOAD_LOG_ID, "");
        }
    }

    /**
     * Reacts to the mail flow started by the retry button. While it is loading, retry is locked
     * and the button row is shown. On success the row is hidden and a support mail is composed
     * with a timestamped subject and a body of app and device details, attaching the file at the
     * path in r.data when that path is non-empty. Any other state just unlocks retry.
     */
    private Observer uploadObserver = new Observer<MailResource<String>>() {
        @Override
        public void onChanged(MailResource<String> r) {
            switch (r.status) {
                case LOADING: {
                    binding.retryButton.setClickable(false);
                    binding.retryButton.setEnabled(false);
                    binding.buttonRow.setVisibility(View.VISIBLE);
                    break;
                }
                case SUCCESS: {
                    binding.retryButton.setClickable(true);
                    binding.retryButton.setEnabled(true);
                    binding.buttonRow.setVisibility(View.GONE);
                    Locale defaultLc = Locale.getDefault();
                    String subject = getString(AppResources.StringRes.mailSubject,
                            new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US).format(new Date()));
                    String body = getString(AppResources.StringRes.mailBody,
                            getString(AppResources.StringRes.appName),
                            "3.7.2.21",//app version name
                            30702210,//app version code
                            Build.MANUFACTURER,
                            Build.MODEL, Build.VERSION.RELEASE,
                            Build.PRODUCT, Build.DEVICE, Build.HARDWARE, defaultLc.getLanguage(), defaultLc.getCountry());
                    SupportMailHelper.sendFeedbackEmail(getActivity(), body, false, subject,
                            TextUtils.isEmpty(r.data) ? null : new File(r.data));
                    break;
                }
                default: {
                    binding.retryButton.setClickable(true);
                    binding.retryButton.setEnabled(true);
                    binding.buttonRow.setVisibility(View.GONE);
                    break;
                }
            }

        }
    };

    /**
     * The view model is scoped to this fragment, so repeated retries reuse one instance;
     * uploadObserver is attached to its result and the app's data directory is then handed to it.
     */
    private void startUpload() {
        sendViewModel = new ViewModelProvider(SendLogFragment.this, new SendFormViewModelFactory())
                .get(SendFormViewModel.class);
        sendViewModel.result.observe(SendLogFragment.this, uploadObserver);
        sendViewModel.setDataDirectory(((RmmApp) requireActivity().getApplicationContext()).getDataDirectory());
    }


    /**
     * When the resource carries a message, it is only logged. Otherwise the result code picks the
     * text: a lookup failure shows a fixed error tag, and result 1 records the attempted log file
     * and shows the result code in hex, for example 255 as 0xff, or clears the text when there is
     * no code. Any other code leaves the text as it was.
     */
    private void showErrorMessage(Resource<SendLogResult> resource) {
        if (resource.message != null) {
            log.error("unexpected error:{}", resource.message);
        } else {
            switch (resource.data.result) {
                case SendLogResult.CODE_LOOKUP_FAILED: {
                    binding.countText.setText(getString(AppResources.StringRes.uploadErrorCode, "glu"));
                    break;
                }
                case 1: {
                    LogFileInfo logFile = resource.data.getLogTask();
                    logRecorder.record(accountEmail, logFile);
                    Integer code = resource.data.getResultCode();
                    if (code != null) {
                        binding.countText.setText(getString(AppResources.StringRes.uploadErrorCode, "0x" + Integer.toHexString(code)));
                    } else {
                        binding.countText.setText("");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Shows a log id saved by an earlier upload, underlines the title so it reads as a link, and
     * wires the buttons; it reads logIdStore and the identity fields, so it needs onCreate to have
     * run first.
     */
    private void initViews() {
        String savedLog = logIdStore.read();
        if (!TextUtils.isEmpty(savedLog)) {
            binding.footerLayout.setVisibility(View.VISIBLE);
            binding.detailText.setText(savedLog);
        }

        TextView tv = binding.titleText;
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        binding.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the request from the identity chosen in onCreate: the e-mail goes to
                // setUsername, the device name to setPassword and the account detail to
                // setAddress, with the region taken from preferences.
                uploadViewModel.sendLog(new SendLogArgument.Builder(LogUploadApi.UploadReason.UPLOAD_RESON_USER)
                        .setLookupVersion("3.7.2.0")
                        .setLogFolder(((RmmApp) requireActivity().getApplicationContext()).getDataDirectory())
                        .setUsername(accountEmail)
                        .setPassword(deviceName)
                        .setAddress(accountDetail)
                        .setRegionCode(uploadConfig.getDefaultRegionCode())
                        .build());
            }
        });

        binding.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpload();
            }
        });

        binding.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLatestLogFile();
            }
        });

        // This button copies the displayed log id to the clipboard as plain text labelled LogId,
        // and any failure is only logged.
        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) requireActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("LogId", binding.detailText.getText());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(requireActivity(), AppResources.StringRes.logIdCopied, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    log.error("copy log id error!", e);
                }
            }
        });
    }

    /**
     * Opens the most recently modified plain file in the data directory with whichever app handles
     * its MIME type. It returns quietly when there is no directory or no files, and shows a toast
     * when no app can open the file.
     */
    private void openLatestLogFile() {
        log.trace("");
        File dataDir = ((RmmApp) requireActivity().getApplicationContext()).getDataDirectory();
        if (dataDir == null) {
            return;
        }
        List<File> files = new ArrayList<>();
        File[] filesArray = dataDir.listFiles();
        if (filesArray != null) {
            for (File item : filesArray) {
                if (!item.isDirectory()) {
                    files.add(item);
                }
            }
        }
        if (files.isEmpty()) {
            return;
        }
        File[] fileArrays = files.toArray(new File[files.size()]);
        // Sorts newest first: a later lastModified time compares as smaller, so index 0 holds the
        // newest file. The long difference is turned into -1, 0 or 1 rather than cast to int,
        // which avoids overflow for large gaps.
        Arrays.sort(fileArrays, new Comparator<File>() {
            @Override
            public int compare(File left, File right) {
                long timeDiff = left.lastModified() - right.lastModified();
                if (timeDiff > 0) {
                    return -1;
                } else if (timeDiff == 0) {
                    return 0;
                } else {
                    return 1;
                }
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public boolean equals(Object obj) {
                return false;
            }
        });
        Intent openIntent = new Intent();
        File openFile = fileArrays[0];
        // For a name with no dot, lastIndexOf gives -1 and the whole name is used as the
        // extension; an extension MimeTypeMap does not know leaves the type null.
        int dot = openFile.getName().lastIndexOf(".");
        String ext = openFile.getName().substring(dot + 1);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        openIntent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getActivity(),
                    getActivity().getApplicationInfo().packageName + ".provider", openFile);
        } else {
            uri = Uri.fromFile(openFile);
        }
        openIntent.setDataAndType(uri, type);
        // Grants the receiving app read access to the content Uri.
        openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(openIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), getString(AppResources.StringRes.noAppForFile), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        log.trace("");
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(AppResources.StringRes.sendLogTitle);
        // Observing with the view lifecycle owner ends the subscription when the view is
        // destroyed, and onChanged then only runs while binding belongs to a live view.
        uploadViewModel.result.observe(getViewLifecycleOwner(), this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        log.trace("");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        RmmApp app = (RmmApp) requireActivity().getApplicationContext();
        uploadConfig = app.getPreferenceManager();

        // Without an arguments bundle, the upload is not anonymous.
        boolean anonymousUpload = false;
        if (getArguments() != null) {
            anonymousUpload = getArguments().getBoolean(ARGUMENT_KEY_ANONYMOUS_UPLOAD);
        }

        AccountItem accountItem = app.getLoginManager().getAccount();
        // For an anonymous upload, without a logged-in account, or with one that has no e-mail (a
        // sign-in with a link's code), a placeholder identity is used, and accountDetail stays null.
        if (anonymousUpload || accountItem == null || accountItem.email == null) {
            accountItem = new AccountItem.Builder().setDeviceName("MVeciveddeviceVM")
                    .setEmail("anonymous@mail.example").setAnonymous(false).build();
            accountEmail = "anonymous@mail.example";
            deviceName = "MVeciveddeviceVM";
        } else {
            accountEmail = accountItem.email;
            deviceName = accountItem.deviceName;
            accountDetail = accountItem.accountDetail;
        }
        // The preferences file name is derived from the account's e-mail, so the placeholder
        // identity and each real account keep separate log ids.
        UserPrefs userPrefs = new UserPrefs(requireActivity(), accountItem);
        logIdStore = new PrefLogIdStore(userPrefs.getPrefs());
        logRecorder = app.getLogger();
        // The view model is scoped to the activity, so its upload state survives this fragment
        // being recreated; it receives the same log id store this fragment reads from.
        uploadViewModel = new ViewModelProvider(getActivity(), new SendLogViewModelFactory(requireActivity(),
                LoginConfig.of(null), app.getLogManager(), accountItem.email, logIdStore)).get(SendLogViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.trace("");
        binding = ProgressFormBinding.inflate(inflater, container, false);
        initViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        log.trace("");
        super.onDestroyView();
    }

    /**
     * Drives the upload screen. Loading shows progress and disables ok. Success saves and shows
     * the returned id and records the uploaded log file. Error re-enables ok and reveals the count
     * text that showErrorMessage fills. A null resource is ignored.
     */
    @Override
    public void onChanged(@Nullable Resource<SendLogResult> r) {
        if (r == null) {
            return;
        }
        switch (r.status) {
            case LOADING: {
                binding.progressBar.setVisibility(View.VISIBLE);
                binding.footerText.setVisibility(View.VISIBLE);
                binding.countText.setVisibility(View.GONE);
                binding.footerLayout.setVisibility(View.GONE);
                binding.okButton.setEnabled(false);
                break;
            }
            case SUCCESS: {
                binding.progressBar.setVisibility(View.GONE);
                binding.footerText.setVisibility(View.GONE);
                binding.countText.setVisibility(View.GONE);
                binding.footerLayout.setVisibility(View.VISIBLE);
                binding.okButton.setEnabled(true);
                // The address returned in the result is what is saved and shown as the log id.
                String logId = r.data.getApiAddress();
                LogFileInfo logFile = r.data.getLogTask();
                logIdStore.save(logId);
                binding.detailText.setText(logId);
                logRecorder.record(accountEmail, logFile);
                break;
            }
            case ERROR: {
                binding.progressBar.setVisibility(View.GONE);
                binding.footerText.setVisibility(View.GONE);
                binding.countText.setVisibility(View.VISIBLE);
                binding.footerLayout.setVisibility(View.GONE);
                binding.okButton.setEnabled(true);
                showErrorMessage(r);
                break;
            }
            default:
                break;
        }
    }
}
