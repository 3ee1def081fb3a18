/*
 * Runs SDK logging as a singleton. Callers queue LogModel records with cacheLog, and a
 * LogCacheWriter thread started by init moves them into per-minute files under the app's files
 * directory. A LogSendTask thread started by startSend uploads the finished files and then deletes
 * them. The queue is shared between caller threads and the writer, while the volatile sending and
 * stopRequested flags are shared with the send task. setUploadToken supplies the token that each
 * request carries.
 */
package com.zaltedex.mpos.sdk.utils.logcat;

import android.app.Application;
import android.content.Context;


import com.android.volley.Request;
import com.zaltedex.mpos.sdk.constants.Constants;
import com.zaltedex.mpos.sdk.network.volley.VolleyController;
import com.zaltedex.mpos.sdk.utils.DateUtils;
import com.zaltedex.mpos.sdk.utils.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 日志管理器
 */
public final class LogCatManager {

    /** 待发送的日志队列 */
    Queue<LogModel> pendingLogs;

    /** 日志目录 */
    String logDir;

    /** 请求管理器 */
    private VolleyController requestManager;

    /**
     * Sent with every upload request in sendLogFile; it is null until setUploadToken runs.
     */
    private String uploadToken;

    private volatile boolean sendEnabled = true;// 发送日志的开关

    private Context context;


