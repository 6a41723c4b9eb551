/*
 * Uploads one local file to an HTTP server, with resume support, through a single shared instance.
 * init checks the paths and moves the state from UNKNOWN to READY. upload or continueUpload sets
 * UPLOADING and starts a thread running run, which builds a POST, picks the begin or continue
 * header and skip offset in doSetHeader, and streams the file through ModpInputStreamEntity. The
 * entity checks the shared HttpUploadState before writing each buffer, so pause or stop takes
 * effect at the next buffer. Failures go through doException, which sets result -1 and returns to
 * READY; a full write sets result 1 and UNKNOWN.
 */
package com.talletia.modp.util.upload;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * <p>
 * (文件上传类)
 * <ul>
 * <li>1.通过HttpPost:要上传文件大小等参数</li>
 * <li>2.通过HttpHead:获取已经上传文件大小等参数</li>
 * </ul>
 * </p>
 * 
 */
public final class HttpUpload implements Runnable
{

    /**
     * <p>
     * (上传文件名前缀头)
     * </p>
     */
    private static final String UPLOAD_FILE_NAME = "uploadfilename";

    /**
     * <p>
     * (获取上传文件byte数前缀头)
     * </p>
     */
    private static final String GET_UPLOADED_FILE_LENGTH_HEAD = "uploadedfilesize";

    /**
     * <p>
     * (上传文件状态前缀头)
     * </p>
     */
    private static final String UPLOAD_FILE_STATE_HEAD = "uploadfilestate";

    /**
     * <p>
     * (开始上传文件值)
     * </p>
     */
    private static final String UPLOAD_FILE_STATE_HEAD_BEGINUPLOAD = "beginupload";

    /**
     * <p>
     * (继续上传文件值)
     * </p>
     */
    private static final String UPLOAD_FILE_STATE_HEAD_CONTINUEUPLOAD = "continueupload";

    /**
     * <p>
     * (获取上传文件byte数值)
     * </p>
     */
    private static final String UPLOAD_FILE_STATE_HEAD_GETFILELEN = "getuploadfilesize";

    /**
     * <p>
     * (文件准备状态(可上传文件)值)
     * </p>
     */
    public static final String STATE_READY = "READY";

    /**
     * <p>
     * (文件正在上传状态值)
     * </p>
     */
    public static final String STATE_UPLOADING = "UPLOADING";

    /**
     * <p>
     * (文件暂停上传状态值)
     * </p>
     */
    public static final String STATE_PAUSE = "PAUSE";

    /**
     * <p>
     * (上传状态未知(上传未初始化)值)
     * </p>
     */
    public static final String STATE_UNKNOWN = "UNKNOWN";

    /**
     * <p>
     * (连接等待时间)
     * </p>
     */
    private static final int CONNECT_TIME_OUT = 2000;

    /**
     * <p>
     * (日志TAG)
     * </p>
     */
    private static final String TAG = "HttpUpload";

    /**
     * <p>
     * (上传文件服务端路径)
     * </p>
     */
    private String serverUrl;

    /**
     * <p>
     * (上传文件客户端路径)
     * </p>
     */
    private String uploadFile;

    /**
     * <p>
     * (开始上传文件大小，服务器无对应文件默认为0)
     * </p>
     */
    private long beginUploadSize = 0;

    /**
     * <p>
     * (上传实体类)
     * </p>
     */
    private HttpUploadState state;

    /**
     * Set to PAUSE only by continueUpload; doSetHeader reads it once and clears it, so the server
     * is queried with HEAD only on the first POST after a resume.
     */
    private String oldState;

    /**
     * Created lazily by getInstance; every caller shares this one state, file path and server URL.
     */
    private static HttpUpload instance;

    /**
     * <p>
     * (获取上传实体类)
     * </p>
     * 
     * @return 返回上传实体类信息
     */
    public HttpUploadState getHttpUploadState()
    {
        // stop replaces this object, so a reference taken before stop does not show later uploads.
        return state;
    }

    /**
     * <p>
     * (实例化上传类)
     * </p>
     */
    private HttpUpload()
    {
        state = new HttpUploadState();
        state.setUploadState(STATE_UNKNOWN);
    }

    public static HttpUpload getInstance()
    {
        // The null check and creation run under one class-wide lock, so concurrent first calls
        // create a single object.
        synchronized (GET_UPLOADED_FILE_LENGTH_HEAD)
        {
            if (null == instance)
            {
                instance = new HttpUpload();
            }

        }
        return instance;
    }

