/*
 * Plain data holder for one album entry. Each field has a getter and a setter that store and
 * return the value unchanged, with no validation or derived state. Strings are null and numbers 0
 * until they are set.
 */
package com.valdelix.baselibrary.model;

/**
 * One picture or video in the camera module's album: its name and size on the module, the local
 * thumbnail and downloaded copy, and the details from the module's *_file_information.ini.
 */
public class WifiDeviceAlbumBean {
    private String sourceFileName;
    /**
     * A long, so sizes of 2 GB and more fit without overflow.
     */
    private long sourceFileSize;
    /**
     * Both local paths stay null until a caller sets them.
     */
    private String localThumPath;
    private String localSourceFilePath;
    /**
     * These details are kept as raw strings, not parsed into numbers or dates.
     */
    private String resolvingPower;
    private String date;
    private String format;
    /**
     * An int, 0 until set; this class does not fix its unit.
     */
    private int duration;

    public String getSourceFileName() {
        return sourceFileName;
    }

    public void setSourceFileName(String sourceFileName) {
        this.sourceFileName = sourceFileName;
    }

    public long getSourceFileSize() {
        return sourceFileSize;
    }

    public void setSourceFileSize(long sourceFileSize) {
        this.sourceFileSize = sourceFileSize;
    }

    public String getLocalThumPath() {
        return localThumPath;
    }

    public void setLocalThumPath(String localThumPath) {
        this.localThumPath = localThumPath;
    }

    public String getLocalSourceFilePath() {
        return localSourceFilePath;
    }

    public void setLocalSourceFilePath(String localSourceFilePath) {
        this.localSourceFilePath = localSourceFilePath;
    }

    public String getResolvingPower() {
        return resolvingPower;
    }

    public void setResolvingPower(String resolvingPower) {
        this.resolvingPower = resolvingPower;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
