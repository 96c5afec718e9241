/*
 * Wires up a file-transfer session. The builder supplies a file client and a transfer recorder.
 * The constructor builds a file model and a file sink over that client, wraps them in an operation
 * view model and a transfer view model, and installs the sink on the client. The session also owns
 * a data receiver and a command receiver fed by the inherited event queues: stop shuts both down
 * and clears transfer tasks, and resume recreates any receiver left cancelled so the session can
 * run again. It acts as its own task host and builds the SRS session task from the inherited
 * server and auto-login state.
 */
package com.galsario.remote.session.builder;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.srs.SrsRequestBuilder;
import com.galsario.fulong.task.FulongSessionTask;
import com.galsario.fulong.task.FulongTask;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.service.TransferRecorder;
import com.galsario.remote.session.builder.task.TaskHost;
import com.galsario.remote.session.filemanger.mvvm.model.FileModel;
import com.galsario.remote.session.filemanger.mvvm.model.FileSink;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.FileOperationViewModel;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.FileTransferViewModel;
import com.galsario.remote.session.receiver.CmdReceiver;
import com.galsario.remote.session.receiver.DataReceiver;
import com.galsario.remote.session.sessionevent.SessionEvent;
import com.galsario.remote.session.sessionevent.SessionEventManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransferSession extends BaseSession implements TaskProvider, TaskHost {
    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");
    private final FileOperationViewModel fileListViewModel;
    private final FileTransferViewModel transferViewModel;
    public DataReceiver dataReceiver;
    public CmdReceiver cmdReceiver;
    private final FileClient.Client client;
    /**
     * Collects the file client and the recorder on top of the inherited session settings; either
     * may be left unset, in which case the session holds a null client and hands a null reporter
     * to the transfer view model.
     */
    public static class Builder extends BaseSession.SessionBuilder {
        private FileClient.Client client;
        private TransferRecorder service;

        public Builder setClient(FileClient.Client client) {
            this.client = client;
            return this;
        }

        public Builder setService(TransferRecorder service) {
            this.service = service;
            return this;
        }

        @Override
        public BaseSession build() {
            return new FileTransferSession(this);
        }
    }

    @Override
    public TaskHost getTaskHost() {
        // The session implements TaskHost itself, so it hands back its own instance.
        return this;
    }

    @Override
    public void resume() {
        super.resume();
        // A receiver cancelled by stop is not reused; a fresh one is bound to the same inherited
        // queue, while a receiver that is still live is kept.
        if (dataReceiver.isCancelled()) {
            dataReceiver = new DataReceiver(dataEventQueue);
        }
        if (cmdReceiver.isCancelled()) {
            cmdReceiver = new CmdReceiver(commandEventQueue);
        }
    }

    private FileTransferSession(Builder builder) {
        super(builder);
        dataReceiver = new DataReceiver(dataEventQueue);
        cmdReceiver = new CmdReceiver(commandEventQueue);
        client = builder.client;
        // The model and the sink are built from the same client and the same server id and name,
        // so list operations and transfers target one server.
        FileModel fileModel = new FileModel(client, builder.serverBean.getServerId(), builder.serverInfoBean.getServerName(), null);
        fileListViewModel = new FileOperationViewModel(fileModel);

        FileSink fileSink = new FileSink(fileModel, client, builder.serverBean.getServerId(), builder.serverInfoBean.getServerName(), null);
        transferViewModel = new FileTransferViewModel(builder.sessionId, fileSink);
        transferViewModel.withReporter(builder.service);

        // Without a client the sink is still created for the transfer view model, but nothing is
        // given the sink to feed it.
        if (client != null) {
            client.setSink(fileSink);
        }
    }

    @Override
    public void start() {
        logger.trace("");
        super.start();
    }

    @Override
    public FileOperationViewModel getFileViewModel() {
        return fileListViewModel;
    }

    @Override
    public void stop() {
        logger.trace("");
        // The base session stops first, then each receiver is asked to stop and awaited in turn,
        // data before command.
        super.stop();
        dataReceiver.requestStop();
        try {
            dataReceiver.awaitStop(true);
        } catch (InterruptedException e) {
            logger.error("Session data receiver stop exception:\n", e);
            // On interrupt the flag is restored and shutdown carries on, so the command receiver,
            // the stop event and task clearing still run.
            Thread.currentThread().interrupt();
        }
        cmdReceiver.requestStop();
        try {
            cmdReceiver.awaitStop(true);
        } catch (InterruptedException e) {
            logger.error("Session cmd receiver stop exception:\n", e);
            Thread.currentThread().interrupt();
        }

        SessionEventManager.getInstance().send(deviceId, 3, SessionEvent.EventType.STOP);
        // Transfer tasks are cleared last, after both receivers have stopped and the stop event is
        // sent.
        transferViewModel.clearTasks();
    }

    @Override
    public FileTransferViewModel getFileTransferViewModel() {
        return transferViewModel;
    }

    @Override
    public ServerInfoBean getServerInfo() {
        return serverInfoBean;
    }

    @Override
    public FulongTask createTask(FulongAccount account) {
        // The connection type combines the server info's session type with the server bean; the
        // request id is the auto-login session id as a string, and the video quality field is 15
        // when auto-login is enabled and 13 otherwise.
        int connType = BaseSession.resolveConnectType(serverInfoBean.sessionConnType(), serverBean);
        return new FulongSessionTask(
                account,
                new SrsRequestBuilder.Builder(account)
                        .setRequestId(String.valueOf(this.sessionAutoLogin.getSessionId()))
                        .setClientId(account.getClientId())
                        .setServerId(this.serverBean.getServerId())
                        .setCategory(String.valueOf(2))
                        .setStatus(SrsRequestBuilder.Status.SUCCESS)
                        .setVideoQuality(String.valueOf(this.sessionAutoLogin.isEnabled() ? 15 : 13))
                        .setConnectionType(String.valueOf(connType))
                        .build());
    }

    /**
     * Exposes the builder's client through its Api type; returns null if the builder never set
     * one.
     */
    public FileClient.Api getClient() {
        return client;
    }
}