    /**
     * <p>
     * (设置上传监听器)
     * </p>
     * 
     * @param uploadListener
     *            上传监听器
     */
    public void setHttpUploadListener(HttpUploadListener uploadListener)
    {
        // The listener lives on the current state object; stop swaps in a fresh state, so it must
        // be set again after stop.
        state.setUploadListener(uploadListener);
    }

    /**
     * <p>
     * (上传文件初始化)
     * </p>
     * 
     * @param fileUrl
     *            上传文件客户端路径
     * @param serUrl
     *            上传文件服务端路径
     * @return 返回状态：成功、失败
     */
    public boolean init(String fileUrl, String serUrl)
    {
        // 未知状态才能执行初始化
        if (!STATE_UNKNOWN.equalsIgnoreCase(state.getUploadState()))
        {
            // READY, UPLOADING or PAUSE all refuse re-initialisation; stop must bring the state
            // back to UNKNOWN first.
            return false;
        }
        // 检查参数是否合法
        return checkParameter(fileUrl, serUrl);
    }

    /**
     * <p>
     * (暂停上传文件)
     * </p>
     * 
     * @return 上传继续状态，当前为暂停状态（返回真），否则为假
     */
    public boolean pause()
    {
        // 正在上传才能暂停上传
        boolean result = false;
        if (STATE_UPLOADING.equalsIgnoreCase(state.getUploadState()))
        {
            // The running entity checks the state before each buffer, so PAUSE makes writeToServer
            // return false at the next buffer and the body ends there.
            state.setUploadState(STATE_PAUSE);
            result = true;
        }
        else if (STATE_PAUSE.equalsIgnoreCase(state.getUploadState()))
        {
            // Pausing an already paused upload still reports success.
            result = true;
        }
        return result;
    }

    /**
     * <p>
     * (继续上传)
     * </p>
     * 
     * @return 上传继续状态，当前为正在上传状态（返回真），否则为假
     */
    public boolean continueUpload()
    {
        // 只有暂停上传状态才能继续上传
        boolean result = false;
        if (STATE_PAUSE.equalsIgnoreCase(state.getUploadState()))
        {
            // Recording PAUSE makes doSetHeader ask the server how many bytes it already holds and
            // resume from there.
            oldState = state.getUploadState();
            // 更改文件上传状态为正在上传
            state.setUploadState(STATE_UPLOADING);
            // 开启线程上传
            new Thread(this).start();
            result = true;
        }
        else if (STATE_UPLOADING.equalsIgnoreCase(state.getUploadState()))
        {
            result = true;
        }
        return result;
    }

    /**
     * <p>
     * (停止上传文件)
     * </p>
     */
    public void stop()
    {
        if (!STATE_UNKNOWN.equalsIgnoreCase(state.getUploadState()))
        {
            state.setUploadState(STATE_UNKNOWN);
            // UNKNOWN is set on the old object first because the running entity still holds it and
            // stops writing when it sees UNKNOWN; the new object has no listener or progress.
            state = new HttpUploadState();
        }
    }

    /**
     * <p>
     * (开始上传文件)
     * </p>
     * 
     * @return 上传状态，当前为正在上传状态（返回真），否则为假
     */
    public boolean upload()
    {
        // 准备状态能开始上传
        String stateTemp = state.getUploadState();
        boolean result = false;
        // Only READY starts a transfer; UNKNOWN means init has not succeeded, and PAUSE must go
        // through continueUpload.
        if (STATE_READY.equalsIgnoreCase(stateTemp))
        {
            // 状态更改为上传中
            state.setUploadState(STATE_UPLOADING);
            // 新建线程开始上传文件
            new Thread(this).start();
            result = true;
        }
        else if (STATE_UPLOADING.equalsIgnoreCase(stateTemp))
        {
            result = true;
        }
        return result;
    }

    /**
     * <p>
     * (线程执行数据上传)
     * </p>
     */
    public void run()
    {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIME_OUT);

        HttpClient httpclient = new DefaultHttpClient(httpParams);
        // serverUrl and uploadFile are set only by a successful checkParameter.
        HttpPost post = new HttpPost(serverUrl);
        // 设置头部信息参数
        long fileUpSize = doSetHeader(post);

