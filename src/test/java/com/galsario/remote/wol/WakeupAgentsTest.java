/*
 * Runs two wake-up agents against local fakes under Robolectric and checks both what reaches the
 * wire and what the callback reports. The LAN test listens on a loopback UDP socket and expects a
 * magic packet: six 0xFF bytes, then the MAC sixteen times, 6 + 16 × 6 = 102 bytes. The relay test
 * serves a JDK HttpServer on loopback that records each request, answering first with code 40416
 * and then with 20200 and two host names. Both tests wait on a latch that the helper into counts
 * down from either callback.
 */
package com.galsario.remote.wol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.FulongContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WakeupAgentsTest {

    /**
     * Writes either outcome into one string, so error(3, "x") gives "error 3 x" and success(null)
     * gives "success null", then releases the latch so the test thread can read it.
     */
    private static Wakeup.WakeupCallback into(AtomicReference<String> result, CountDownLatch done) {
        return new Wakeup.WakeupCallback() {
            @Override
            public void error(int code, String message) {
                result.set("error " + code + " " + message);
                done.countDown();
            }

            @Override
            public void success(String message) {
                result.set("success " + message);
                done.countDown();
            }
        };
    }

    @Test
    public void lanAgentSendsTheMagicPacketToItsTarget() throws Exception {
        byte[] mac = {0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E};
        // Port 0 takes any free port, and the 5 s timeout makes receive throw instead of hanging
        // when no packet comes.
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            receiver.setSoTimeout(5000);
            WolTarget target = new WolTarget("127.0.0.1", mac, receiver.getLocalPort());
            AtomicReference<String> result = new AtomicReference<>();
            CountDownLatch done = new CountDownLatch(1);

            new FulongLanWakeupAgent(new WakeOnLanHelperJni(), null, null, target).wakeup(into(result, done));

            DatagramPacket packet = new DatagramPacket(new byte[512], 512);
            receiver.receive(packet);
            byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
            assertEquals(102, data.length);
            for (int i = 0; i < 6; i++) {
                assertEquals((byte) 0xFF, data[i]);
            }
            // Copy i sits at bytes 6 + 6i to 11 + 6i, so i = 15 ends at byte 101, the last of 102.
            for (int i = 0; i < 16; i++) {
                assertArrayEquals(mac, Arrays.copyOfRange(data, 6 + 6 * i, 12 + 6 * i));
            }
            // The packet can arrive before the callback runs, so the result is read only after the
            // latch opens.
            assertTrue(done.await(1, TimeUnit.SECONDS));
            assertEquals("success null", result.get());
        }
    }

    /**
     * The server detail call is sent again after a 404xx/414xx answer; the detail's host names
     * come back one a line.
     */
    @Test
    public void relayAgentRetriesTheDetailAndReportsTheHostNames() throws Exception {
        List<String> paths = new CopyOnWriteArrayList<>();
        AtomicInteger calls = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The raw path keeps percent-escapes, so "a%20b" shows that the agent escaped the
            // space in "a b".
            paths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath()
                    + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            String answer = calls.getAndIncrement() == 0
                    ? "{\"code\":40416,\"message\":\"waking\"}"
                    : "{\"code\":20200,\"message\":\"OK\",\"data\":{\"hostnames\":[\"office-pc\",\"office-pc.lan\"]}}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The HTTP status is 200 for both answers, so only the code in the JSON body tells the
            // agent to retry.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            FulongAccount account = new FulongContext.Builder()
                    .setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/").setUuid("dev-1").build();
            account.getSession().setAccessToken("token-1");
            AtomicReference<String> result = new AtomicReference<>();
            CountDownLatch done = new CountDownLatch(1);

            new FulongRelayWakeupAgent(account, "a b").wakeup(into(result, done));

            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals("success office-pc\noffice-pc.lan", result.get());
            // Exactly two identical requests are expected: one retry after 40416 and none after
            // 20200.
            assertEquals(Arrays.asList("GET /api/v2/servers/a%20b Bearer token-1", "GET /api/v2/servers/a%20b Bearer token-1"), paths);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
