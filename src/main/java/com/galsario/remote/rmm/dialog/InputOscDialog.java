/*
 * Shows a frameless dialog that collects a user entry, a second text entry and an optional domain
 * for a server session, then passes them to a SessionListener. newInstance stores an OscDialogArgs
 * in the fragment's arguments. onCreateView inflates the form and calls bindDialog, which wires
 * the listeners and then calls populateFields. populateFields reads the arguments back, prefills
 * the fields from the ServerBean and adjusts title, footer, focus and the remember box to the
 * mode. Confirming builds a SessionInfo in onConfirm, while the other button calls onConnected,
 * and both close the dialog; whether the domain section starts expanded is kept in preferences
 * between dialogs.
 */
package com.galsario.remote.rmm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.binding2.FormBinding;
import app.ui.binding2.LinearRecyclerBinding;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.rmm.AppResources;
import com.galsario.remote.rmm.RmmApp;
import com.galsario.remote.rmm.adapters.StringListAdapter;
import com.galsario.remote.rmm.preference.RmmPreferences;
import com.galsario.remote.rmm.session.SessionListener;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link InputOscDialog#newInstance(OscDialogArgs)} factory method to
 * create an instance of this fragment.
 */
public class InputOscDialog extends DialogFragment {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    /**
     * View binding for the form, created in onCreateView; every listener and helper reads it, so
     * none of them may run before inflation.
     */
    private FormBinding         binding;
    /**
     * Suggestion drop-down, built on the first showSuggestions call and reused after that.
     */
    private PopupWindow         popup;
    /**
     * Decoded in populateFields and null until then; onConfirm sends nothing while it is still
     * null.
     */
    private OscDialogArgs       args;
    /**
     * Server tags offered as domain suggestions; set only when the arguments carry a ServerBean.
     */
    private List<String>        addresses;
    /**
     * Receiver of the dialog's results, set through setSession; it may be null, and then both
     * buttons only close the dialog.
     */
    private SessionListener     session;

    public static final String  TAG                     = "InputOscDialog";
    /**
     * Mode values read from OscDialogArgs.mode in populateFields. MODE_NONE and any value not
     * listed only hide the footer; that includes 0, which an args object holds when setMode was
     * never called.
     */
    public static final int     MODE_NONE               = -1;
    public static final int     MODE_NAME_PROMPT        = 1;
    public static final int     MODE_RETRY_PROMPT       = 2;
    public static final int     MODE_HIDE_PROMPT        = 3;
    public static final int     MODE_DOMAIN_PROMPT      = 4;
    public static final int     MODE_PASSWORD_PROMPT    = 5;
    public static final int     MODE_RECONNECT_PROMPT   = 6;


    /**
     * Source-only marker put on mode fields and parameters; it declares no allowed values and is
     * dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface OscDialogMarker {
    }

    /**
     * Keeps the domain section's expanded state in the app's RmmPreferences so the next dialog can
     * reuse it; the constructor casts the application context to RmmApp, so the context must
     * belong to that application.
     */
    private static class PreferenceShownStore implements ShownStateStore {
        private static final String SHOWN_DOMAIN_KEY = "SP_KEY_SHOWN_DOMAIN";
        private final RmmPreferences preferences;

        public PreferenceShownStore(Context context) {
            this.preferences = ((RmmApp) context.getApplicationContext()).getRmmPreferences();
        }

        @Override
        public void setShown(boolean shown) {
            // apply() queues the write without waiting for it to finish.
            preferences.getPreferences()
                    .edit()
                    .putBoolean(SHOWN_DOMAIN_KEY, shown)
                    .apply();
        }

        @Override
        public boolean isShown() {
            // Returns false when nothing has been stored yet.
            return preferences.getPreferences().getBoolean(SHOWN_DOMAIN_KEY, false);
        }
    };
    /**
     * Read in populateFields and written by the optionCheck click listener; PreferenceShownStore
     * is its only implementation here.
     */
    private interface ShownStateStore {
        void setShown(boolean shown);
        boolean isShown();
    };

    /**
     * Created in bindDialog before populateFields, which reads it.
     */
    private ShownStateStore shownStore;

