/*
 * Downloads the processor's url into its filePath in 1 KB reads, reporting scaled progress and a
 * final result to the client through the processor. An exception during connect, read or write
 * ends in a failure result. After either outcome, the downloading flag is cleared.
 */
package com.zaltedex.mpos.sdk.service.processor;

import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载终端固件升级包的线程类
 * 通过调用 sendProgress() 和 sendResult() 回调客户端
 * 
 */
final class UpgradeThread extends Thread {

    final UpgradeProcessor processor;

    UpgradeThread(UpgradeProcessor processor) {
        super();
        this.processor = processor;
    }

    @Override
    public final void run() {

        try {
            URLConnection c = new URL(processor.url).openConnection();
            if (c != null) {
                // getContentLength is -1 when the server gives no length; progress updates are
                // then skipped, and only the final 100 is sent.
                int size = c.getContentLength();
                File f = new File(processor.filePath);
                if (f.exists()) {
                    f.delete();
                }
                int loadedSize = 0;
                byte[] bytes = new byte[1024];
                int len;
                InputStream in = c.getInputStream();
                OutputStream os;
                // If the output file cannot be opened, the input stream is closed before the error
                // reaches the outer catch.
                try {
                    os = new FileOutputStream(processor.filePath);
                } catch (Exception e) {
                    in.close();
                    throw e;
                }
                try {
                    long lastTime = System.currentTimeMillis();
                    while ((len = in.read(bytes, 0, bytes.length)) > 0) {
                        os.write(bytes, 0, len);
                        loadedSize += len;
                        if (size > 0 && (System.currentTimeMillis() - lastTime) >= 50L) {
                            lastTime = System.currentTimeMillis();
                            // Updates are sent at most every 50 ms. For example, progress 100,
                            // size 2048 and loadedSize 1024 give 100*1024/2048 = 50, sent as (50,
                            // 100).
                            processor.sendProgress((int) ((float) processor.progress * loadedSize / (float) size), processor.progress);
                        }
                    }
                    os.flush();
                    // A final 100/100 update and the success result are sent even when the length
                    // was unknown.
                    processor.sendProgress(processor.progress, processor.progress);
                    processor.sendResult(true, processor.filePath);
                } finally {
                    try {
                        in.close();
                        os.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            try {
                processor.sendResult(false, null);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
        processor.downloading = false;
    }
}
