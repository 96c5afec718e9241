package com.galsario.remote.bean;

import java.util.Observable;

/**
 * The options the server grants for this session: sound, clipboard and file transfer. Observers
 * are told after each change.
 */
public class ServerUpdate extends Observable {
    private int soundOption;
    private int clipboardOption;
    private int fileOption;

    public int getSoundOption() {
        return soundOption;
    }

    /** 0 clipboard off, 1 on, 2 off but may be requested. */
    public int getClipboardOption() {
        return clipboardOption;
    }

    /** 0 file transfer unsupported. */
    public int getFileOption() {
        return fileOption;
    }

    public void setOptions(int soundOption, int clipboardOption, int fileOption) {
        this.soundOption = soundOption;
        this.clipboardOption = clipboardOption;
        this.fileOption = fileOption;
        setChanged();
        notifyObservers();
    }
}
