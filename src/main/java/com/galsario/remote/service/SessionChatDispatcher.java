/*
 * Routes chat text for sessions to listeners. sendContent wraps the text in a ChatMessage and
 * posts it to a Handler on the given Looper; the handler then calls the builder callback's
 * onMessageQueued and the ChatListener with sequence 0. sendSessionMessage works synchronously on
 * the caller's thread: it calls the session's MessageListener, found through the SessionLookup,
 * then onSessionMessage, then the ChatListener with sequence 1. There is one builder callback, one
 * lookup and one chat listener, each replaced by its setter or add call.
 */
package com.galsario.remote.service;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.galsario.remote.session.builder.MessageListener;
import com.galsario.remote.session.builder.SessionMessageSink;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionChatDispatcher extends Binder implements ChatService, SessionMessageSink, Handler.Callback {

    private final Logger               log = LoggerFactory.getLogger("ST-Remote");

    /**
     * Bound to the constructor's Looper, so queued content is dispatched on that looper's thread
     * in posting order.
     */
    private final Handler              handler;
    private ChatService.BuilderCallback builderListener;
    private SessionLookup              sessionLookup;
    private ChatListener               chatListener;

    private int                        messageSeq = 0;

    private static final int           MSG_DISPATCH = 0;

    public interface SessionLookup {
        MessageListener findSession(long id);
    }

    public interface ChatListener {
        void onChat(long id, String content, int sequence);
    }

    public SessionChatDispatcher(Looper looper) {
        this.handler = new Handler(looper, this);
    }

    /**
     * Runs on the handler's thread. The third argument passed to onChat is the constant 0, not the
     * message's seq.
     */
    private void dispatchMessage(ChatMessage msg ) {
        if ( builderListener != null ) {
            builderListener.onMessageQueued(msg.sessionId, msg.content);
        }
        if ( chatListener != null ) {
            chatListener.onChat(msg.sessionId, msg.content, 0);
        }
    }

    /**
     * Synchronized so concurrent senders get distinct numbers.
     */
    private synchronized int nextSeq() {
        return messageSeq++;
    }

    // resolves the session through the registered lookup
    private MessageListener findSession(long id) {
        // setSessionLookup must be called first; with no lookup set, this throws
        // NullPointerException.
        return sessionLookup.findSession(id);
    }

    @Override
    public void removeListener(ChatService.BuilderCallback listener) {
        log.trace("");
        // Clears only when the same instance is passed, so removing a listener that was already
        // replaced leaves the current one in place.
        if ( this.builderListener == listener ) this.builderListener = null;
    }

    @Override
    public void addListener(ChatService.BuilderCallback listener) {
        log.trace("");
        // Replaces any earlier listener; only one is kept.
        this.builderListener = listener;
    }

    @Override
    public void sendContent(long id, String msg) {
        log.trace("content:{}", msg);
        ChatMessage chatMessage = new ChatMessage.Builder().setSessionId(id).setSeq(nextSeq()).setContent(msg).setTime(SystemClock.elapsedRealtime()).build();
        Message message = handler.obtainMessage(MSG_DISPATCH, chatMessage);
        // Returns before any listener runs; delivery happens later in handleMessage.
        message.sendToTarget();
    }

    @Override
    public void sendSessionMessage(long id, String msg) {
        log.trace("");
        ChatMessage chatMessage = new ChatMessage.Builder().setSessionId(id).setSeq(nextSeq()).setContent(msg).setTime(SystemClock.elapsedRealtime()).setSessionMessage(true).build();
        // Unlike sendContent, listeners are called directly on the caller's thread; a session with
        // no listener is skipped.
        MessageListener listener = findSession(id);
        if ( listener != null ) listener.onMessage(msg);

        if ( builderListener != null ) {
            builderListener.onSessionMessage(id, msg);
        }

        if ( chatListener != null ) {
            // Passes the constant 1 to mark a session message, in contrast to the 0 used for
            // queued content.
            chatListener.onChat(chatMessage.sessionId, chatMessage.content, 1);
        }
    }

    public void setSessionLookup(SessionLookup lookup) {
        this.sessionLookup = lookup;
    }

    public void setChatListener(ChatListener chatListener) {
        this.chatListener = chatListener;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MSG_DISPATCH:
                dispatchMessage((ChatMessage) msg.obj);
                break;
        }
        // Returning false lets the Handler run its own handleMessage as well, per the
        // Handler.Callback contract.
        return false;
    }
}
