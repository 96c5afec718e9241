/*
 * Bridges repository callbacks to LiveData for the file operation screen. Messages, file lists,
 * transfer states and finished transfers are each posted to their own holder, while current-item
 * and pending-delete callbacks are received and dropped. Requests such as creating folders and
 * adding, opening or deleting files go straight to the repository, and their results come back
 * through the listeners registered in the constructor. Unlike every other holder here, the counter
 * is set synchronously.
 */
package com.galsario.remote.session.filemanger.mvvm.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.session.filemanger.fileutils.FileEntry;
import com.galsario.remote.session.filemanger.mvvm.model.FileList;
import com.galsario.remote.session.filemanger.mvvm.model.FileTransferRepository;
import com.galsario.remote.session.filemanger.mvvm.model.Resource;
import com.galsario.remote.session.filemanger.mvvm.model.TransferState;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileOperationViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");
    private final FileTransferRepository repository;
    private final MutableLiveData<Resource<TransferState>> transferState = new MutableLiveData<>();
    /**
     * This field is public and mutable, so outside code can both read and write it; in this class
     * it is fed only by onTransferCompleted.
     */
    public final MutableLiveData<Resource<TransferState>> completedTransfers = new MutableLiveData<>();
    private final MutableLiveData<String> message = new MutableLiveData<>();
    private final MutableLiveData<Resource<FileList>> fileList = new MutableLiveData<>();
    /**
     * The counter is written only through setCounter, with setValue rather than postValue.
     */
    private final MutableLiveData<Integer> counter = new MutableLiveData<>();

    public FileOperationViewModel(FileTransferRepository repository) {
        this.repository = repository;
        repository.setBrowserListener(new FileTransferRepository.BrowserListener() {
            @Override
            public void onCurrentChanged(String dir, String file) {

            }

            @Override
            public void onPendingDelete(String file) {

            }

            @Override
            public void onMessage(String text) {
                // postValue lets the repository call from any thread. Observers receive the text
                // on the main thread, and messages posted faster than they are delivered collapse
                // into the latest one.
                message.postValue(text);
            }

            @Override
            public void onFileList(Resource<FileList> fileResource) {
                fileList.postValue(fileResource);
            }
        });

        repository.setTransferListener(new FileTransferRepository.TransferListener() {
            @Override
            public void onTransferState(Resource<TransferState> state) {
                transferState.postValue(state);
            }

            @Override
            public void onTransferCompleted(Resource<TransferState> state) {
                // Finished transfers go to their own holder, so an observer of transferState alone
                // does not see them.
                completedTransfers.postValue(state);
            }
        });
    }

    public void createFolder(FileEntry file, String newName) {
        repository.createFolder(file, newName);
    }

    public void setCounter(Integer count) {
        // setValue must run on the main thread and notifies observers before it returns, unlike
        // the postValue used elsewhere in this class.
        counter.setValue(count);
    }

    public void setFileList(Resource<FileList> fileResource) {
        // This is the same holder that onFileList posts to, so the last delivered post wins.
        fileList.postValue(fileResource);
    }

    public void onCounterChanged(int count) {
        
    }

    public void addFiles(List<FileEntry> path) {
        repository.addFiles(path);
    }

    public LiveData<Resource<TransferState>> getTransferState() {
        return transferState;
    }

    public void enterFolder(@Nullable String path) {
        repository.enterFolder(path);
    }

    public MutableLiveData<Integer> getCounter() {
        return counter;
    }

    public LiveData<String> getMessage() {
        return message;
    }

    public LiveData<Resource<FileList>> getFileList() {
        return fileList;
    }

    public void deleteFiles(String[] files) {
        repository.deleteFiles(files);
    }

    public void openFile(@Nullable String path) {
        repository.openFile(path);
    }

    public void deleteFile(FileEntry file) {
        repository.deleteFile(file);
    }
}
