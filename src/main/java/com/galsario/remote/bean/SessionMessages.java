package com.galsario.remote.bean;

import androidx.annotation.Nullable;

import com.galsario.fulong.GsonHolder;

import java.nio.charset.StandardCharsets;

/**
 * Messages the native core delivers for a session, decoded from its byte payloads.
 */
public final class SessionMessages {
    private SessionMessages() {
    }

    /** A message of one session. */
    public abstract static class SessionMessage {
        public final long sessionId;

        protected SessionMessage(long sessionId) {
            this.sessionId = sessionId;
        }
    }

    private static String text(@Nullable byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** A JSON command from the remote side; command is null when the payload is not JSON. */
    public static class CommandMessage extends SessionMessage {
        @Nullable
        public final CommandJsonBean command;

        public CommandMessage(long sessionId, byte[] bytes) {
            super(sessionId);
            CommandJsonBean parsed = null;
            try {
                parsed = GsonHolder.getGson().fromJson(text(bytes), CommandJsonBean.class);
            } catch (RuntimeException ignored) {
            }
            command = parsed;
        }
    }

    /** Configuration text sent by the remote side. */
    public static class ConfigMessage extends SessionMessage {
        public final String text;

        public ConfigMessage(long sessionId, byte[] bytes) {
            super(sessionId);
            text = text(bytes);
        }
    }

    /** A chat line from the remote side. */
    public static class ChatMessage extends SessionMessage {
        public final String text;

        public ChatMessage(long sessionId, byte[] bytes) {
            super(sessionId);
            text = text(bytes);
        }
    }

    /** Input data sent back by the remote side. */
    public static class SessionDataMessage extends SessionMessage {
        public final byte[] data;

        public SessionDataMessage(long sessionId, byte[] data) {
            super(sessionId);
            this.data = data;
        }
    }

    /** The remote side's response to a command. */
    public static class ResponseMessage extends SessionMessage {
        public final int command;
        public final int response;
        public final byte[] data;

        public ResponseMessage(long sessionId, int command, int response, byte[] data) {
            super(sessionId);
            this.command = command;
            this.response = response;
            this.data = data;
        }
    }

    /** One display of the remote computer, as its display list names it. */
    public static class DisplayInfo {
        public Long id;
        public String title;
        private boolean main;
        private boolean current;
        private boolean active;

        public boolean isMain() {
            return main;
        }

        public boolean isCurrent() {
            return current;
        }

        public boolean isActive() {
            return active;
        }
    }

    public enum FileDirection {
        UPLOAD,
        DOWNLOAD
    }

    /** Progress of one file transfer. */
    public static class FileTransferMessage extends SessionMessage {
        public final FileDirection direction;
        public final byte[] taskId;
        public final byte[] fileId;
        public final long fileSize;
        public final long transferredSize;
        public final int error;

        public FileTransferMessage(long sessionId, FileDirection direction, byte[] taskId, byte[] fileId,
                                   long fileSize, long transferredSize, int error) {
            super(sessionId);
            this.direction = direction;
            this.taskId = taskId;
            this.fileId = fileId;
            this.fileSize = fileSize;
            this.transferredSize = transferredSize;
            this.error = error;
        }
    }
}
