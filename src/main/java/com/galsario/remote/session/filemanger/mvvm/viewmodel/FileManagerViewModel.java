/*
 * Keeps the state of the file browser on top of a repository. The constructor registers listeners
 * that record the current directory and item name, push paths queued for deletion onto a stack,
 * and forward file lists and transfer states into LiveData. The other public methods either read
 * that recorded state or pass a request straight to the repository, whose answers come back
 * through the same listeners. Results arrive by postValue, so observers see them on the main
 * thread, and several posts made before delivery collapse into the last one.
 */
package com.galsario.remote.session.filemanger.mvvm.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.session.filemanger.mvvm.model.FileList;
import com.galsario.remote.session.filemanger.mvvm.model.FileTransferRepository;
import com.galsario.remote.session.filemanger.mvvm.model.Resource;
import com.galsario.remote.session.filemanger.mvvm.model.TransferState;

import java.io.File;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileManagerViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");

    private final FileTransferRepository repository;
    private final MutableLiveData<Resource<TransferState>> operationResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<FileList>> fileList = new MutableLiveData<>();
    /**
     * Holds paths from onPendingDelete, which getPendingDeleteFile hands back newest first; a path
     * pushed twice is returned twice.
     */
    private final Stack<String> pendingDeletes = new Stack<>();
    private String currentName;
    private File currentFile;

    public FileManagerViewModel(FileTransferRepository repository) {
        this.repository = repository;
        repository.setBrowserListener(new FileTransferRepository.BrowserListener() {
            @Override
            public void onCurrentChanged(String dir, String file) {
                // dir becomes a File while file stays a plain name, so both getters return null
                // until this callback first runs, and again after clearCurrent.
                currentFile = new File(dir);
                currentName = file;
            }

            @Override
            public void onPendingDelete(String file) {
                pendingDeletes.push(file);
            }

            @Override
            public void onMessage(String text) {

            }

            @Override
            public void onFileList(Resource<FileList> res) {
                fileList.postValue(res);
            }
        });

        repository.setTransferListener(new FileTransferRepository.TransferListener() {
            @Override
            public void onTransferState(Resource<TransferState> state) {
                operationResult.postValue(state);
            }

            @Override
            public void onTransferCompleted(Resource<TransferState> state) {

            }
        });
    }

    public String getCurrentName() {
        return currentName;
    }

    public File getCurrentFile() {
        return currentFile;
    }

    public void deleteFiles(String[] files) {
        repository.deleteFiles(files);
    }

    public void requestDeleteFile(File file) {
        repository.deleteFile(file);
    }

    public void createFolder(File file, String newName) {
        repository.createFolder(file, newName);
    }

    public void setFileList(Resource<FileList> fileResource) {
        // This shares the LiveData with onFileList, so whichever post is delivered last is the
        // value observers keep.
        fileList.postValue(fileResource);
    }

    public void selectAllSortModes() {
        // Issues the four sort modes as four separate repository calls, in the fixed order 1, 2,
        // 3, 4.
        repository.setSortMode(1);
        repository.setSortMode(2);
        repository.setSortMode(3);
        repository.setSortMode(4);
    }

    public void setSortMode(int type) {
        repository.setSortMode(type);
    }

    public void clearCurrent() {
        currentFile = null;
        currentName = null;
    }

    public void addFiles(List<File> path) {
        repository.addFiles(path);
    }

    public LiveData<Resource<TransferState>> getOperationResult() {
        return operationResult;
    }

    public void enterFolder(@Nullable String path) {
        repository.enterFolder(path);
    }

    public LiveData<Resource<FileList>> getFileList() {
        return fileList;
    }

    /**
     * Pops the most recent pending path. On an empty stack, pop throws EmptyStackException, which
     * is logged and turned into a null return, so callers must check for null.
     */
    public File getPendingDeleteFile() {
        try {
            return new File(pendingDeletes.pop());
        } catch (EmptyStackException e) {
            logger.warn("getPendingDeleteFile exception:\n", e);
        } catch (Exception e) {
            logger.warn("getPendingDeleteFile exception:\n", e);
        }
        return null;
    }

}
