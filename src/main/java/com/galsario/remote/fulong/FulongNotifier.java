package com.galsario.remote.fulong;

import com.galsario.fulong.json.FulongCommandJson;
import com.galsario.remote.SessionNotice;
import com.galsario.remote.service.CommandPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tells observers how the app's cloud calls end: the code of the last status or error and its
 * message. Observers read them back with getCode and getMessage. Commands the cloud added to its
 * answers wait here until an observer handles them (handleCommands).
 */
public class FulongNotifier extends Observable {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Fulong");
    private static final FulongNotifier INSTANCE = new FulongNotifier();

    private int code;
    private String message;
    private int taskId;
    private SessionNotice notice;
    private final List<PendingCommand> commands = new ArrayList<>();

    /**
     * A command with the cloud address whose answer carried it.
     */
    private static final class PendingCommand {
        final FulongCommandJson command;
        final String owner;

        PendingCommand(FulongCommandJson command, String owner) {
            this.command = command;
            this.owner = owner;
        }
    }

    private FulongNotifier() {
    }

    public static FulongNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * Errors a caller may pass on as an answer rather than a failure: the cloud knows no such
     * resource (HTTP 404 family, codes 404xx).
     */
    public static boolean isAllowed(int result, int errorCode) {
        return errorCode / 100 == 404;
    }

    public synchronized int getCode() {
        return code;
    }

    public synchronized String getMessage() {
        return message;
    }

    public synchronized void setErrorMessage(String message) {
        this.message = message;
    }

    public synchronized void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void notifyStatus(int status) {
        synchronized (this) {
            code = status;
        }
        setChanged();
        notifyObservers(status);
    }

    public synchronized void setNotice(SessionNotice notice) {
        this.notice = notice;
    }

    /**
     * Keeps a command of an answer from the cloud at owner (the address to sign in at again when
     * the command logs off) for the next handleCommands; observers hear of it with the next status.
     */
    public synchronized void setCommand(FulongCommandJson command, String owner) {
        if (command != null) {
            commands.add(new PendingCommand(command, owner));
        }
    }

    /**
     * Runs each waiting command, oldest first, through the policy, which carries it out; each is
     * handled once.
     */
    public void handleCommands(CommandPolicy policy) {
        final List<PendingCommand> pending;
        synchronized (this) {
            pending = new ArrayList<>(commands);
            commands.clear();
        }
        for (PendingCommand item : pending) {
            if (!policy.canExecute(item.command, item.owner)) {
                LOG.info("command not carried out");
            }
        }
    }

    public synchronized void reset() {
        code = 0;
        message = null;
        taskId = 0;
        notice = null;
        commands.clear();
    }
}
