/*
 * A single callback that receives the whole HttpUploadState at each report.
 */
package com.talletia.modp.util.upload;

/**
 * <p>
 * (上传监听器: called on the upload thread after each chunk, on completion and on error)
 * </p>
 */
public interface HttpUploadListener
{
    void onUpload(HttpUploadState state);
}
