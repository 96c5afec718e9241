/*
 * Pairs a folder path with the entries listed for it; FileModel builds one only when that path
 * matches its current folder.
 */
package com.galsario.remote.session.filemanger.mvvm.model;

import com.galsario.remote.session.filemanger.fileutils.FileEntry;

import java.util.List;

/**
 * The entries of a remote folder.
 */
public class FileList {
    public final String path;
    public final List<FileEntry> entries;

    public FileList(String path, List<FileEntry> entries) {
        this.path = path;
        this.entries = entries;
    }
}
