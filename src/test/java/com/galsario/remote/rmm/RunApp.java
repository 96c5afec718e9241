package com.galsario.remote.rmm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.galsario.remote.JNILib2;
import com.galsario.remote.service.ClientService;

import stubs.cloud.CloudStub;
import stubs.cloud.LogUploads;

/**
 * The start command, not a test (its name matches no surefire pattern): opens the launcher activity with the link
 * given as -Durl, with the cloud stand-in as the cloud and the session service bound as Android would, lets the app run for -Dseconds (default 8), follows the
 * activities it starts, prints what the screen shows and writes target/run.png (and target/run-dialog.png).
 * -Daction then sends that intent as the system does (alone: instead of the link), -Dtap taps the texts given (comma
 * separated) one after the other, each followed by -Dseconds, and types what follows "hint=" into the field with that hint; -Dhttps serves the cloud over HTTPS.
 *   mvn -q test -Dtest=RunApp -Durl='galsario-rmm://launch?code=RMM-7Q2K-4821&token=pc-office-1&origin=console'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        CloudStub cloud = new CloudStub();
        String base = Boolean.getBoolean("https") ? cloud.startHttps(0) : cloud.start(0);
        var app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SP_KEY_LOOKUP_URL", base).commit();
        System.out.println("== cloud stand-in at " + base);
        // The host binds the app's session service as Android would.
        ClientService service = Robolectric.setupService(ClientService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                service.new LocalBinder());

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String url = System.getProperty("url");
        String action = System.getProperty("action");
        if (url != null && !url.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        }
        Activity activity = url != null || action == null ? follow(start(intent)) : null;
        if (action != null) {
            // as the system sends it: found through the manifest's intent filters
            Intent system = new Intent(action).setPackage(app.getPackageName());
            ComponentName target = system.resolveActivity(app.getPackageManager());
            if (target == null) {
                System.out.println("== no activity of the app takes " + action);
                return;
            }
            activity = follow(start(system.setComponent(target)));
        }
        for (String text : System.getProperty("tap", "").split(",")) {
            int eq = text.indexOf('=');
            if (eq > 0) {
                EditText field = field(topWindow(activity), text.substring(0, eq));
                System.out.println("== type into " + text.substring(0, eq) + (field != null ? "" : ": no such field"));
                if (field != null) {
                    field.setText(text.substring(eq + 1));
                }
            } else if (!text.isEmpty()) {
                View target = find(topWindow(activity), text, null);
                System.out.println("== tap " + text + (target != null && target.performClick() ? "" : ": nothing to tap"));
                activity = follow(activity);
            }
        }
        System.out.println("== screen of " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        dump(activity.getWindow().getDecorView(), 1);
        System.out.println("== screenshot: " + Screenshots.write(activity.getWindow().getDecorView(), new File("target/run.png")));
        List<Dialog> dialogs = dialogs(activity);
        for (Dialog dialog : dialogs) {
            System.out.println("== dialog");
            dump(dialog.getWindow().getDecorView(), 1);
        }
        if (!dialogs.isEmpty()) {
            System.out.println("== screenshot: " + Screenshots.write(topWindow(activity), new File("target/run-dialog.png")));
        }
        for (Object got : cloud.getCallbacks()) {
            System.out.println("== callback received by the cloud stand-in: " + got);
        }
        for (LogUploads.Upload upload : cloud.getLogUploads().getUploads()) {
            System.out.println("== log upload held by the cloud stand-in: " + upload.logId + " from " + upload.username);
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

    /** Runs the app for -Dseconds, starting the activities it starts; gives the last one. */
    private static Activity follow(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 8);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // the app's clock runs too
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Activity started = start(next);
                activity = started != null ? started : activity;
            }
            Thread.sleep(20);
        }
        return activity;
    }

    /** The activity's dialogs showing, in the order they were shown: the last is on top. */
    private static List<Dialog> dialogs(Activity activity) {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            showing.remove(dialog);
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != activity) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == activity) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    private static View topWindow(Activity activity) {
        List<Dialog> dialogs = dialogs(activity);
        return dialogs.isEmpty() ? activity.getWindow().getDecorView() : dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
    }

    /** The clickable view that holds the first visible text equal to text. */
    private static View find(View v, String text, View clickable) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        clickable = v.isClickable() ? v : clickable;
        if (v instanceof TextView && clickable != null && text.contentEquals(((TextView) v).getText())) {
            return clickable;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown text field with that hint. */
    private static EditText field(View v, String hint) {
        if (v instanceof EditText && v.isShown() && ((EditText) v).getHint() != null && hint.contentEquals(((EditText) v).getHint())) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i), hint);
            if (found != null) {
                return found;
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
