/*
 * Shows and removes a login prompt overlay inside a parent layout. show() inflates the layout
 * once, wires its two buttons and pins the overlay bottom-center, 65 dp above the parent's bottom
 * edge. Later calls reuse the same view and only refresh the account text. Either button first
 * runs the optional caller listener and then removes the overlay through dismiss(); the login
 * button also sets the channel's login-request flag between those two steps. The view field is the
 * shared state, and null means nothing is attached.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.R;

import com.galsario.remote.session.channel.ChannelController;
import com.galsario.remote.utils.ViewUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Overlay asking the user to log in, with login and cancel buttons.
 */
public class AccountLoginView {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");
    private final ChannelController channel;

    /**
     * Inflated overlay while it is attached to a parent, null otherwise; show() and dismiss() both
     * branch on it.
     */
    private View view;
    private View.OnClickListener loginListener;
    private View.OnClickListener cancelListener;

    public AccountLoginView(ChannelController channel) {
        this.channel = channel;
    }

    @UiThread
    public void dismiss(@NonNull ViewGroup parent) {
        logger.trace("");
        // Calling dismiss twice, or before any show, does nothing.
        if (view == null) {
            return;
        }

        parent.removeView(view);
        // Cleared so that the next show() inflates and attaches a fresh overlay.
        view = null;
    }

    public AccountLoginView setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public AccountLoginView setLoginListener(View.OnClickListener loginListener) {
        this.loginListener = loginListener;
        return this;
    }

    @UiThread
    public void show(@NonNull Context context, @Nullable String account, @NonNull ViewGroup parent) {
        logger.trace("account:{}", account);
        if (view == null) {
            // Inflated with no root, so layout params from the XML are dropped and replaced by the
            // RelativeLayout params built below.
            view = LayoutInflater.from(context).inflate(R.layout.account_login, null);

            Button loginButton = view.findViewById(R.id.login_button);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logger.trace("Login");
                    if (loginListener != null) {
                        loginListener.onClick(v);
                    }

                    // The flag is set only after the caller's listener has returned, and the
                    // overlay is removed last.
                    channel.setLoginRequested(true);
                    dismiss(parent);
                }
            });

            Button cancelButton = view.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logger.trace("Cancel");
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }

                    dismiss(parent);
                }
            });

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = ViewUtils.dpToPx(context, 65);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            parent.addView(view, layoutParams);
        }

        // Runs on every call, including a repeat call that found the overlay already attached, so
        // the shown account follows the latest argument.
        TextView targetAccount = view.findViewById(R.id.target_account);
        targetAccount.setText(account);

        if (!TextUtils.isEmpty(account)) {
            targetAccount.setVisibility(View.VISIBLE);
        }
    }
}
