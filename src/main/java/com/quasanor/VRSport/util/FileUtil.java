package com.quasanor.VRSport.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders. Everything lives under the app's directory on external storage (no
 * permission needed): pic/ (logo and photos), music/, twoScene/, vrScene/ (with two/ and
 * unity3D/), article/, Cache/ and the list files beside them. Paths are returned with a trailing
 * separator so that callers can append a name; null means the storage is not available.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * The app's storage directory, ending with a separator, or null when there is none.
     */
    public static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null || !dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * A sub-folder of the storage directory, created when missing, ending with a separator.
     */
    private static String getSubDir(Context context, String name) {
        String root = getStorageDir(context);
        if (root == null) {
            return null;
        }
        File dir = new File(root, name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w("FileUtil", "The path " + dir.getAbsolutePath() + " create fail!");
            return null;
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Where photos taken for upload are saved (pic/).
     */
    public static String getSavePath(Context context) {
        return getSubDir(context, "pic");
    }

    /**
     * The app's own cache folder (Cache/), emptied at every start.
     */
    public static String getExternalCacheDir(Context context) {
        return getSubDir(context, "Cache");
    }

    /**
     * A downloaded VR scene file in vrScene/, or null without storage.
     */
    public static File getVrSceneFile(Context context, String fileName) {
        String root = getStorageDir(context);
        return root == null ? null : new File(root + "vrScene", fileName);
    }

    /**
     * A downloaded 2D scene in twoScene/, kept under its name without extension, or null without
     * storage.
     */
    public static File getTwoSceneFile(Context context, String fileName) {
        String root = getStorageDir(context);
        return root == null ? null : new File(root + "twoScene", fileName);
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing file is ignored.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (!file.delete()) {
            Log.w("FileUtil", "The file " + file.getAbsolutePath() + " delete fail!");
        }
    }

    /**
     * The file path of a picked image: a file Uri's own path, the media store's file path of a
     * content Uri, or else a copy of the content in the cache folder. Null when none can be had.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = column < 0 ? null : cursor.getString(column);
                if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            Log.w("FileUtil", "Cannot query " + uri + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String cacheDir = getExternalCacheDir(context);
        if (cacheDir == null) {
            return null;
        }
        File copy = new File(cacheDir, "picked_" + System.currentTimeMillis());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return copy.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.w("FileUtil", "Cannot read " + uri + ": " + e);
            deleteRecursively(copy);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