        FileInputStream instream;
        File file;
        try
        {
            // 读取要上传的文件
            file = new File(uploadFile);
            instream = new FileInputStream(file);
        }
        catch (FileNotFoundException e)
        {
            doException(e.getMessage());
            return;
        }
        // 创建文件输入流实体类
        ModpInputStreamEntity entity = new ModpInputStreamEntity(instream,
                file.length(), fileUpSize, state);
        // The entity declares file length minus fileUpSize as its content length and skips the
        // first fileUpSize bytes; for a 5000-byte file and offset 2048 it sends 2952 bytes.
        post.setEntity(entity);

        try
        {
            // 0 marks in progress; the entity sets 1 after the last byte and doException sets -1.
            state.setResult(0);
            // 上传文件开始执行上传输出
            HttpResponse response = httpclient.execute(post);
            // A non-200 status counts as failure even if every byte was written.
            if (200 != response.getStatusLine().getStatusCode())
            {
                // 服务器拒绝上传
                doException(response.getStatusLine().toString());
            }
            else if (1 == state.getResult())
            {
                // A completed upload clears the offset from setUploadedSize, so the next upload
                // starts at byte 0 with beginupload.
                beginUploadSize = 0;
            }
        }
        catch (ClientProtocolException e)
        {// 协议错误时的操作

            // doException puts the state back to READY, so upload can retry; beginUploadSize is
            // kept for that retry.
            doException(e.getMessage());
        }
        catch (ConnectTimeoutException e)
        {
            // 连接超时
            doException("ConnectTimeoutException");
        }
        catch (IOException e)
        {// 数据传输时出现错误
            doException(e.getMessage());
        }
        finally
        {
            // 关闭连接
            httpclient.getConnectionManager().shutdown();
            try
            {
                instream.close();
            }
            catch (IOException e)
            {
                // A close failure is only logged; the result already set stays as it is.
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * <p>
     * (设置HttpPost头信息)
     * </p>
     * 
     * @param post
     *            头信息类
     * @return 已上传文件大小
     */
    private long doSetHeader(HttpPost post)
    {
        // Order of choice: after a pause, the server's reported size; otherwise the offset from
        // setUploadedSize; otherwise 0.
        long fileUpSize = 0;
        // 上传文件状态
        // 暂停的时候要得到已经上传文件大小
        if (STATE_PAUSE.equals(oldState))
        {
            oldState = null;
            fileUpSize = getUploadedFileSize();
        }
        else if (0 != beginUploadSize)
        {
            fileUpSize = beginUploadSize;
        }
        // Zero means the server should start a new file; for example, an offset of 4096 sends
        // continueupload instead.
        if (0 == fileUpSize)
        {
            post
                    .setHeader(UPLOAD_FILE_STATE_HEAD,
                            UPLOAD_FILE_STATE_HEAD_BEGINUPLOAD);
        }
        else
        {
            post.setHeader(UPLOAD_FILE_STATE_HEAD,
                    UPLOAD_FILE_STATE_HEAD_CONTINUEUPLOAD);
        }

        // 上传的文件名
        post.setHeader(UPLOAD_FILE_NAME, getFileName());
        // The caller passes this value to the entity as the number of leading bytes to skip.
        return fileUpSize;
    }

    /**
     * <p>
     * (设置上传已上传文件大小)
     * </p>
     * 
     * @param size
     *            已上传文件大小
     */
    public void setUploadedSize(long size)
    {
        // 只有在准备状态才能设置上传已上传文件大小
        if (!STATE_READY.equals(state.getUploadState()))
        {
            // Offsets are accepted only in READY, that is after init and before upload or after a
            // failure.
            return;
        }
        else if (0 > size || null == uploadFile || "".equals(uploadFile))
        {
            return;
        }
        File file = new File(uploadFile);
        if (!file.isFile() || !file.exists())
        {
            // The path must still name an existing regular file.
            return;
        }
        else if (size < file.length())
        {
            // Offsets at or past the end are ignored and the earlier value stays; for a 5000-byte
            // file, 4999 is stored and 5000 is dropped.
            beginUploadSize = size;
        }
    }

    /**
     * <p>
     * (获取当前已上传文件大小)
     * </p>
     * 
     * @return 未初始化返回为-1,否则返回当前已上传文件大小
     */
    public long getUploadSize()
    {
        // 当前是否为未初始化状态
        if (STATE_UNKNOWN.equals(state.getUploadState()))
        {
            // -1 separates "not initialised" from 0 bytes sent; because the entity sets UNKNOWN
            // after a full write, a finished upload also reports -1.
            return -1;
        }
        // The entity counts skipped bytes too, so this is an absolute file offset, not only the
        // bytes sent in this run.
        return state.getUploadedSize();
    }

    /**
     * <p>
     * (当错误时调用)
     * </p>
     * 
     * @param message
     *            消息
     */
    private void doException(String message)
    {
        // READY lets upload be called again without another init.
        state.setResult(-1);
        state.setUploadState(STATE_READY);
        state.setMessage(message);
        Log.e(TAG, message);
        if (null != state.getUploadListener())
        {
            // The listener is called on the upload thread, not on the thread that started the
            // upload.
            state.getUploadListener().onUpload(state);
        }

    }

    /**
     * <p>
     * (检查传递进来的参数是否合法)
     * </p>
     * 
     * @param fileUrl
     *            上传文件客户端路径
     * @param serUrl
     *            上传文件服务端路径
     * @return 返回参数检查状态
     */
    private boolean checkParameter(String fileUrl, String serUrl)
    {
        boolean result = false;
        // 两个参数都不能为空
        if (null == fileUrl || "".equals(fileUrl.trim())
                || null == serUrl
                || "".equals(serUrl.trim()))
        {
            Log.e(TAG, "The parameters is not correct!");
            // Null, empty and whitespace-only values are all rejected, and the state stays
            // UNKNOWN.
            return false;
        }
        File file = new File(fileUrl);
        // 文件路径必须为文件
        if (!file.isFile())
        {
            // A missing path or a directory fails here and the state stays UNKNOWN.
            Log.e(TAG, "The parameter fileUrl is not correct!");
        }
        // 服务器路径必须含有http地址
        else if (!serUrl.startsWith("http://") && !serUrl.startsWith("https://"))
        {
            Log.e(TAG, "The parameter serUrl is not correct!");
        }
        else
        {
            uploadFile = fileUrl;
            serverUrl = serUrl;
            // 更改状态为准备状态
            state.setUploadState(STATE_READY);
            // Progress left over from an earlier file is reset to zero.
            state.setUploadedSize(0);
            result = true;
        }
        return result;
    }

    /**
     * <p>
     * (得到上传文件名)
     * </p>
     * 
     * @return 返回上传文件名
     */
    private String getFileName()
    {
        // "/sdcard/a/b.zip" gives "b.zip" and "C:\dir\y.txt" gives "y.txt"; with no separator,
        // index -1 makes the substring the whole path.
        int index = uploadFile.lastIndexOf("/");
        if (index == -1)
        {
            index = uploadFile.lastIndexOf("\\");
        }
        return uploadFile.substring(index + 1);
    }

    /**
     * <p>
     * (获得已经上传文件大小)
     * </p>
     * 
     * @return 已经上传文件大小
     */
    private long getUploadedFileSize()
    {
        // This client uses default parameters, not the 2000 ms connect timeout that run sets.
        HttpClient httpclient = new DefaultHttpClient();
        HttpHead head = new HttpHead(serverUrl);
        // The server is asked how many bytes it holds for this file name, with the same headers
        // the POST uses.
        head.setHeader(UPLOAD_FILE_STATE_HEAD,
                UPLOAD_FILE_STATE_HEAD_GETFILELEN);
        head.setHeader(UPLOAD_FILE_NAME, getFileName());
        long fileSize = 0;
        try
        {
            HttpResponse response = httpclient.execute(head);
            // 得到已上传字节数的头
            Header header = response
                    .getFirstHeader(GET_UPLOADED_FILE_LENGTH_HEAD);
            if (null == header)
            {
                // With no size header the upload restarts from byte 0 with beginupload.
                return 0;
            }
            // 得到已上传的字节数
            String size = header.getValue();
            // 将上传过的字节数强制转换为long
            fileSize = Long.valueOf(size);
        }
        catch (NumberFormatException e)
        {
            // A value that is not a number also falls back to 0, so the resume starts from the
            // beginning.
            Log.d(TAG, e.getMessage());
            return 0;
        }
        catch (ClientProtocolException e)
        {
            Log.d(TAG, e.getMessage());
            return 0;
        }
        catch (IOException e)
        {
            Log.d(TAG, e.getMessage());
            return 0;
        }
        finally
        {
            // 关闭连接
            httpclient.getConnectionManager().shutdown();
        }
        // This size becomes the entity's skip count, and the entity reports progress from this
        // offset onward.
        return fileSize;
    }
}
