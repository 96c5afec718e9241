/*
 * Tracks the file transfer tasks of one session in a map keyed by the client's file id and held
 * inside a LiveData. Create, retry and remove calls change the map from the UI side. The client
 * callback registered in the constructor rewrites each entry as status, progress, completion or
 * errors arrive, each time replacing the Resource wrapper with one for the new state. Every change
 * edits the same map and posts it again, after which reportStats totals counts and byte sizes for
 * each direction and hands them, with the session id, to the reporter once withReporter has set
 * one. Start, pause and cancel only forward to the client, and the map changes when the client
 * calls back.
 */
package com.galsario.remote.session.filemanger.mvvm.viewmodel;

import androidx.annotation.AnyThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.service.TransferRecorder;
import com.galsario.remote.session.filemanger.fileutils.FileEntry;
import com.galsario.remote.session.filemanger.fileutils.FileTask;
import com.galsario.remote.session.filemanger.mvvm.model.FileTransferClient;
import com.galsario.remote.session.filemanger.mvvm.model.Resource;
import com.galsario.remote.utils.StringUtils;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransferViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");

    private final long sessionId;
    private final FileTransferClient client;
    /**
     * The shown code never swaps this map. Every change edits it in place, then passes the same
     * instance to postValue. ConcurrentHashMap lets client callbacks and UI calls touch it together.
     */
    private final MutableLiveData<Map<String, Resource<FileTask>>> tasks = new MutableLiveData<>(new ConcurrentHashMap<>());
    private final MutableLiveData<FileTask> uploadCompleted = new MutableLiveData<>();
    private final MutableLiveData<FileTask> downloadCompleted = new MutableLiveData<>();
    /**
     * These two objects are reused: reportStats overwrites them each time and clearTasks zeroes
     * them, so the reporter always receives the same two instances.
     */
    private final TransferRecorder.TransferStats downloadStats = new TransferRecorder.TransferStats();
    private final TransferRecorder.TransferStats uploadStats = new TransferRecorder.TransferStats();
    /**
     * Stays null until withReporter is called; while it is null, reportStats returns at once and
     * clearTasks skips its stats reset.
     */
    private TransferRecorder reporter;

    public FileTransferViewModel(long sessionId, FileTransferClient client) {
        this.sessionId = sessionId;
        this.client = client;
        client.setCallback(new FileTransferClient.TransferCallback() {
            @Override
            public void onStatusChanged(String fileId, int status) {
                logger.trace("fileId:{}, ftc status:{}", fileId, status);
                // Callbacks for ids that are not in the map, such as ids already removed, are only
                // logged.
                var list = tasks.getValue();
                Resource<FileTask> resource = list.get(fileId);
                if (resource != null && resource.data != null) {
                    // Status 0 and 1 both map to pending, 2 to running and 3 to paused. For any
                    // other value the entry is left as it was, but the map is still posted and the
                    // stats still reported.
                    switch (status) {
                        case 0:
                        case 1:
                            list.put(fileId, Resource.pending(resource.data.withStatus(status)));
                            break;
                        case 2:
                            list.put(fileId, Resource.running(resource.data.withStatus(status)));
                            break;
                        case 3:
                            list.put(fileId, Resource.paused(resource.data.withStatus(status)));
                            break;
                        default:

                    }
                    tasks.postValue(list);
                    reportStats();
                } else {
                    logger.warn("Last fileId:{}'s resource should not be null", fileId);
                }
            }

            @Override
            public void onCompleted(String fileId) {
                logger.trace("fileId:{}", fileId);
                var list = tasks.getValue();
                Resource<FileTask> resource = list.get(fileId);
                if (resource != null) {
                    // The end time is set on the existing task object before it is rewrapped as
                    // success, so the same FileTask instance moves into the new entry.
                    resource.data.setEndTime(System.currentTimeMillis());
                    list.put(fileId, Resource.success(resource.data));
                    tasks.postValue(list);
                    // Type 0 completions go to downloadCompleted and type 1 completions to
                    // uploadCompleted; any other type only updates the map.
                    if (0 == resource.data.type) {
                        downloadCompleted.postValue(resource.data);
                    } else if (1 == resource.data.type) {
                        uploadCompleted.postValue(resource.data);
                    }
                    reportStats();
                } else {
                    logger.warn("Last fileId:{}'s resource should not be null", fileId);
                }
            }

            @Override
            public void onProgress(String fileId, long total, long progress, long speed) {
                logger.trace("fileId:{}, totalSize:{}, progressSize:{}, bps:{}", fileId, total, progress, speed);
                var list = tasks.getValue();
                Resource<FileTask> resource = list.get(fileId);
                if (resource != null) {
                    // Only the transferred byte count is stored, while total and speed are just
                    // logged. Any progress callback marks the entry running, whatever state it was
                    // in before.
                    list.put(fileId, Resource.running(resource.data.withProgress(progress)));
                    tasks.postValue(list);
                    reportStats();
                } else {
                    logger.warn("Last fileId:{}'s resource should not be null", fileId);
                }
            }

            @Override
            public void onError(String fileId, int error) {
                logger.trace("fileId:{}, error:{}", fileId, error);
                var list = tasks.getValue();
                Resource<FileTask> resource = list.get(fileId);
                if (resource != null) {
                    // Code 1 becomes CANCEL, which reportStats leaves out of counts and sizes.
                    // Every other code becomes ERROR, which counts as a failure and is the only
                    // state retryDownload accepts.
                    if (1 == error) {
                        list.put(fileId, Resource.cancel(resource.data.withError(error)));
                    } else {
                        list.put(fileId, Resource.error(resource.data.withError(error)));
                    }
                    tasks.postValue(list);
                    reportStats();
                } else {
                    logger.warn("Last fileId:{}'s resource should not be null", fileId);
                }
            }
        });
    }

    // Task type 0 counts as download, 1 as upload
    private synchronized void reportStats() {
        if (reporter == null)
            return;

        // Example: download entries of one SUCCESS with 100 of 100 bytes, one ERROR with 50 of
        // 200, and one CANCEL of 300 bytes give count 2, success 1, failures 1, size 300 and
        // progress 150.
        int up_count = 0;
        int up_success = 0;
        int up_failures = 0;
        long up_size = 0;
        long up_progress = 0;
        int down_count = 0;
        int down_success = 0;
        int down_failures = 0;
        long down_size = 0;
        long down_progress = 0;
        var tasks = this.tasks.getValue();
        // Entries whose type is neither 0 nor 1 are skipped entirely.
        for (Resource<FileTask> entry : tasks.values()) {
            if (0 == entry.data.type) {
                // Cancelled entries drop out of count and sizes, but pending, running and paused
                // ones stay in, so the count includes unfinished tasks.
                if (Resource.Status.CANCEL != entry.status) {
                    down_count += 1;
                    down_size += entry.data.getTotalSize();
                    down_progress += entry.data.getTransferredSize();
                }
                if (Resource.Status.SUCCESS == entry.status) {
                    down_success += 1;
                } else if (Resource.Status.ERROR == entry.status) {
                    down_failures += 1;
                }
            } else if (1 == entry.data.type) {
                if (Resource.Status.CANCEL != entry.status) {
                    up_count += 1;
                    up_size += entry.data.getTotalSize();
                    up_progress += entry.data.getTransferredSize();
                }
                if (Resource.Status.SUCCESS == entry.status) {
                    up_success += 1;
                } else if (Resource.Status.ERROR == entry.status) {
                    up_failures += 1;
                }
            }
        }
        downloadStats
                .setCount(down_count)
                .setTransferCount(down_success)
                .setFailCount(down_failures)
                .setSizes(down_size, down_progress);

        uploadStats
                .setCount(up_count)
                .setTransferCount(up_success)
                .setFailCount(up_failures)
                .setSizes(up_size, up_progress);

        // The method is synchronized and shares its lock with clearTasks, so a reset cannot
        // interleave with a report filling the same two stats objects.
        reporter.record(sessionId, downloadStats, uploadStats);
    }

    public void clearCompleted() {
        downloadCompleted.postValue(null);
        uploadCompleted.postValue(null);
    }

    @AnyThread
    public void cancelTask(String fileId) {
        logger.trace("fileId:{}", fileId);
        // This only asks the client to cancel; the map stays untouched until the client calls
        // back.
        client.cancel(fileId);
    }

    public synchronized void clearTasks() {
        // The map is cleared in place and reposted. Zeroed stats are then sent straight away,
        // without going through reportStats.
        tasks.getValue().clear();
        tasks.postValue(tasks.getValue());
        if (reporter != null) {
            downloadStats.reset();
            uploadStats.reset();
            reporter.record(sessionId, downloadStats, uploadStats);
        }
    }

    @AnyThread
    public void retryDownload(String fileId) {
        logger.trace("fileId:{}", fileId);
        if (StringUtils.isEmpty(fileId))
            return;
        Map<String, Resource<FileTask>> list = tasks.getValue();
        Resource<FileTask> resource = list.get(fileId);
        // Only ERROR entries are retried; unknown ids and entries that are cancelled, finished or
        // still active are logged and ignored.
        if (null == resource || Resource.Status.ERROR != resource.status) {
            logger.warn("retryDownload invalid, Last fileId:{} already removed or still in progress", fileId);
            return;
        }
        FileTask task = resource.data;
        if (null != task) {
            FileEntry remote = task.getSource();
            FileEntry local = task.getTarget();
            // Both task types are handled here. The old id is dropped, and the client issues a new
            // id for a fresh transfer built from the old source and target, which is stored as
            // pending.
            if (task.type == 0) {
                tasks.getValue().remove(fileId);
                String newFileId = client.createDownload(remote.path, remote.size, remote.modifiedTime, local.path, local.getName());
                tasks.getValue().put(newFileId, Resource.pending(new FileTask(newFileId, local, remote, 0)));
                // No stats are reported here; they refresh on the next client callback for the new
                // id.
                tasks.postValue(tasks.getValue());
            } else if (task.type == 1) {
                tasks.getValue().remove(fileId);
                String newFileId = client.createUpload(remote.path, local.path, local.getName());
                tasks.getValue().put(newFileId, Resource.pending(new FileTask(newFileId, remote, local, 1)));
                tasks.postValue(tasks.getValue());
            }
        }
    }

    public FileTransferViewModel withReporter(TransferRecorder reporter) {
        this.reporter = reporter;
        return this;
    }

    @AnyThread
    public String createDownloadTask(FileEntry remote, FileEntry local) {
        // The id comes from the client, so the map entry is made only after the client has created
        // the transfer. If that id is already mapped, the old entry is kept and only a warning is
        // logged.
        String fileId = client.createDownload(remote.path, remote.size, remote.modifiedTime, local.path, local.getName());
        Resource<FileTask> resource = tasks.getValue().get(fileId);
        if (resource != null) {
            logger.warn("Last fileId:{} still in liveData", fileId);
        } else {
            tasks.getValue().put(fileId, Resource.pending(new FileTask(fileId, local, remote, 0)));
        }
        // The map is posted even when nothing changed, so observers read it again.
        tasks.postValue(tasks.getValue());
        return fileId;
    }

    @AnyThread
    public String createUploadTask(FileEntry local, FileEntry remote) {
        logger.trace("");
        String fileId = client.createUpload(local.path, remote.path, remote.getName());
        Resource<FileTask> resource = tasks.getValue().get(fileId);
        if (resource != null) {
            logger.warn("Last fileId:{} still in liveData", fileId);
        } else {
            tasks.getValue().put(fileId, Resource.pending(new FileTask(fileId, local, remote, 1)));
        }
        tasks.postValue(tasks.getValue());
        return fileId;
    }

    @AnyThread
    public void startDownload(FileEntry local, String fileId) {
        logger.trace("fileId:{}", fileId);
        client.startDownload(fileId, local.path);
    }

    @AnyThread
    public void startUpload(FileEntry local, String fileId) {
        logger.trace("fileId:{}", fileId);
        client.startUpload(fileId, local.path);
    }

    public void resumeAll() {
        logger.info("");
        // Every entry is passed on whatever its status. Type 0 goes to startDownload and any other
        // type to startUpload, both using the task's entry as the local file.
        for (Resource<FileTask> fileTaskResource : this.tasks.getValue().values()) {
            if (fileTaskResource.data.type == 0) {
                startDownload(fileTaskResource.data.entry, fileTaskResource.data.fileId);
            } else {
                startUpload(fileTaskResource.data.entry, fileTaskResource.data.fileId);
            }
        }
    }

    @AnyThread
    public void resumeTask(String id) {
        logger.trace("id:{}", id);
        if (StringUtils.isEmpty(id))
            return;
        Resource<FileTask> fileTask = tasks.getValue().get(id);
        if (fileTask != null) {
            // Unknown ids are ignored. Type 0 restarts as a download and any other type as an
            // upload.
            if (fileTask.data.type == 0) {
                startDownload(fileTask.data.entry, id);
            } else {
                startUpload(fileTask.data.entry, id);
            }
        }
    }

    public LiveData<Map<String, Resource<FileTask>>> get() {
        // Observers get the very map instance that later calls keep editing, not a snapshot.
        return tasks;
    }

    @AnyThread
    public void resumeTasks(Collection<String> ids) {
        logger.trace("ids:{}", ids);
        if (ids == null)
            return;

        for (var id : ids) {
            resumeTask(id);
        }
    }

    public LiveData<FileTask> getDownloadCompleted() {
        return downloadCompleted;
    }

    public LiveData<FileTask> getUploadCompleted() {
        return uploadCompleted;
    }

    @AnyThread
    public void pauseTask(String fileId) {
        logger.trace("fileId:{}", fileId);
        client.pause(fileId);
    }

    public void removeTask(String fileId) {
        logger.trace("fileId:{}", fileId);
        // The task is removed at once. Posting the map and then recomputing the stats drops the
        // removed task from the reporter's totals.
        tasks.getValue().remove(fileId);
        tasks.postValue(tasks.getValue());
        reportStats();
    }

    public void removeTasks(Collection<String> ids) {
        logger.trace("ids:{}", ids);
        var list = tasks.getValue();
        for (var id : ids) {
            list.remove(id);
        }
        // A single post and a single report cover the whole batch of removals.
        tasks.postValue(list);
        reportStats();
    }
}