    /**
     * Also re-enables and starts sending; if a task is already running, this only changes the
     * token used by later requests.
     */
    public final void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
        sendEnabled = true;
        startSend();
    }

    private static LogCatManager instance;

    /**
     * If no VolleyController exists yet, the context is cast to Application to create one, so init
     * must then receive the Application itself.
     */
    private LogCatManager(Context context) {
        this.context = context;

        // 日志目录
        logDir = context.getFilesDir().getAbsolutePath()
                + "/" + Constants.storageName + "/log";
        File f = new File(logDir);
        if (!f.exists()) {
            // Created up front so the writer's FileWriter and the sender's listFiles find the
            // directory.
            f.mkdirs();
        }

        requestManager = VolleyController.getInstance();
        if(requestManager == null) {
            VolleyController.init((Application)this.context);
            requestManager = VolleyController.getInstance();
        }

        pendingLogs = new ConcurrentLinkedQueue<LogModel>();
    }

    /**
     * 启动日志落地线程
     */
    private synchronized void startCacheThread() {
        new Thread(new LogCacheWriter(this)).start();
    }

    /**
     * sending is set by startSend and held by LogSendTask while its loop runs, and startSend will
     * not start a second task. stopRequested ends that loop.
     */
    volatile boolean sending = false;
    volatile boolean stopRequested = false;

    /**
     * Only raises the flag: the running task sees it after the file it is sending, or at the top
     * of its next cycle.
     */
    public final void stopSend() {
        stopRequested = true;
        Logger2.logDebug("LogCatManager", "try to stopSend...");
    }

    /**
     * Synchronized so that two callers cannot both pass the sending check. stopRequested is
     * cleared so that an earlier stop does not end the new task at once.
     */
    public final synchronized void startSend() {
        Logger2.logDebug("LogCatManager", "try to startSend...");
        if (sending) {
            Logger2.logDebug("LogCatManager", "startSend: already running");
            return;
        }

        if (sendEnabled == false) {
            Logger2.logDebug("LogCatManager", "startSend: no need to send");
            return;
        }

        stopRequested = false;
        sending = true;
        new Thread(new LogSendTask(this)).start();
    }

    /**
     * Fixes the seconds at 00, so a call at 14:37:52 gives a name ending in 143700.log. The writer
     * appends to this name and the send task skips it, so the file is not uploaded during its own
     * minute.
     */
    static String currentLogFileName() {
        return DateUtils.formatMillis(
                Calendar.getInstance().getTimeInMillis(), "yyyyMMddHHmm00")
                + ".log";
    }

    /**
     * Only the first call creates the instance and its writer thread; later calls return that
     * instance and ignore their context.
     */
    public static LogCatManager init(Context context) {
        if (instance == null) {
            instance = new LogCatManager(context);
            instance.startCacheThread();
        }
        return instance;
    }

    /**
     * 删除文件
     *
     * @param fileName
     *            文件名
     */
    final synchronized boolean deleteLogFile(String fileName) {
        // Returns false when the file is absent or cannot be deleted. It shares the manager's lock
        // with sendLogFile.
        File f = new File(fileName);
        boolean res = false;
        if (f.exists()) {
            String file = f.getName();
            res = f.delete();
            Logger2.logDebugFormat("LogCatManager",
                    "Log remove, fileName={0}, OK={1}", file, res);
        }
        return res;
    }

    /**
     * 获取实例
     *
     * @return 日志管理器
     */
    public static LogCatManager getInstance() {
        // Null until init has run.
        if (instance == null) {
            return null;
        }
        return instance;
    }

    /**
     * 缓存当前的日志
     *
     * @param log
     *            日志
     */
    public final void cacheLog(LogModel log) {
        Logger2.logDebug("LogCatManager", "cache");
        // Does not block and can be called from any thread; the record waits for the writer's next
        // pass. A null record makes the queue throw NullPointerException.
        pendingLogs.offer(log);
    }

    /**
     * Rebuilds each line as a LogModel and queues one LOW-priority MPOS-LOG request per record,
     * each with its own LogSendCallback. Requests are only queued here, and the caller deletes the
     * file without waiting for the responses.
     */
    final synchronized void sendLogFile(String fileName) {
        Logger2.logDebugFormat("LogCatManager", "send logs in file {0}",
                fileName);
        File file = new File(fileName);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String json;
            int lines = 0;
            while ((json = reader.readLine()) != null) {
                Logger2.logDebugFormat("LogCatManager",
                        "send a log, read={0}", json);
                LogModel item = LogModel.fromJson(json);
                // Blank lines come back null and are skipped but still counted: a file of three
                // lines with one blank queues two requests and logs lines=3.
                if (item == null) {
                    Logger2.logDebug("LogCatManager",
                            "send a log, read failed");
                } else {
                    HashMap<String, String> postData = new HashMap<String, String>();

                    // Phone, user, version and device come from LogModel's static fields at send
                    // time, because Gson does not write static fields into the stored JSON.
                    postData.put("phone", LogModel.phoneInfo);
                    postData.put("user", LogModel.userInfo);

                    postData.put("mposVersion", LogModel.mposVersion);
                    postData.put("device", LogModel.device);
                    postData.put("className", item.className);
                    postData.put("method", item.method);
                    postData.put("level", item.level.getLevel());
                    postData.put("label", item.label.getCode());
                    postData.put("message", item.message);
                    postData.put("params", item.paramsJson);
                    // The stack key is sent only when the record kept an exception message.
                    if (item.e != null) {
                        postData.put("stack", item.e);
                    }
                    postData.put("desc", item.desc);
                    postData.put("thread", String.valueOf(item.threadId));
                    postData.put("uploadTime", String.valueOf(item.uploadTime));
                    postData.put("json", "1");
                    requestManager.request("MPOS-LOG", uploadToken, postData, new LogSendCallback(this),
                            Request.Priority.LOW);
                    Logger2.logDebug("LogCatManager", "send a log");
                }
                lines++;
            }
            Logger2.logDebugFormat("LogCatManager",
                    "send logs in file {0}, lines={1}", fileName, lines);
        } catch (IOException ex) {
            // A read error is logged and the method returns normally, so the caller still deletes
            // the file.
            Logger2.logDebugFormat("LogCatManager",
                    "send logs in file {0}, err={1}", fileName, ex);
        } finally {
            if (reader != null) {
                try {
                    // A failure to close is ignored, since every line has already been handled.
                    reader.close();
                } catch (IOException ex) {
                }
            }
        }
    }
}
