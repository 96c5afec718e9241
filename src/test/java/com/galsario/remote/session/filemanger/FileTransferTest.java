/*
 * Drives one download end to end: the view model creates and starts the task through the sink and
 * a recording client, then progress and completion are fed straight into the sink as the client
 * would report them. After each report the main looper is idled, so queued work has run before the
 * view model's map of task resources is read. That map is keyed by the id the client returned. The
 * client's call log then shows which calls the view model path made, and in what order.
 */
package com.galsario.remote.session.filemanger;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.session.filemanger.fileutils.FileEntry;
import com.galsario.remote.session.filemanger.fileutils.FileTask;
import com.galsario.remote.session.filemanger.mvvm.model.FileModel;
import com.galsario.remote.session.filemanger.mvvm.model.FileSink;
import com.galsario.remote.session.filemanger.mvvm.model.Resource;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.FileTransferViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A download through the transfer view model, the sink and a file client, with the client's
 * reports coming back through the sink.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileTransferTest {

    /** Records the calls; ids are "f1", "f2"... */
    private static class RecordingClient implements FileClient.Api {
        /**
         * Only the create and start methods append here; pause, cancel, list, delete and
         * createFolder leave no trace, so the log shows just those two kinds of call.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public String createDownload(String remotePath, long size, long modifiedTime, String localPath, String name) {
            calls.add("createDownload " + remotePath + " -> " + localPath);
            // The id is taken from the log length after appending, so it counts every recorded
            // call: a first createDownload gives "f1", and a create made after one start would
            // give "f3".
            return "f" + calls.size();
        }

        @Override
        public String createUpload(String localPath, String remotePath, String name) {
            calls.add("createUpload " + localPath + " -> " + remotePath);
            return "f" + calls.size();
        }

        @Override
        public void startDownload(String fileId, String localPath) {
            calls.add("startDownload " + fileId);
        }

        @Override
        public void startUpload(String fileId, String localPath) {
            calls.add("startUpload " + fileId);
        }

        @Override
        public void pause(String fileId) {
        }

        @Override
        public void cancel(String fileId) {
        }

        @Override
        public void list(String path) {
        }

        @Override
        public void delete(String path) {
        }

        @Override
        public void createFolder(String path) {
        }
    }

    @Test
    public void downloadRunsToSuccess() {
        RecordingClient client = new RecordingClient();
        FileModel model = new FileModel(client, "server", "windows", null);
        FileSink sink = new FileSink(model, client, "server", "windows", null);
        FileTransferViewModel viewModel = new FileTransferViewModel(7, sink);

        FileEntry remote = new FileEntry("C:\\docs\\a.txt", 100, 0);
        FileEntry local = new FileEntry("/sdcard/a.txt", 0, 0);
        // The id handed back is the client's, "f1", and it is the key for every later lookup in
        // the view model's map.
        String id = viewModel.createDownloadTask(remote, local);
        viewModel.startDownload(local, id);
        // Reports total 100 and transferred 40 for the task; the last argument is not checked
        // below.
        sink.onProgress(id, 100, 40, 10);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Resource<FileTask> running = viewModel.get().getValue().get(id);
        assertEquals(Resource.Status.RUNNING, running.status);
        assertEquals(40, running.data.getTransferredSize());
        assertEquals(100, running.data.getTotalSize());

        sink.onCompleted(id);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Resource.Status.SUCCESS, viewModel.get().getValue().get(id).status);
        assertEquals("a.txt", viewModel.getDownloadCompleted().getValue().getTarget().getName());
        assertEquals("[createDownload C:\\docs\\a.txt -> /sdcard/a.txt, startDownload f1]", client.calls.toString());
    }
}
