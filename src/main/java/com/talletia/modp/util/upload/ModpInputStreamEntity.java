package com.talletia.modp.util.upload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

/**
 * <p>
 * (上传实体类)
 * </p>
 * 
 */
public class ModpInputStreamEntity extends InputStreamEntity {
  /**
   * <p>(读取缓冲区大小)</p>
   */
  private static final int BUFFER_SIZE = 1024;
  /**
   * <p>
   * (总数据流长度)
   * </p>
   */
  private long length;
  /**
   * <p>
   * (已上传数据流)
   * </p>
   */
  private long uploadedSize;
  /**
   * <p>
   * (文件上传状态)
   * </p>
   */
  private HttpUploadState state;
  /**
   * <p>
   * (构造实体类)
   * </p>
   * @param instream 文件流
   * @param length 总数据流长度
   * @param uploadedSize 已上传数据流
   * @param state 文件上传状态
   */
  public ModpInputStreamEntity(InputStream instream, long length, long uploadedSize, HttpUploadState state) {
    // The declared length is what is sent: the leading uploadedSize bytes are skipped.
    super(instream, length - uploadedSize);
    this.length = length;
    this.state = state;
    // 设置总文件大小
    this.state.setTotalSize(length);
    // 要跳过的字节数
    this.uploadedSize = uploadedSize;
  }

  /**
   * {@inheritDoc}
   */
  public final void writeTo(final OutputStream outstream) throws IOException {
    if (outstream == null) {
      throw new IllegalArgumentException("Output stream may not be null");
    }
    InputStream instream = getContent();
    try {
      byte[] buffer = new byte[BUFFER_SIZE];
      // With a negative length the stream is copied to its end with no progress updates and no
      // pause check.
      if (length < 0) {
        for (;;) {
          int l = instream.read(buffer);
          if (l == -1) {
            break;
          }
          outstream.write(buffer, 0, l);
        }
      }
      // false means the state left UPLOADING mid-transfer; then no result and no completion
      // callback are given.
      if (!writeToServer(outstream, instream, buffer)) {
        return;
      }
      state.setResult(1);
      // UNKNOWN after completion lets init be called for the next file.
      state.setUploadState(HttpUpload.STATE_UNKNOWN);
      if (null != state.getUploadListener()) {
        state.getUploadListener().onUpload(state);
      }
    } finally {
      instream.close();
    }
  }

  /**
   * <p>
   * (执行写文件至服务器)
   * </p>
   *
   * @param outstream 数据流
   * @param instream 文件流
   * @param buffer 已上传字节暂时存储buffer
   * @return 是否上传完毕
   * @throws IOException 异常
   */
  private boolean writeToServer(final OutputStream outstream, final InputStream instream, byte[] buffer) throws IOException {
    long count = length;
    long uploadSize = 0;
    if (uploadedSize > 0) {
      // Skip first: length 5000, uploadedSize 2500 reads 1024, 1024, 452; count then reaches 0 and
      // becomes 2500 for the part that is sent.
      count = uploadedSize;
    }

    while (count > 0) {
      int l = instream.read(buffer, 0, (int) Math.min(BUFFER_SIZE, count));
      if (l == -1) {
        // An early end of stream is treated as complete.
        break;
      }
      uploadSize += l;
      count -= l;
      // 跳过已上传的字节，跳过完毕后继续读取剩余部分
      if (uploadedSize > 0
          && uploadSize <= uploadedSize) {
        if (count == 0) {
          count = length - uploadSize;
        }
        continue;
      }
      // 当正在上传时允许向服务器写入，否则不允许
      if (!HttpUpload.STATE_UPLOADING.equalsIgnoreCase(state.getUploadState())) {
        return false;
      }
      outstream.write(buffer, 0, l);
      // 更改文件上传状态已上传文件大小
      state.setUploadedSize(uploadSize);
      

      // Called on the upload thread once per chunk of at most 1024 bytes.
      if (null != state.getUploadListener()) {
        state.getUploadListener().onUpload(state);
      }
    }
    return true;
  }
}
