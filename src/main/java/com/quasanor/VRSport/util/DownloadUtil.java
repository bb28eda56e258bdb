/*
 * Downloads a URL into a file under the app's storage directory on background threads and reports
 * the outcome through an optional callback. Each download overload ends in the five-argument one,
 * which wraps the request in a DownloadTask and hands it to a fixed pool of six threads created on
 * first use. The task picks the target file, returns at once if that file already exists, then
 * streams the response to disk with progress reports. The context and the executor are the only
 * state that tasks share.
 */
package com.quasanor.VRSport.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 该工具类主要负责以异步的方式下载文件
 */
public class DownloadUtil {

    /**
     * Read only by the tasks, to find the storage root through FileUtil.getStorageDir.
     */
    private Context context;
    /**
     * 线程池executor，最多容纳6条线程
     */
    private Executor executor;

    /**
     * Gives pool threads a priority one step below normal.
     */
    private class PriorityThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    }

    /**
     * Every method runs on the pool thread that performs the download, not on the caller's thread.
     */
    public interface DownloadCallback {
        void onSuccess(String filePath);

        void onFailure();

        void onProgress(int avspeed, int remainTime, int percent);
    }

    /**
     * Handed to the executor as a Runnable, so its run method executes on a pool thread.
     */
    private class DownloadTask extends Thread {

        private long totalSize;
        private String fileName;
        private String subDir;
        private String url;
        private DownloadCallback callback;

        private DownloadTask(long totalSize, String url, String fileName, String subDir, DownloadCallback callback) {
            this.totalSize = totalSize;
            this.url = url;
            this.fileName = fileName;
            this.subDir = subDir;
            this.callback = callback;
        }

        @Override
        public void run() {
            Log.d("DownloadUtil", "Now will be download " + fileName +
                    " from " + url);
            File file, temp;
            //判读外置设备是否可用
            if (FileUtil.getStorageDir(context) == null) {
                if (callback != null) {
                    callback.onFailure();
                }
                return;
            }
            // Without subDir the file sits in the storage root. Otherwise the path is built by
            // joining strings, so subDir is appended straight to the storage path text with no
            // separator added in between.
            if (subDir == null) {
                file = new File(FileUtil.getStorageDir(context), fileName);
            } else {
                temp = new File(FileUtil.getStorageDir(context) +
                        subDir + "/");
                if (!temp.exists()) {
                    // A failed mkdirs is only logged here. The later createNewFile then throws,
                    // and that path ends in onFailure.
                    boolean isCreateSuccess = temp.mkdirs();
                    if (isCreateSuccess) {
                        Log.i("DownloadUtil", "The path " + temp.getAbsolutePath()
                                + "has success create");
                    } else {
                        Log.w("DownloadUtil", "The path " + temp.getAbsolutePath()
                                + "create fail!");
                    }
                }
                file = new File(temp, fileName);
            }
            // Any existing file with this name counts as done, and its size and content are not
            // checked.
            if (file.exists()) {
                Log.i("DownloadUtil", "The file " + fileName + " is exists");
                if (callback != null) {
                    callback.onSuccess(file.getAbsolutePath());
                }
                return;
            }
            URL URL;
            try {
                URL = new URL(url);
            } catch (MalformedURLException e) {
                if (callback != null) {
                    callback.onFailure();
                }
                e.printStackTrace();
                return;
            }
            InputStream in = null;
            FileOutputStream out = null;
            BufferedOutputStream bout = null;
            try {
                if (!file.exists()) {
                    boolean isCreateSuccess = file.createNewFile();
                    if (isCreateSuccess) {
                        Log.i("DownloadUtil", fileName + " has success create");
                    } else {
                        Log.w("DownloadUtil", fileName + " has not create!");
                        if (callback != null) {
                            callback.onFailure();
                        }
                        return;
                    }
                }
                //获得文件的输出流
                out = new FileOutputStream(file, false);
                // The stream is opened with append set to false, so writing starts from an empty
                // file.
                bout = new BufferedOutputStream(out);
                //获得网络资源输入流
                in = URL.openConnection().getInputStream();
                // The buffer is 100 KB, so a single read returns at most 102400 bytes.
                final int BUFFER_SIZE = 1024 * 100;
                byte[] bytes = new byte[BUFFER_SIZE];
                long downloadBytes = 0;
                int downloadLoops = 0, readBytes;
                long lastTimeMillis = System.currentTimeMillis(), nowTimeMillis;
                while ((readBytes = in.read(bytes)) != -1) {
                    bout.write(bytes, 0, readBytes);
                    if (callback != null) {
                        // downloadBytes is the running total, while downloadLoops counts bytes
                        // since the last progress report and is reset after each one.
                        downloadBytes += readBytes;
                        downloadLoops += readBytes;
                        nowTimeMillis = System.currentTimeMillis();
                        // Reports are sent at most about once per second. For example, with
                        // totalSize 10000000, downloadBytes 2000000 and 500000 bytes in the last
                        // window, remainTime is 8000000/500000 = 16 windows and percent is 20.
                        if (nowTimeMillis - lastTimeMillis > 1000 &&
                                downloadLoops != 0) {
                            // With totalSize 0, as the overloads without a size pass, this is
                            // negative and is clamped to 0 below.
                            int remainTime = (int) ((totalSize - downloadBytes) / downloadLoops);
                            if (remainTime < 0) {
                                remainTime = 0;
                            }
                            // 总大小未知（为0）时不计算百分比
                            int percent = totalSize > 0 ? (int) (downloadBytes * 100 / totalSize) : 0;
                            if (percent > 100) {
                                percent = 100;
                            }
                            // avspeed is the byte count of the last window, which lasts just over
                            // one second, and is not divided by the elapsed time.
                            callback.onProgress(downloadLoops, remainTime, percent);
                            downloadLoops = 0;
                            lastTimeMillis = nowTimeMillis;
                        }
                    }
                }
                // The whole file is on disk before success is reported.
                bout.flush();
                // A read that ends early but without an exception still reaches this success
                // report.
                if (callback != null) {
                    callback.onSuccess(file.getAbsolutePath());
                }
                Log.i("DownloadUtil", "The file " + file.getName() +
                        " has success download");
            } catch (IOException e) {
                // The partly written file is deleted so a later call does not find it and report
                // it as already downloaded.
                if (callback != null) {
                    callback.onFailure();
                }
                if (file.exists()) {
                    FileUtil.deleteRecursively(file);
                }
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (bout != null && out != null) {
                        bout.close();
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 异步下载文件至指定目录
     */
    public void download(long totalSize, String url, String fileName, String subDir,
                         DownloadCallback callback) {
        // The pool is built on the first call and then reused by every later download on this
        // instance.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(6, new PriorityThreadFactory());
        }
        DownloadTask downloadTask = new DownloadTask(totalSize, url, fileName, subDir, callback);
        executor.execute(downloadTask);
    }

    /**
     * 下载至存储根目录，且可以接受回调
     */
    public void download(long totalSize, String url, String fileName, DownloadCallback callback) {
        // Passes a null subDir, which places the file directly in the storage root.
        download(totalSize, url, fileName, null, callback);
    }

    /**
     * 以默认路径进行下载，且不接受回调
     */
    public void download(String url, String fileName) {
        // The callback is null, so the task reports nothing and only logs.
        download(url, fileName, null);
    }

    /**
     * 以默认路径进行下载，且可以接受回调
     */
    public void download(String url, String fileName, DownloadCallback callback) {
        // The default subdirectory is "pic/".
        download(url, fileName, "pic/", callback);
    }

    /**
     * 以指定路径进行url下载，且可以接受下载回调
     */
    public void download(String url, String fileName, String subDir, DownloadCallback callback) {
        // Passes a totalSize of 0, so progress reports always give percent 0 and remainTime 0.
        download(0, url, fileName, subDir, callback);
    }

    public DownloadUtil(Context context) {
        this.context = context;
    }
}
