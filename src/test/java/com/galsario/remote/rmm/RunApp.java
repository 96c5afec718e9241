package com.galsario.remote.rmm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.galsario.remote.JNILib2;
import com.galsario.remote.service.ClientService;

import stubs.cloud.CloudStub;

/**
 * The start command, not a test (its name matches no surefire pattern): opens the launcher activity with the link
 * given as -Durl, with the cloud stand-in as the cloud and the session service bound as Android would, lets the app run for -Dseconds (default 8), follows the
 * activities it starts, prints what the screen shows and writes target/run.png (and target/run-dialog.png).
 *   mvn -q test -Dtest=RunApp -Durl='galsario-rmm://launch?code=RMM-7Q2K-4821&token=pc-office-1&origin=console'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        CloudStub cloud = new CloudStub();
        String base = cloud.start(0);
        var app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SP_KEY_LOOKUP_URL", base).commit();
        System.out.println("== cloud stand-in at " + base);
        // The host binds the app's session service as Android would.
        ClientService service = Robolectric.setupService(ClientService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                service.new LocalBinder());

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String url = System.getProperty("url");
        if (url != null && !url.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        }
        Activity activity = start(intent);
        long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 8);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // the app's clock runs too
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                Activity started = start(next);
                activity = started != null ? started : activity;
            }
            Thread.sleep(20);
        }
        System.out.println("== screen of " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        dump(activity.getWindow().getDecorView(), 1);
        System.out.println("== screenshot: " + Screenshots.write(activity.getWindow().getDecorView(), new File("target/run.png")));
        Dialog dialog = topDialog(activity);
        if (dialog != null) {
            System.out.println("== dialog");
            dump(dialog.getWindow().getDecorView(), 1);
            System.out.println("== screenshot: " + Screenshots.write(dialog.getWindow().getDecorView(), new File("target/run-dialog.png")));
        }
        for (Object got : cloud.getCallbacks()) {
            System.out.println("== callback received by the cloud stand-in: " + got);
        }
        for (String sent : JNILib2.getSentLog()) {
            System.out.println("== native core stand-in got: " + sent);
        }
        cloud.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            System.out.println("== start " + cls.getSimpleName() + " with " + (intent.getData() != null ? intent.getData() : intent.getExtras()));
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            System.out.println("== started " + name + ", which is not in this build");
            return null;
        }
    }

    private static Dialog topDialog(Activity activity) {
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    return ((DialogFragment) f).getDialog();
                }
            }
        }
        return null;
    }

    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id + ": " + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}
