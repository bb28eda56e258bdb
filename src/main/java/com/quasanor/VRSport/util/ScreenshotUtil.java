package com.quasanor.VRSport.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The helper util for screenshot.
 */
public class ScreenshotUtil {
    /**
     * 创建一个View-System的Bitmap
     *
     * @param view Take the screenshot of which.
     * @return the bitmap of screenshot.
     */
    private static Bitmap createBitmap(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw IllegalArgumentException, which the IOException handler does not catch. ARGB_8888
        // takes 4 bytes per pixel, e.g. 1080 x 1920 is about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 判断SD卡是否存在
     *
     * @return 若存在返回true，否则返回false。
     */
    private static Boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 转换时间戳
     *
     * @param time   The time in millisecond unit.
     * @param format The format of time string.
     * @return the formatted time string
     */
    private static String formatTime(long time, String format) {
        Date now = new Date(time);
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. It uses
        // the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(now);
    }

    /**
     * Save the screenshot of view to the external cache directory, or to the files directory
     * when external storage is not mounted.
     *
     * @param context The screenshot context.
     * @param view    Take the screenshot of which.
     * @return the path of saved picture, or an empty string on failure
     */
    public static String saveScreenshot(Context context, View view) {
        // The name has one-second resolution, so two shots in the same second get the same
        // 14-digit yyyyMMddHHmmss.jpg name and the later one overwrites the earlier.
        String photoName = formatTime(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".jpg";
        String path;
        if (isExternalStorageMounted()) {
            path = context.getExternalCacheDir() + File.separator + photoName;
        } else {
            path = context.getFilesDir() + File.separator + photoName;
        }

        FileOutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(path);
            Bitmap bitmap = createBitmap(view);
            // JPEG stores no alpha, so any transparency in the view is lost. Quality 100 is the
            // highest setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            saved = true;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (!saved && out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                new File(path).delete();
            }
        }

        return path;
    }
}
