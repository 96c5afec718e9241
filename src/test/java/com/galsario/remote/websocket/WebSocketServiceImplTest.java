/*
 * Runs WebSocketServiceImpl on its own HandlerThread against a GatewayStub server. It checks the
 * handshake headers, the ping exchange, how gateway text is routed to callbacks, outgoing sends,
 * and the reconnect after the gateway drops the connection. Callbacks arrive on other threads, so
 * each is put on a blocking or copy-on-write collection and the test polls with 10 s limits.
 * Options are set and listeners added in setUp before start, and tearDown takes everything down in
 * reverse order.
 */
package com.galsario.remote.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.HandlerThread;

import com.galsario.remote.websocket.message.WebSocketMessage;
import com.galsario.remote.websocket.message.WebSocketMessageBuilder;
import com.galsario.remote.websocket.service.WebSocketService;
import com.galsario.remote.websocket.service.WebSocketService.WebSocketOption;
import com.galsario.remote.websocket.service.WebSocketServiceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.gateway.GatewayStub;

/**
 * The gateway websocket against the gateway stand-in: handshake with the app's options, pings
 * answered, the gateway's commands reaching the callbacks, a peer close reported as 13.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebSocketServiceImplTest {
    private GatewayStub gateway;
    private HandlerThread thread;
    private WebSocketServiceImpl service;

    /**
     * Status codes in arrival order; awaitStatus consumes them.
     */
    private final BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();
    /**
     * Only checked for being empty: any timeout report fails the test.
     */
    private final List<Long> timeouts = new CopyOnWriteArrayList<>();
    /**
     * Callback names and arguments as text in arrival order; error codes land here too.
     */
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
    private final BlockingQueue<WebSocketMessage> messages = new LinkedBlockingQueue<>();

    private final WebSocketService.WebSocketStatusListener statusListener = new WebSocketService.WebSocketStatusListener() {
        @Override
        public void onStatus(int status) {
            statuses.add(status);
        }

        @Override
        public void onError(WebSocketService.WebSocketError error) {
            calls.add("error " + error.code);
        }

        @Override
        public void onTimeout(long timeoutToMs) {
            timeouts.add(timeoutToMs);
        }
    };

    private final WebSocketService.WebSocketCallback callback = new WebSocketService.WebSocketCallback() {
        @Override
        public void onOpen() {
            calls.add("onOpen");
        }

        @Override
        public void onState(int state) {
            calls.add("onState " + state);
        }

        @Override
        public void onReconnect() {
            calls.add("onReconnect");
        }

        @Override
        public void onAddress(String address) {
            calls.add("onAddress " + address);
        }

        @Override
        public void onIdle() {
            calls.add("onIdle");
        }

        @Override
        public void onMessage(WebSocketMessage message) {
            messages.add(message);
        }

        @Override
        public void onInterval(long statusIntervalSec) {
            calls.add("onInterval " + statusIntervalSec);
        }
    };

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayStub();
        gateway.start(0);
        thread = new HandlerThread("CServiceThread");
        thread.start();
        // Service work runs on this thread's looper; the builder's user and host ids reappear on
        // each received WebSocketMessage.
        service = new WebSocketServiceImpl(thread.getLooper(), 4L,
                new WebSocketMessageBuilder.Builder().setUserId("user-1").setHostId("host-1").build());
        // The network check always reports a usable network.
        service.setNetworkCheck(() -> true);
        service.setOption(WebSocketOption.OPTION_CONNECTION_TIMEOUT, 15_000);
        // A 1 s read timeout with 200 ms pings means each answer has to arrive within five ping
        // intervals.
        service.setOption(WebSocketOption.OPTION_READ_TIMEOUT, 1_000);
        service.setOption(WebSocketOption.OPTION_DEVICE_UUID, "3f1c2b7e-test-device");
        service.setOption(WebSocketOption.OPTION_AUTHORIZATION, "Bearer token-1");
        service.setOption(WebSocketOption.OPTION_USER_AGENT, "RMM/test");
        // Points the service at the GatewayStub just started.
        service.setOption(WebSocketOption.OPTION_ADDRESS, gateway.getAddress());
        service.setOption(WebSocketOption.OPTION_PING_PONG, 200L);
        service.addListeners(callback, statusListener);
    }

    @After
    public void tearDown() {
        // Listeners are removed before stop, so any callbacks raised while stopping reach no
        // queue.
        service.removeListeners(callback, statusListener);
        service.stop();
        gateway.stop();
        thread.quitSafely();
    }

    /**
     * Discards statuses until the expected one, each wait lasting up to 10 s, so a missing status
     * fails rather than hangs; later isEmpty checks see only statuses after it.
     */
    private void awaitStatus(int expected) throws InterruptedException {
        Integer status;
        do {
            status = statuses.poll(10, TimeUnit.SECONDS);
            assertNotNull("no status " + expected, status);
        } while (status != expected);
    }

    /**
     * Checks every 20 ms and fails after 10 s on the wall clock, for state that other threads
     * change.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void connectsPingsDeliversCommandsAndReportsPeerClose() throws Exception {
        service.start();
        // Status 1 then 2 during connect; any other statuses in between are skipped.
        awaitStatus(1);
        awaitStatus(2);
        await(() -> !gateway.getHandshakes().isEmpty());

        GatewayStub.Handshake handshake = gateway.getHandshakes().get(0);
        assertEquals("3f1c2b7e-test-device", handshake.devUuid);
        assertEquals("Bearer token-1", handshake.authorization);
        assertEquals("RMM/test", handshake.userAgent);
        assertTrue(handshake.uri.startsWith("/gateway?"));

        // Pings every 200 ms, each answered within the 1 s read timeout: the socket stays open.
        await(() -> gateway.getPingCount() >= 8);
        // No timeout and no status since 2 means the connection stayed up through at least eight
        // pings, about 1.6 s.
        assertTrue(timeouts.isEmpty());
        assertTrue(statuses.isEmpty());

        gateway.send("{\"upload_log\": true}");
        // The first gateway text is preceded by onOpen on the callback.
        assertEquals("onOpen", calls.poll(10, TimeUnit.SECONDS));
        WebSocketMessage message = messages.poll(10, TimeUnit.SECONDS);
        assertEquals("{\"upload_log\": true}", message.getText());
        assertEquals("user-1", message.getUserId());
        assertEquals("host-1", message.getHostId());

        gateway.send("{\"update_notification\": 30}");
        // Each command key has its own callback: update_notification carries 30 to onState,
        // update_policy gives onIdle, force_log_off passes its address field to onAddress, and
        // status_interval 60 goes to onInterval.
        assertEquals("onState 30", calls.poll(10, TimeUnit.SECONDS));
        gateway.send("{\"update_policy\": true}");
        assertEquals("onIdle", calls.poll(10, TimeUnit.SECONDS));
        gateway.send("{\"force_log_off\": true, \"address\": \"eu.example.test\"}");
        assertEquals("onAddress eu.example.test", calls.poll(10, TimeUnit.SECONDS));
        gateway.send("{\"status_interval\": 60}");
        assertEquals("onInterval 60", calls.poll(10, TimeUnit.SECONDS));

        // Plain text is a message without a command.
        await(() -> messages.stream().anyMatch(m -> m.getText().contains("status_interval")));
        messages.clear();
        gateway.send("hello");
        assertEquals("hello", messages.poll(10, TimeUnit.SECONDS).getText());
        // calls is empty because every command callback was already polled, so plain text produced
        // none.
        assertTrue(calls.isEmpty());

        service.send("from the app");
        await(() -> gateway.getReceived().contains("from the app"));

        // Dropping the connection must give status 13 and an onError with code 13.
        gateway.closeClients();
        awaitStatus(13);
        assertEquals("error 13", calls.poll(10, TimeUnit.SECONDS));

        // The reconnect waits on the looper's clock; once it has passed, the socket opens again.
        shadowOf(thread.getLooper()).idleFor(Duration.ofMinutes(1));
        // Reopening shows as status 2 followed by onReconnect.
        awaitStatus(2);
        assertEquals("onReconnect", calls.poll(10, TimeUnit.SECONDS));
        await(() -> gateway.getHandshakes().size() >= 2); // the stand-in records it after the client is open
        // Exactly two handshakes: one reconnect, not several.
        assertEquals(2, gateway.getHandshakes().size());
    }
}
