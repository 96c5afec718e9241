/*
 * A plain Fragment that shows a waiting screen with an icon, a formatted title, HTML detail text,
 * a message, a colored body text and an action button. WaitRemoteUserAccessArgs collects the
 * content, and build() stores it in the fragment arguments. onCreateView inflates the layout,
 * applies the arguments in bindArguments and sizes two text views for the current orientation.
 * Button clicks are forwarded to the listener from setButtonListener, and orientation changes
 * resize the same two text views again.
 */
package com.galsario.remote.player.fragment;

import app.resource.AppResources;

import app.ui.binding.WaitRemoteUserAccessBinding;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galsario.remote.utils.ViewUtils;

import java.io.Serializable;

public class WaitRemoteUserAccessDialog extends Fragment {
    public static final String FRAGMENT_TAG = "WaitRemoteUserAccessDialog";

    /**
     * Serializable so it can sit in the arguments Bundle under this class's canonical name; the
     * title is raw text, while every other field is a resource id.
     */
    public static class WaitRemoteUserAccessArgs implements Serializable {

        private String titleText;
        private int bodyResId;
        private int messageResId;
        private int textColorResId;
        private int imageResId;

        public static WaitRemoteUserAccessArgs fromBundle(@NonNull Bundle args) throws IllegalArgumentException {
            return (WaitRemoteUserAccessArgs) args.getSerializable(WaitRemoteUserAccessArgs.class.getCanonicalName());
        }

        public WaitRemoteUserAccessArgs withTitle(String text) {
            titleText = text;
            return this;
        }

        public WaitRemoteUserAccessArgs withBody(int textRes) {
            bodyResId = textRes;
            return this;
        }

        public WaitRemoteUserAccessArgs withMessage(int textRes) {
            messageResId = textRes;
            return this;
        }

        public WaitRemoteUserAccessArgs withTextColor(int colorId) {
            textColorResId = colorId;
            return this;
        }

        public WaitRemoteUserAccessArgs withImage(int imageRes) {
            imageResId = imageRes;
            return this;
        }

        public WaitRemoteUserAccessDialog build() {
            WaitRemoteUserAccessDialog fragment = new WaitRemoteUserAccessDialog();
            Bundle bundle = new Bundle();
            writeToBundle(bundle);
            fragment.setArguments(bundle);
            return fragment;
        }

        public void writeToBundle(@NonNull Bundle outBundle) {
            outBundle.putSerializable(WaitRemoteUserAccessArgs.class.getCanonicalName(), this);
        }
    }

    private WaitRemoteUserAccessBinding binding;
    private View.OnClickListener buttonListener;

    private void bindArguments() {
        final Bundle args = getArguments();
        if (args != null) {
            WaitRemoteUserAccessArgs builder = WaitRemoteUserAccessArgs.fromBundle(args);
            binding.iconImage.setImageResource(builder.imageResId);
            // The raw title string is inserted into the waitAccessTitle format string.
            binding.titleText.setText(getString(AppResources.StringIds.waitAccessTitle, builder.titleText));
            // bodyResId is used twice: its text is inserted into the waitAccessBody template and
            // parsed as HTML for detailText, and the same id is set as plain text on bodyText.
            String bodyHtml = getString(AppResources.StringIds.waitAccessBody, getString(builder.bodyResId));
            binding.detailText.setText(Html.fromHtml(bodyHtml));
            binding.messageText.setText(builder.messageResId);
            binding.bodyText.setText(builder.bodyResId);
            // textColorResId must be a color resource id, because it is resolved through getColor.
            binding.bodyText.setTextColor(getResources().getColor(builder.textColorResId));
        }
        // The listener is set even without arguments, so the button always forwards clicks.
        binding.actionButton.setOnClickListener(this::onButtonClick);
    }

    /**
     * In landscape both texts get two thirds of the screen width, for example 1920 / 3.0 = 640.0,
     * times 2 = 1280 px. Portrait sets both widths to 0, and any other orientation value leaves
     * the widths unchanged.
     */
    private void updateLayoutWidth(@NonNull final Configuration config) {
        final int orientation = config.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.messageText.getLayoutParams().width = (int)((ViewUtils.getScreenWidth(getActivity()) / 3.0) * 2);
            binding.detailText.getLayoutParams().width = (int)((ViewUtils.getScreenWidth(getActivity()) / 3.0) * 2);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.messageText.getLayoutParams().width = 0;
            binding.detailText.getLayoutParams().width = 0;
        }
    }

    /**
     * Reads buttonListener at click time, so a listener set after the view exists still takes
     * effect; with none set, the click does nothing.
     */
    private void onButtonClick(View view) {
        if (buttonListener != null) {
            buttonListener.onClick(view);
        }
    }

    public void setButtonListener(View.OnClickListener listener) {
        buttonListener = listener;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = WaitRemoteUserAccessBinding.inflate(inflater, container, false);
        bindArguments();
        // The first sizing uses the activity's current configuration; later changes arrive through
        // onConfigurationChanged.
        updateLayoutWidth(this.getActivity().getResources().getConfiguration());
        return binding.getRoot();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // binding stays null until onCreateView runs, so a configuration change before that skips
        // the resize.
        if (this.binding != null) {
            this.updateLayoutWidth(newConfig);
        }
    }
}
