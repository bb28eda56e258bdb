package com.quasanor.VRSport.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quasanor.VRSport.bean.RankEntry;
import com.quasanor.VRSport.bean.SceneInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads scenes for offline use, one task per scene file name, through DownloadUtil. A 2D
 * scene is saved as twoScene/&lt;name without extension&gt;; a VR scene as vrScene/&lt;name&gt;, after
 * its 2D part (vrScene/two/) and its unity3D map (vrScene/unity3D/), so that a complete main
 * file means a complete scene. The handler set last gets: what 2 with a RankEntry (title = file
 * name, rank = percent, count = bytes done, caption = local path) while downloading, what 1 with
 * the file name when done, and what 0 with the file name when it failed or was cancelled.
 */
public class SceneDownloader {

    private static final String HOST = "http://www.vrbike.example/vrbicycle";

    private static final Map<String, SceneInfo> TASKS = new ConcurrentHashMap<>();
    private static final Map<String, Task> RUNNING = new ConcurrentHashMap<>();
    private static SceneDownloader instance;

    private DownloadUtil downloader;
    private volatile Handler handler;

    private SceneDownloader() {
    }

    public static synchronized SceneDownloader getInstance() {
        if (instance == null) {
            instance = new SceneDownloader();
        }
        return instance;
    }

    /**
     * The scenes being downloaded, by file name.
     */
    public static Map<String, SceneInfo> getTasks() {
        return TASKS;
    }

    public static boolean isDownloading() {
        return !TASKS.isEmpty();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts downloading a scene unless it is already being downloaded.
     */
    public void download(Context context, SceneInfo scene) {
        String name = scene.getFileName();
        if (TASKS.containsKey(name)) {
            return;
        }
        Context app = context.getApplicationContext();
        if (downloader == null) {
            downloader = new DownloadUtil(app);
        }
        List<Part> parts = new ArrayList<>(3);
        File target;
        if (scene.isVr()) {
            if (hasFile(scene.getUnity2DLocation())) {
                parts.add(new Part(scene.getUnity2DLocation(), "vrScene/two", scene.getTwoFileName(), scene.getUnity2DFileSize()));
            }
            if (hasFile(scene.getUnity3DLocation())) {
                parts.add(new Part(scene.getUnity3DLocation(), "vrScene/unity3D", scene.getMapFileName(), scene.getUnity3DFileSize()));
            }
            parts.add(new Part(scene.getFileLocation(), "vrScene", name, scene.getFileSize()));
            target = FileUtil.getVrSceneFile(app, name);
        } else {
            parts.add(new Part(scene.getFileLocation(), "twoScene", scene.getFileBaseName(), scene.getFileSize()));
            target = FileUtil.getTwoSceneFile(app, scene.getFileBaseName());
        }
        Task task = new Task(app, name, scene, parts, target == null ? null : target.getAbsolutePath());
        TASKS.put(name, scene);
        RUNNING.put(name, task);
        task.next();
    }

    /**
     * Stops every download: the tasks are dropped, the file being written is deleted and the
     * handler hears of each as removed. A transfer already under way ends unheard.
     */
    public static void cancelAll() {
        for (Task task : RUNNING.values()) {
            task.end();
            Part part = task.current();
            if (part != null) {
                String root = FileUtil.getStorageDir(task.context);
                if (root != null) {
                    FileUtil.deleteRecursively(new File(root + part.subDir, part.fileName));
                }
            }
            if (instance != null) {
                instance.send(0, task.name);
            }
        }
    }

    private static boolean hasFile(String location) {
        return !TextUtils.isEmpty(location) && location.length() > 10;
    }

    /**
     * The server path is the location; its last part, after the 10-character folder prefix, is
     * the file name and is URL-encoded.
     */
    private static String urlOf(String location) {
        try {
            return HOST + location.substring(0, 10)
                    + URLEncoder.encode(location.substring(10), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return HOST + location;
        }
    }

    private void send(int what, Object obj) {
        Handler target = handler;
        if (target != null) {
            Message.obtain(target, what, obj).sendToTarget();
        }
    }

    /**
     * One file of a scene: where it is on the server and where it goes.
     */
    private static class Part {
        private final String location;
        private final String subDir;
        private final String fileName;
        private final long size;

        private Part(String location, String subDir, String fileName, long size) {
            this.location = location;
            this.subDir = subDir;
            this.fileName = fileName;
            this.size = size;
        }
    }

    /**
     * Downloads the parts of one scene in turn. Callbacks of a task that was cancelled are
     * ignored.
     */
    private class Task implements DownloadUtil.DownloadCallback {
        private final Context context;
        private final String name;
        private final SceneInfo scene;
        private final List<Part> parts;
        private final String localPath;
        private final long totalSize;
        private int index;
        private long doneBytes;

        private Task(Context context, String name, SceneInfo scene, List<Part> parts, String localPath) {
            this.context = context;
            this.name = name;
            this.scene = scene;
            this.parts = parts;
            this.localPath = localPath;
            long total = 0;
            for (Part part : parts) {
                total += part.size;
            }
            this.totalSize = total;
        }

        private boolean isActive() {
            return RUNNING.get(name) == this;
        }

        private Part current() {
            return index < parts.size() ? parts.get(index) : null;
        }

        private void end() {
            RUNNING.remove(name, this);
            TASKS.remove(name, scene);
        }

        private void next() {
            Part part = current();
            if (part == null) {
                end();
                scene.setSpeed(0);
                scene.setProgress(100);
                scene.setLocalPath(localPath);
                send(1, name);
                return;
            }
            downloader.download(part.size, urlOf(part.location), part.fileName, part.subDir, this);
        }

        @Override
        public void onProgress(int avspeed, int remainTime, int percent) {
            if (!isActive()) {
                return;
            }
            long done = doneBytes + current().size * percent / 100;
            int progress = totalSize > 0 ? (int) (done * 100 / totalSize) : percent;
            scene.setSpeed(avspeed);
            scene.setProgress(progress);
            RankEntry entry = new RankEntry();
            entry.setTitle(name);
            entry.setRank(progress);
            entry.setCount(done);
            entry.setCaption(localPath);
            send(2, entry);
        }

        @Override
        public void onSuccess(String filePath) {
            if (!isActive()) {
                return;
            }
            doneBytes += current().size;
            index++;
            next();
        }

        @Override
        public void onFailure() {
            if (!isActive()) {
                return;
            }
            end();
            scene.setSpeed(0);
            send(0, name);
        }
    }
}
