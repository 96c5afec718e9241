package com.galsario.remote.rmm.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.galsario.remote.rmm.R;

public class AutoDismissToast extends Toast {

    /**
     * One shared toast. Later calls reuse it, including the application context from the first call.
     */
    private static Toast current;

    private final Runnable pendingCancel = new Runnable() {
        @Override
        public void run() {
            AutoDismissToast.this.cancel();
        }
    };

    // note: have to implement constructor to satisfy compiler
    public AutoDismissToast(Context context) {
        super(context);
    }

    public static void showToast(Context context) {
        if (current != null) {
            current.show();
        } else {
            Context ctx = context.getApplicationContext();
            View view = LayoutInflater.from(ctx).inflate(R.layout.auto_dismiss_toast, null);
            current = new AutoDismissToast(ctx);
            current.setView(view);
            current.setDuration(LENGTH_LONG);
            current.setGravity(Gravity.CENTER, 0, 0);
            current.show();
        }
    }

    @Override
    public void show() {
        super.show();
        // Cancels after 3000 ms, ahead of LENGTH_LONG. Each show replaces any earlier pending
        // cancel, so a repeated show gets its full time.
        AutoDismissToast.this.getView().removeCallbacks(pendingCancel);
        AutoDismissToast.this.getView()
                .postDelayed(pendingCancel, 3000);
    }
}
