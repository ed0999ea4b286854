package com.talrera.music.mp3.object.playeritem;

/**
 * One row of the file browser: a folder or a file. song is set for audio files, and the two
 * positions remember where the list was scrolled when the user went into a subfolder.
 */
public class FileInfo {

    private String path;
    private String name;
    private String modifiedTime;
    public boolean isDirectory;
    public long modifyTime;
    public long sizeFile;
    public Song song;
    public int currentPosition;
    public int offsetPosition;

    public FileInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public FileInfo(String path, String name, String modifiedTime) {
        this(path, name);
        this.modifiedTime = modifiedTime;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
