/*
 * Holds the progress of one upload in volatile fields, so writes made on one thread are seen by
 * the other without locks. Each field is read and written on its own and no two are updated
 * together, so a reader may see values from different moments.
 */
package com.talletia.modp.util.upload;

/**
 * <p>
 * (上传实体类: state shared by HttpUpload and its upload thread, hence volatile)
 * </p>
 */
public class HttpUploadState
{
    /** HttpUpload.STATE_READY, STATE_UPLOADING, STATE_PAUSE or STATE_UNKNOWN; a new state (also the one stop() makes) is UNKNOWN, as init() needs */
    private volatile String uploadState = HttpUpload.STATE_UNKNOWN;

    /**
     * Kept here so the upload thread finds the listener through the same object it updates.
     */
    private volatile HttpUploadListener uploadListener;

    /** 1 done, 0 running, -1 error */
    private volatile int result;

    /**
     * Bytes sent so far, measured against totalSize.
     */
    private volatile long uploadedSize;

    private volatile long totalSize;

    private volatile String message;

    public String getUploadState()
    {
        return uploadState;
    }

    public void setUploadState(String uploadState)
    {
        this.uploadState = uploadState;
    }

    public HttpUploadListener getUploadListener()
    {
        return uploadListener;
    }

    public void setUploadListener(HttpUploadListener uploadListener)
    {
        this.uploadListener = uploadListener;
    }

    public int getResult()
    {
        return result;
    }

    public void setResult(int result)
    {
        this.result = result;
    }

    public long getUploadedSize()
    {
        return uploadedSize;
    }

    public void setUploadedSize(long uploadedSize)
    {
        this.uploadedSize = uploadedSize;
    }

    public void setTotalSize(long totalSize)
    {
        this.totalSize = totalSize;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
