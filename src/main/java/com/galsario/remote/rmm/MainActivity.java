package com.galsario.remote.rmm;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.rmm.fragment.RmmLoginFragment;
import com.galsario.remote.rmm.session.SessionSingleActivity;

/**
 * The launcher: opened by the launch link, it signs in with the link's code and then starts the
 * session screen.
 */
public class MainActivity extends FragmentActivity {

    private static final String LOGIN_TAG = "RmmLoginFragment";

    private MainHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handler = new MainHandler(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            restartLogin();
        }
    }

    public MainHandler getHandler() {
        return handler;
    }

    /**
     * A new sign-in screen signs in again with the link's code.
     */
    void restartLogin() {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new RmmLoginFragment(), LOGIN_TAG)
                .commitAllowingStateLoss();
    }

    void startSession(Bundle data) {
        Intent intent = new Intent(this, SessionSingleActivity.class);
        intent.putExtras(data);
        startActivity(intent);
        finish();
    }
}
