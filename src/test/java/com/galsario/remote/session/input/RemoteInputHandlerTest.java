/*
 * Binds a remote input handler to session 42 on a proxy client service that logs only key packets
 * and mouse events. It then checks that typed text is split into one packet per character and that
 * nothing is sent after unbinding.
 */
package com.galsario.remote.session.input;

import static org.junit.Assert.assertEquals;

import com.galsario.remote.bean.PointerEvent;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.session.input.key.SessionKeyPacket;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Typed text and pointer packets from the remote input handler reach the client service for the
 * bound session, and nothing does once it is unbound.
 */
public class RemoteInputHandlerTest {

    private final List<String> sent = new ArrayList<>();
    /**
     * A dynamic proxy over the interface: args[0] is the session id and args[1] the packet; every
     * call returns null, which only suits methods returning void or an object.
     */
    private final ClientServiceApi service = (ClientServiceApi) Proxy.newProxyInstance(
            ClientServiceApi.class.getClassLoader(), new Class<?>[]{ClientServiceApi.class},
            (proxy, method, args) -> {
                if (method.getName().equals("sendKeyPacket")) {
                    SessionKeyPacket p = (SessionKeyPacket) args[1];
                    sent.add(args[0] + ":key " + p.action + " " + (char) p.unicodeChar);
                } else if (method.getName().equals("sendMouseEvent")) {
                    PointerEvent e = (PointerEvent) args[1];
                    sent.add(args[0] + ":pointer " + e.code);
                }
                return null;
            });

    @Test
    public void typedTextBecomesOneCharacterPacketEach() {
        RemoteInputHandler handler = new RemoteInputHandler(new InputState());
        handler.bindSession(42, service);
        handler.sendText("hi!");
        assertEquals("[42:key 64 h, 42:key 64 i, 42:key 64 !]", sent.toString());

        handler.unbindSession(42, service);
        handler.sendText("x");
        // Still three: the x typed after unbinding added nothing.
        assertEquals(3, sent.size());
    }
}
