package com.galsario.remote.rmm.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;

import com.galsario.remote.JNILib2;
import com.galsario.remote.player.SessionInputLayout;
import com.galsario.remote.rmm.MainActivity;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.video.output.FrameView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import res.R;
import stubs.cloud.CloudStub;

/**
 * The session screen in use, joined as the app joins it: a launch link for "Office PC" of
 * stubs/cloud-data.json signs in at the cloud stand-in and connects through the client service to
 * the native-core stand-in (JNILib2), which logs what it is sent and plays the remote computer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class SessionInUseTest {
    private static final String TOKEN = "pc-office-1";
    private static final String SESSION_ID = "k3v9x2m7q1ab";

    private Application app;
    private CloudStub cloud;
    private ClientService service;
    private ActivityController<SessionSingleActivity> controller;
    private SessionSingleActivity activity;
    private long sid;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = new CloudStub();
        cloud.start(0);
        PreferenceManager.getDefaultSharedPreferences(app)
                .edit().putString("SP_KEY_LOOKUP_URL", cloud.getBaseUrl()).commit();
        service = Robolectric.setupService(ClientService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                service.new LocalBinder());
        JNILib2.clearSentLog();
        open();
    }

    @After
    public void tearDown() {
        service.onDestroy();
        cloud.stop();
        com.galsario.fulong.tracking.FulongTracker.getInstance().setProxy(false, null, null);
        com.galsario.remote.tracking.RemoteTracker.getInstance().setProxy(false, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until done, the clock moving with real time (the stand-in paces its frames by it). */
    private static void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        final long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void run(long ms) throws InterruptedException {
        final long end = System.currentTimeMillis() + ms;
        runUntil("nothing", () -> System.currentTimeMillis() >= end);
    }

    /** Opens the link in MainActivity, which signs in and hands it to the session screen. */
    private void open() throws InterruptedException {
        final String link = "galsario-rmm://launch?code=RMM-7Q2K-4821&token=" + TOKEN + "&origin=console"
                + "&password=st-7d3f0c1e&sessionid=" + SESSION_ID
                + "&callback=" + Uri.encode(cloud.getBaseUrl() + "callback");
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(app, MainActivity.class)).setup();
        runUntil("sign-in", () -> shadowOf(app).peekNextStartedActivity() != null);
        controller = Robolectric.buildActivity(SessionSingleActivity.class, shadowOf(app).getNextStartedActivity());
        activity = controller.setup().get();
        runUntil("the session screen", () -> activity.getSupportFragmentManager().findFragmentByTag("SessionFragment") != null
                && !sent("resume").isEmpty());
        sid = Long.parseLong(sent("resume").get(0).split(" ")[0]);
        run(300);
    }

    /** What the native-core stand-in was sent of one kind, e.g. "pointer". */
    private static List<String> sent(String what) {
        final List<String> found = new ArrayList<>();
        for (String entry : JNILib2.getSentLog()) {
            final String[] parts = entry.split(" ", 3);
            if (parts.length > 1 && parts[1].equals(what)) {
                found.add(entry);
            }
        }
        return found;
    }

    private SessionInputLayout player() {
        final ViewGroup container = activity.findViewById(R.id.session_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof SessionInputLayout) {
                return (SessionInputLayout) container.getChildAt(i);
            }
        }
        throw new AssertionError("no remote desktop area");
    }

    private static void touch(View view, int action, float x, float y, long down, long at) {
        final MotionEvent event = MotionEvent.obtain(down, down + at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private String pointer(int code, int x, int y) {
        return sid + " pointer PointerEvent{code=" + code + ", data=0, position=" + ((x << 16) | y) + "}";
    }

    @Test
    public void tapDragKeyAndTypedTextReachTheNativeCore() throws Exception {
        final View player = player();
        JNILib2.clearSentLog();

        // a tap: left press and release where the finger was
        long down = SystemClock.uptimeMillis();
        touch(player, MotionEvent.ACTION_DOWN, 320, 180, down, 0);
        touch(player, MotionEvent.ACTION_UP, 320, 180, down, 40);
        run(700);
        assertEquals("[" + pointer(5, 320, 180) + ", " + pointer(6, 320, 180) + "]", sent("pointer").toString());

        // a drag (tap, then hold and move): press, moves with the button held, release at the end
        JNILib2.clearSentLog();
        down = SystemClock.uptimeMillis();
        touch(player, MotionEvent.ACTION_DOWN, 100, 100, down, 0);
        touch(player, MotionEvent.ACTION_UP, 100, 100, down, 40);
        touch(player, MotionEvent.ACTION_DOWN, 100, 100, down, 120);
        touch(player, MotionEvent.ACTION_MOVE, 200, 150, down, 160);
        touch(player, MotionEvent.ACTION_MOVE, 300, 200, down, 200);
        touch(player, MotionEvent.ACTION_UP, 300, 200, down, 240);
        run(700);
        final List<String> drag = sent("pointer");
        assertEquals(pointer(5, 100, 100), drag.get(0));
        assertTrue(drag.toString(), drag.contains(pointer(10, 200, 150)));
        assertEquals(pointer(10, 300, 200), drag.get(drag.size() - 2));
        assertEquals(pointer(6, 300, 200), drag.get(drag.size() - 1));

        // a key press on the hardware keyboard: key down and up of A
        JNILib2.clearSentLog();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        run(300);
        final List<String> keys = sent("key");
        assertEquals(keys.toString(), 2, keys.size());
        assertTrue(keys.get(0), keys.get(0).contains("action=1, down=true, keyCode=29"));
        assertTrue(keys.get(1), keys.get(1).contains("action=2, down=false, keyCode=29"));

        // text typed on the system keyboard: one character packet each
        JNILib2.clearSentLog();
        player.onCreateInputConnection(new EditorInfo()).commitText("hi!", 1);
        run(300);
        final List<String> typed = sent("key");
        assertEquals(typed.toString(), 3, typed.size());
        assertTrue(typed.get(0), typed.get(0).contains("action=64") && typed.get(0).contains("unicodeChar=104"));
        assertTrue(typed.get(1), typed.get(1).contains("unicodeChar=105"));
        assertTrue(typed.get(2), typed.get(2).contains("unicodeChar=33"));
    }

    @Test
    public void framesOfTheRemoteScreenShowInTheSessionView() throws Exception {
        final ViewGroup sessionView = activity.findViewById(R.id.session_view_container);
        assertNotNull(sessionView);
        runUntil("frames", () -> sent("stopVideo").size() >= 3);
        FrameView frames = null;
        for (int i = 0; i < sessionView.getChildCount(); i++) {
            if (sessionView.getChildAt(i) instanceof FrameView) {
                frames = (FrameView) sessionView.getChildAt(i);
            }
        }
        assertNotNull("the video output's view is in the session view", frames);
        assertEquals(sessionView.getWidth(), frames.getWidth());

        final View decor = activity.getWindow().getDecorView();
        final Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        final File out = new File("target/session.png");
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // the stand-in's remote screen is plain mid-grey
        final int middle = shot.getPixel(decor.getWidth() / 2, decor.getHeight() / 2);
        assertEquals(Color.rgb(0x80, 0x80, 0x80), middle);
    }

    @Test
    public void textCopiedOnEitherSideArrivesOnTheOther() throws Exception {
        final ClipboardManager device = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        JNILib2.clearSentLog();
        device.setPrimaryClip(ClipData.newPlainText("note", "copied on the phone"));
        runUntil("the clip at the remote side", () -> !sent("clipboard").isEmpty());
        assertTrue(sent("clipboard").get(0), sent("clipboard").get(0).contains("copied on the phone"));

        assertTrue(JNILib2.remoteCopy(sid, "copied on the computer"));
        runUntil("the clip on the phone", () -> "copied on the computer".equals(
                String.valueOf(device.getPrimaryClip().getItemAt(0).getText())));
    }

    @Test
    public void performanceStatusOpensFromTheMonitorPopup() throws Exception {
        activity.findViewById(R.id.monitor_button).performClick();
        run(200);
        final View popup = activity.findViewById(R.id.toolbar_popup);
        assertNotNull("monitor popup", popup);
        popup.findViewById(R.id.next_monitor).performClick();
        run(200);
        final Fragment status = activity.getSupportFragmentManager().findFragmentByTag("PerformanceStatusFragment");
        assertNotNull("performance status", status);
        assertTrue(status.isVisible());
        assertEquals(View.VISIBLE, status.getView().getVisibility());
    }

    @Test
    public void theWaitOverlayShowsWhileTheRemoteUserIsAskedForAccess() throws Exception {
        final String tag = "WaitRemoteUserAccessDialog";
        assertTrue(JNILib2.remoteAccessStatus(sid, 4));
        runUntil("the wait overlay", () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
        assertTrue(JNILib2.remoteAccessStatus(sid, 5));
        runUntil("the overlay to close", () -> activity.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    /** The device's media store: keeps what is inserted, and its files in target/media. */
    public static class MediaStoreProvider extends ContentProvider {
        final List<ContentValues> inserted = new ArrayList<>();
        final File dir = new File("target/media").getAbsoluteFile();

        @Override
        public boolean onCreate() {
            return dir.mkdirs() || dir.isDirectory();
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return ContentUris.withAppendedId(uri, inserted.size() - 1);
        }

        File file(Uri uri) {
            return new File(dir, inserted.get((int) ContentUris.parseId(uri)).getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return file(uri).delete() ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void recordingFromTheControlPopupShowsTheTimerAndSavesTheFile() throws Exception {
        final MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        activity.findViewById(R.id.control_button).performClick();
        run(200);
        activity.findViewById(R.id.toolbar_popup).findViewById(R.id.view_only).performClick();
        runUntil("the recording timer", () -> activity.findViewById(R.id.recordingTime) != null);
        run(200);
        activity.findViewById(R.id.recordingTime).performClick();
        runUntil("the timer to go", () -> activity.findViewById(R.id.recordingTime) == null);
        assertEquals(1, media.inserted.size());
        final String name = media.inserted.get(0).getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        assertTrue(name, name.matches("Remote_Recording_\\d{8}_\\d{6}_Office_PC_00\\.mp4"));
        assertEquals("Movies", media.inserted.get(0).getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        final File saved = new File(media.dir, name);
        assertTrue("frames in the file", saved.length() > 0);
        saved.delete();
    }

    @Test
    public void aDisconnectFromTheRemoteSideEndsTheScreenAndTheStopIsReported() throws Exception {
        assertFalse(activity.isFinishing());
        assertTrue(JNILib2.remoteDisconnect(sid, 1));
        runUntil("the screen to end", () -> activity.isFinishing());
        controller.pause().stop().destroy();
        runUntil("the stop report", () -> cloud.getCallbacks().stream()
                .anyMatch(c -> "stop".equals(c.get("action").getAsString())));
        final JsonObject stop = cloud.getCallbacks().stream()
                .filter(c -> "stop".equals(c.get("action").getAsString())).findFirst().get();
        assertEquals(TOKEN, stop.get("token").getAsString());
        assertEquals(SESSION_ID, stop.get("sessionid").getAsString());
    }

    /** The credential popup's sound row turns the remote sound off or on again. */
    private void tapSound() throws InterruptedException {
        activity.findViewById(R.id.credential_button).performClick();
        run(200);
        activity.findViewById(R.id.toolbar_popup).findViewById(R.id.audio_item).performClick();
        run(200);
    }

    @Test
    public void soundOnAgainKeepsTheSessionGoingAndHoldsTheAudioFocus() throws Exception {
        final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        JNILib2.clearSentLog();
        tapSound();
        assertEquals(1, sent("trace").size());
        tapSound();
        assertEquals(1, sent("pause").size());
        assertEquals(BaseSession.SessionStatus.STATUS_SESSION_RESUME, service.getSessionById(sid).status);
        assertNotNull("focus asked for", shadowOf(audio).getLastAudioFocusRequest());
        JNILib2.clearSentLog();
        runUntil("frames after the sound came back", () -> sent("stopVideo").size() >= 3);
        tapSound();
        assertNotNull("focus given back", shadowOf(audio).getLastAbandonedAudioFocusListener());
    }
}