    public InputOscDialog() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment InputOscDialog.
     */
    public static DialogFragment newInstance(@NonNull OscDialogArgs args) {
        // The arguments Bundle lets the fragment manager rebuild the dialog with the same
        // OscDialogArgs through the public no-arg constructor.
        InputOscDialog fragment = new InputOscDialog();
        Bundle arguments = new Bundle();
        args.writeToBundle(arguments);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Reads emailInput without trimming, so spaces reach SessionInfo's host value exactly as
     * typed.
     */
    private String getHostInput() {
        return binding.emailInput.getText().toString();
    }

    /**
     * Reads passwordInput trimmed; this value gates the confirm button and becomes SessionInfo's
     * user value, so a field of only spaces counts as empty.
     */
    private String getNameInput() {
        return binding.passwordInput.getText().toString().trim();
    }

    /**
     * Enables the secondary (confirm) button only when the trimmed passwordInput text is
     * non-empty; the domain field never affects it, even though its watcher also calls here.
     */
    private void updateConfirmState() {
        String name = getNameInput();
        try {
            boolean enable = false;
            if (!TextUtils.isEmpty(name)) {
                enable = true;
            }
            binding.secondaryButton.setEnabled(enable);
        } catch (Exception e) {
        }
    }

    private void onConfirm(View v) {
        // Hides the soft keyboard from the dialog window before the fragment is removed.
        InputMethodManager imm = ((InputMethodManager) getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(getDialog().getWindow().getDecorView().getWindowToken(), 0);

        String user = getNameInput();
        String host = getHostInput();
        // The domain is sent only while optionCheck is ticked; otherwise an empty string is sent,
        // even if nameInput still holds text.
        String domain = binding.optionCheck.isChecked() ? binding.nameInput.getText().toString().trim() : "";

        // Stays null when the remember box is hidden (retry, hide, domain and password modes, or
        // hideCheckbox), so the receiver can tell "not asked" apart from "unticked".
        Boolean remember = null;
        if (binding.rememberCheck.getVisibility() == View.VISIBLE) {
            remember = binding.rememberCheck.isChecked();
        }

        // Results go out only when both a listener and decoded arguments exist; the dialog is
        // removed either way.
        if ((session != null) && (args != null)) {
            SessionListener.SessionInfo info = new SessionListener.SessionInfo(user, host, domain, args.sessionId, remember);
            session.onSessionInfo(info);
        }

        try {
            // commitAllowingStateLoss removes the dialog even after the activity state has been
            // saved; other failures, such as a fragment with no activity, are caught and logged.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception e) {
            logger.error("dismiss dialog exception:\n", e);
        }
    }

    private void populateFields(Dialog dialog) {
        logger.trace("");
        // Without arguments nothing is prefilled and args stays null.
        Bundle bundle = getArguments();
        if (bundle == null)
            return;
        args = OscDialogArgs.fromBundle(bundle);

        ServerBean serverBean = null;
        int mode = MODE_NONE;
        if (args != null) {
            serverBean = args.server;
            mode = args.mode;
        }

        if (serverBean!=null) {
            addresses = serverBean.getTags();

            // Falls back to the first tag when the bean has no domain; for example, an empty
            // domain with tags ["corp", "lab"] gives "corp".
            String domainName = serverBean.getMacOsDomain();
            if (addresses != null && addresses.size() > 0 && TextUtils.isEmpty(domainName)) {
                domainName = addresses.get(0);
            }

            binding.passwordInput.setText(serverBean.getMacOsAcct());
            binding.emailInput.setText(serverBean.getMacOsPwd());
            binding.statusText.setText(serverBean.getMacName());
            // Expands the domain section when there is a domain to show or when the user last left
            // it expanded; with an empty domain, no tags and a stored false, it stays collapsed.
            boolean check = !TextUtils.isEmpty(domainName) || shownStore.isShown();
            binding.optionCheck.setChecked(check);
            binding.nameLayout.setVisibility(check ? View.VISIBLE : View.GONE);
            binding.nameInput.setText(domainName);

            // The server type picks the window background, icon and confirm button style. Types 0,
            // 1 and 6 share the base look; type 3 keeps the base background and button but uses
            // its own icon; types not listed keep the layout defaults.
            switch (serverBean.macServerType) {
                case 0:
                case 1:
                case 6:
                    dialog.getWindow().setBackgroundDrawableResource(AppResources.ColorRes.dialog_background);
                    binding.iconImage.setBackgroundResource(AppResources.DrawableRes.ic_server);
                    binding.titleText.setText(AppResources.StringRes.osc_title);
                    binding.secondaryButton.setBackgroundResource(AppResources.DrawableRes.btn_confirm_background);
                    break;
                case 2:
                    dialog.getWindow().setBackgroundDrawableResource(AppResources.ColorRes.dialog_background_type_2);
                    binding.iconImage.setBackgroundResource(AppResources.DrawableRes.ic_server_type_2);
                    binding.titleText.setText(AppResources.StringRes.osc_title);
                    binding.secondaryButton.setBackgroundResource(AppResources.DrawableRes.btn_confirm_background_type_2);
                    break;
                case 3:
                    dialog.getWindow().setBackgroundDrawableResource(AppResources.ColorRes.dialog_background);
                    binding.iconImage.setBackgroundResource(AppResources.DrawableRes.ic_server_type_3);
                    binding.titleText.setText(AppResources.StringRes.osc_title);
                    binding.secondaryButton.setBackgroundResource(AppResources.DrawableRes.btn_confirm_background);
                    break;
                case 4:
                    dialog.getWindow().setBackgroundDrawableResource(AppResources.ColorRes.dialog_background_type_4);
                    binding.iconImage.setBackgroundResource(AppResources.DrawableRes.ic_server_type_4);
                    binding.titleText.setText(AppResources.StringRes.osc_title);
                    binding.secondaryButton.setBackgroundResource(AppResources.DrawableRes.btn_confirm_background_type_4);
                    break;
                case 5:
                    dialog.getWindow().setBackgroundDrawableResource(AppResources.ColorRes.dialog_background_type_5);
                    binding.iconImage.setBackgroundResource(AppResources.DrawableRes.ic_server_type_5);
                    binding.titleText.setText(AppResources.StringRes.osc_title);
                    binding.secondaryButton.setBackgroundResource(AppResources.DrawableRes.btn_confirm_background_type_5);
                    break;
                default:
                    break;
            }
        }else{
            // With no server, the dialog starts with empty fields, the remember box unticked and
            // the domain section collapsed.
            binding.passwordInput.requestFocus();
            binding.passwordInput.setText("");
            binding.emailInput.setText("");
            binding.rememberCheck.setChecked(false);
            binding.nameInput.setText("");
            binding.nameLayout.setVisibility(View.GONE);
            binding.optionCheck.setChecked(false);
        }

        // Mode changes run after the prefill and override it. Name and retry modes clear
        // emailInput and focus it; domain and password modes focus passwordInput; retry, hide,
        // domain and password modes hide the remember box.
        switch (mode){
            case MODE_NAME_PROMPT:{
                binding.footerText.setVisibility(View.VISIBLE);
                binding.footerText.setText(AppResources.StringRes.osc_message_name_prompt);
                binding.emailInput.setText("");
                binding.emailInput.requestFocus();
            }
            break;

            case MODE_RETRY_PROMPT:{
                binding.titleText.setText(AppResources.StringRes.osc_title_prompt);
                binding.footerText.setVisibility(View.VISIBLE);
                binding.footerText.setText(AppResources.StringRes.osc_message_name_prompt);
                binding.emailInput.setText("");
                binding.emailInput.requestFocus();
                binding.rememberCheck.setVisibility(View.GONE);
            }
            break;

            case MODE_HIDE_PROMPT:{
                binding.titleText.setText(AppResources.StringRes.osc_title_prompt);
                binding.footerText.setVisibility(View.GONE);
                binding.rememberCheck.setVisibility(View.GONE);
            }
            break;

            case MODE_DOMAIN_PROMPT:{
                binding.titleText.setText(AppResources.StringRes.osc_title_prompt);
                binding.footerText.setVisibility(View.VISIBLE);
                binding.footerText.setText(AppResources.StringRes.osc_message_domain_prompt);
                binding.passwordInput.requestFocus();
                binding.rememberCheck.setVisibility(View.GONE);
            }
            break;

            case MODE_PASSWORD_PROMPT:{
                binding.titleText.setText(AppResources.StringRes.osc_title_prompt);
                binding.footerText.setVisibility(View.VISIBLE);
                binding.footerText.setText(AppResources.StringRes.osc_message_password_prompt);
                binding.passwordInput.requestFocus();
                binding.rememberCheck.setVisibility(View.GONE);
            }
            break;

            case MODE_RECONNECT_PROMPT:{
                binding.titleText.setText(AppResources.StringRes.osc_title_prompt);
                binding.footerText.setVisibility(View.VISIBLE);
                binding.footerText.setText(AppResources.StringRes.osc_message_reconnect_prompt);
                binding.emailInput.requestFocus();
            }
            break;

            case MODE_NONE:
            default:{
                binding.footerText.setVisibility(View.GONE);
            }
            break;
        }

        // Applied last, so hideCheckbox hides and unticks the remember box in every mode, which
        // also makes onConfirm send remember as null.
        if (args != null && args.hideCheckbox) {
            binding.rememberCheck.setVisibility(View.GONE);
            binding.rememberCheck.setChecked(false);
        }
    }

    /**
     * Opens or closes the suggestion popup under nameInput. The popup and its contents are built
     * on the first call only, so a list passed on later calls is ignored; a null or empty list
     * shows the title view instead of the list.
     */
    private void showSuggestions(List<String> addresses) {
        if (popup == null) {
            LinearRecyclerBinding picker = LinearRecyclerBinding.inflate(LayoutInflater.from(getContext()), null, false);
            popup = new PopupWindow(picker.getRoot(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popup.setOutsideTouchable(true);
            if (addresses == null || addresses.size() == 0) {
                picker.title.setVisibility(View.VISIBLE);
                picker.recyclerView.setVisibility(View.GONE);
            } else {
                picker.title.setVisibility(View.GONE);
                picker.recyclerView.setVisibility(View.VISIBLE);
                picker.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                // Choosing an item copies it into nameInput and closes the popup; that text change
                // also runs updateConfirmState through the watcher.
                StringListAdapter adapter = new StringListAdapter(addresses, getContext(), new StringListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(String address) {
                        binding.nameInput.setText(address);
                        popup.dismiss();
                    }
                });
                picker.recyclerView.setAdapter(adapter);
            }
        }

        // A second tap on the end icon closes an open popup instead of showing it again.
        if (popup.isShowing()) {
            popup.dismiss();
            return;
        }

        // The width is read on every show, so the popup matches the field's current width.
        popup.setWidth(binding.nameInput.getWidth());
        popup.showAsDropDown(binding.nameInput);
    }

    /**
     * Wires every view listener and then fills the fields; binding must already be inflated, which
     * is why onCreateView calls this right after inflating.
     */
    public void bindDialog(Dialog dialog) {
        logger.trace("");

        // Must exist before populateFields and the optionCheck listener, because both use it.
        shownStore = new PreferenceShownStore(getContext());

        binding.nameLayout.setVisibility(View.GONE);
        binding.footerText.setVisibility(View.GONE);

        binding.rememberCheck.setChecked(false);
        binding.rememberCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inverts the box's current checked state on each click.
                boolean check =  !binding.rememberCheck.isChecked();
                binding.rememberCheck.setChecked(check);
            }
        });

        binding.optionCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inverting the box also shows or hides the domain field and stores that choice
                // for the next dialog.
                boolean check =  !binding.optionCheck.isChecked();
                binding.optionCheck.setChecked(check);
                binding.nameLayout.setVisibility(check ? View.VISIBLE : View.GONE);
                shownStore.setShown(check);
            }
        });

        // Only afterTextChanged does anything: it re-checks the confirm button after each edit.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmState();
            }
        };

        binding.passwordInput.addTextChangedListener(watcher);
        binding.nameInput.addTextChangedListener(watcher);

        binding.emailInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On release of Enter in emailInput: move to the domain field if it is visible;
                // otherwise confirm if the user field has text; otherwise move focus to the user
                // field.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (binding.nameLayout.isShown()) {
                        binding.nameInput.requestFocus();
                        return true;
                    }

                    String user = getNameInput();
                    if (!TextUtils.isEmpty(user)) {
                        binding.secondaryButton.performClick();
                        // Returns false, so the key event is left unconsumed after confirm has
                        // been triggered.
                        return false;
                    }

                    binding.passwordInput.requestFocus();
                    return true;
                }
                return false;
            }
        });

        binding.nameInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter in the domain field confirms when the user field is filled; otherwise it
                // sends focus to the user field.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    String user = getNameInput();
                    if (!TextUtils.isEmpty(user)) {
                        binding.secondaryButton.performClick();
                        return false;
                    }

                    binding.passwordInput.requestFocus();
                    return true;
                }
                return false;
            }
        });

        // The domain layout's end icon opens or closes the suggestion list built from the server
        // tags.
        binding.nameLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSuggestions(addresses);
            }
        });

        binding.emailInput.setTypeface(Typeface.SANS_SERIF);
        binding.emailInput.setHintTextColor(Color.GRAY);

        binding.secondaryButton.setOnClickListener(this::onConfirm);
        // The primary button reports onConnected rather than session data, then dismisses the
        // dialog normally.
        binding.primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session!=null) {
                    session.onConnected();
                }
                dismiss();
            }
        });
        // Re-checks the confirm button once the dialog is shown, after populateFields has set the
        // user field.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                updateConfirmState();
            }
        });

        populateFields(dialog);

        // args is assigned only inside populateFields, so this line must come after it; cancelable
        // is false when setCancelable was never called on the arguments.
        setCancelable(args.cancelable);
    }

    /**
     * The listener is not stored in the arguments, so a rebuilt dialog has none until this is
     * called again.
     */
    public void setSession(SessionListener session) {
        this.session = session;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style with the dialog theme, set in onCreate so it takes effect before the
        // dialog is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, AppResources.StyleRes.input_osc_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; getDialog() is already available here because DialogFragment
        // creates the dialog before the view.
        binding = FormBinding.inflate(getLayoutInflater(), null, false);
        bindDialog(getDialog());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Closes the suggestion popup so it does not stay on screen after the form it is anchored
        // to is destroyed.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Serializable set of arguments, stored whole in the fragment Bundle under the class's
     * canonical name; its ServerBean field is serialized with it. Every setter returns this, so
     * calls can be chained.
     */
    public static class OscDialogArgs implements Serializable {

        private ServerBean      server;
        @StringRes
        private int             messageResId;
        private String          message;
        private String          subtitle;
        @StringRes
        private int             titleResId;
        private String          deviceName;
        @StringRes
        private int             iconResId;
        private String          domain;
        @StringRes
        private int             buttonResId;
        private @OscDialogMarker int  mode;
        private boolean         hideCheckbox;

        /**
         * Copied into the SessionInfo that onConfirm sends.
         */
        private long            sessionId;
        private boolean         cancelable;

        public OscDialogArgs setSessionId(long sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public OscDialogArgs setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public OscDialogArgs setHideCheckbox(boolean hideCheckbox) {
            this.hideCheckbox = hideCheckbox;
            return this;
        }

        public OscDialogArgs setMode(@OscDialogMarker int mode) {
            this.mode = mode;
            return this;
        }

        public OscDialogArgs setButtonResId(@StringRes int buttonResId) {
            this.buttonResId = buttonResId;
            return this;
        }

        public OscDialogArgs setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public OscDialogArgs setIconResId(@StringRes int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public OscDialogArgs setMessage(String message) {
            this.message = message;
            return this;
        }

        public OscDialogArgs setMessageResId(@StringRes int messageResId) {
            this.messageResId = messageResId;
            return this;
        }

        public OscDialogArgs setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /**
         * Stores this object under the canonical class name, the same key fromBundle reads.
         */
        public void writeToBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(OscDialogArgs.class.getCanonicalName(), this);
        }

        /**
         * Reads back the object stored by writeToBundle; returns null when the Bundle has no entry
         * under that key.
         */
        public static OscDialogArgs fromBundle(@NonNull Bundle bundle) {
            return (OscDialogArgs) bundle.getSerializable(OscDialogArgs.class.getCanonicalName());
        }

        public OscDialogArgs setServer(ServerBean server) {
            this.server = server;
            return this;
        }

        public OscDialogArgs setTitleResId(@StringRes int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public OscDialogArgs setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }
    }
}
