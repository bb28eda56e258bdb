package com.quasanor.VRSport.util;

import android.app.Activity;
import android.os.Environment;

import com.quasanor.VRSport.bean.RankedItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicLoader {

    /**
     * Used to locate the storage directory and to post results onto its UI thread.
     */
    private Activity activity;

    public MusicLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Read the music path list from the saved text file
     */
    private List<String> readSavedPaths() {
        List<String> pathList = new ArrayList<>();
        File musicPathFile = new File(FileUtil.getStorageDir(activity) + "musicList.txt");
        if (!musicPathFile.exists()) {
            return null;
        }

        try {
            FileReader fileReader = new FileReader(musicPathFile);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.length() > 7 && new File(line.substring(7, line.length())).exists()) {
                    pathList.add(line);
                }
            }
            bufferedReader.close();
            fileReader.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // Null rather than an empty list signals that there are no usable paths; both
        // loadSavedMusic and MusicScanner test for null.
        return pathList.size() > 0 ? pathList : null;
    }

    /**
     * Interface to get the result of music scan process
     */
    public interface SongsCallback {
        // If no song loaded, call this method
        void onEmpty();

        // If loading is successful, call this method
        void onLoaded(List<RankedItem> songs);
    }

    /**
     * Load music from the saved path list
     */
    public void loadSavedMusic(final PathsCallback callback) {
        // The file is read on this worker thread, and exactly one of onEmpty or onLoaded then runs
        // on the activity's UI thread.
        Thread loadThread = new Thread() {
            @Override
            public void run() {
                final List<String> songs = readSavedPaths();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (songs == null) {
                            callback.onEmpty();
                        }
                        else {
                            callback.onLoaded(songs);
                        }
                    }
                });
            }
        };

        loadThread.start();
    }

    public interface PathsCallback {
        void onLoaded(List<String> pathList);
        void onEmpty();
    }

    /**
     * Scan the storage and returns music found
     */
    public void scanMusic(SongsCallback callback) {
        new MusicScanner(callback).start();
    }

    /**
     * 本地音乐扫描线程
     */
    private class MusicScanner extends Thread {

        /**
         * Filled only by scanDirectory on this thread and passed unchanged to onLoaded after the
         * scan ends.
         */
        private List<RankedItem> songs;
        /**
         * run replaces this with the result of readSavedPaths, so null means no usable saved list
         * and switches scanDirectory to unfiltered mode.
         */
        private List<String> savedPaths;
        private SongsCallback callback;

        private MusicScanner(SongsCallback callback) {
            this.songs = new ArrayList<>();
            this.savedPaths = new ArrayList<>();
            this.callback = callback;
        }

        /**
         * Scan a directory
         * @param file the directory to scan
         */
        private void scanDirectory(File file) {
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    // listFiles returns null for unreadable directories
                    if (files != null) {
                        for (File f : files) {
                            scanDirectory(f);
                        }
                    }
                }
                else {
                    String fileName = file.getName();
                    // A name needs at least one character before the four-character ".mp3" suffix.
                    // The suffix match ignores case, so "a.MP3" is taken with the name "a".
                    if (fileName.length() < 5) {
                        return;
                    }
                    String suffix = fileName.substring(fileName.length() - 4, fileName.length());
                    if (suffix.toLowerCase().equals(".mp3")) {
                        RankedItem newSong;
                        // if no saved path, add all scanned songs to the result set
                        if (savedPaths == null) {
                            // Without a saved list there is no name check, so songs with the same
                            // file name in different folders are all kept.
                            newSong = new RankedItem();
                        }
                        // if has saved paths, to check if current song is saved
                        else {
                            if (savedPaths.contains("file://" + file.getAbsolutePath())) {
                                return;
                            }
                            for (RankedItem song : songs) {
                                if (song.getName().equals(fileName.substring(0, fileName.length() - 4))) {
                                    return;
                                }
                            }
                            newSong = new RankedItem();
                        }
                        newSong.setName(fileName.substring(0, fileName.length() - 4));
                        newSong.setLabel(file.getAbsolutePath());
                        songs.add(newSong);
                    }
                }
            }
        }

        @Override
        public void run() {
            // Saved paths are read first because scanDirectory consults them. Nothing is scanned
            // unless external storage is mounted; when it is, the walk starts from the children of
            // the storage root.
            savedPaths = readSavedPaths();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                File[] rootFiles = sdcardDir.listFiles();
                if (rootFiles != null) {
                    for (File file : rootFiles) {
                        scanDirectory(file);
                    }
                }
            }
            // An empty result, including the unmounted case, reports onEmpty instead of passing an
            // empty list.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (songs.size() > 0) {
                        callback.onLoaded(songs);
                    }
                    else {
                        callback.onEmpty();
                    }
                }
            });
        }
    }
}
