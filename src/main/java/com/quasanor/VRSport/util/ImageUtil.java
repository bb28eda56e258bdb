package com.quasanor.VRSport.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.solrolin.framework.BaseActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * 先获取位图的纠正角度，然后根据屏幕的尺寸计算缩放值，并获取归一化的位图应用书写角度后输出
     * @param context Any context
     * @param bitmapPath The path of bitmap
     * @return Desired bitmap
     */
	public static Bitmap decodeScaledBitmap(Context context, String bitmapPath) {

        // Stays 0 if the EXIF read throws, so the switch falls to default and no rotation is
        // applied.
        int bitmapOrientation = 0;
        int degree;

        try {
            ExifInterface exifInterface = new ExifInterface(bitmapPath);
            bitmapOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.i("ImageUtil", "The bitmap orientation from path is " + bitmapOrientation);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the four plain rotations map to an angle. Mirrored or transposed orientation values
        // fall to default and are decoded unrotated.
        switch (bitmapOrientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                degree = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                degree = 0;
        }

        int scaleWidth = context.getResources().getDisplayMetrics().widthPixels;
        int scaleHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Both limits are replaced together once either screen side is larger, so a 1080x1920
        // screen targets 720x1280. A smaller screen keeps its own size as the target.
        if (scaleWidth > 720 || scaleHeight > 1280) {
            scaleWidth = 720;
            scaleHeight = 1280;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth/outHeight without allocating pixels, and the returned
        // bitmap is ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmapPath, options);

        // 根据屏幕尺寸缩放位图
        if (options.outWidth >= scaleWidth || options.outHeight >= scaleHeight) {
            // Example: a 4000x3000 photo against a 720x1280 target gives widthRatio round(5.56)=6
            // and heightRatio round(2.34)=2. The smaller ratio, 2, is used so neither side is
            // sampled down more than the milder of the two. A 0 from rounding a small side is
            // treated as 1 by the decoder.
            int widthRatio = Math.round((float) options.outWidth / (float) scaleWidth);
            int heightRatio = Math.round((float) options.outHeight / (float) scaleHeight);
            options.inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
        }

        // Must be cleared before the real decode, or the next decodeFile returns no pixels.
        options.inJustDecodeBounds = false;
        if (degree == 0) {
            return BitmapFactory.decodeFile(bitmapPath, options);
        }
        else {
            Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, options);
            // Rotation runs on the already sampled bitmap, so the matrix copy works on the smaller
            // image.
            return rotateBitmap(bitmap, degree);
        }
    }

    /**
     * 质量压缩方法
     * @param imageBitmap the image bitmap to compress
     * @param limitedSize While the compressed size is larger than this param, the method compresses again with
     *                    lower quality; image size is in kilobyte unit
     * @return the image bitmap after compressed
     */
    public static Bitmap compressBitmap(Bitmap imageBitmap, int limitedSize) {
        if (imageBitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        imageBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // 循环判断如果压缩后图片是否大于limitedSize,大于继续压缩,小于生成图片
        while ( baos.toByteArray().length / 1024 > limitedSize) {
            // 每次都减少10
            if (quality > 10) {
                quality -= 10;
            }
            else {
                break;
            }
            // 重置baos即清空baos
            baos.reset();
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        // Returns a fresh bitmap decoded from the compressed bytes; the input bitmap is left as it
        // was.
        return BitmapFactory.decodeStream(bais);
    }

    /**
     * Capture a view to bitmap
     * @param view The view object
     * @return Bitmap of the view
     */
    public static Bitmap captureView(View view) {
        // The view must already be laid out. A width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Save bitmap to cache folder of application
     * @param context Any context
     * @param bitmap The bitmap object will be saved
     * @return The path of saved file
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
        	throw new NullPointerException("The bitmap is null!");
        }
        String cacheDir = FileUtil.getExternalCacheDir(context);
        if (cacheDir == null) {
            return null;
        }
        // The name has one-second resolution, so two saves within the same second write to the
        // same file and the later one wins.
        String bitmapPath = cacheDir + DateUtil.formatCurrentTime("yyyyMMddHHmmss") + ".jpg";

        try {
            // create the file output path
            FileOutputStream fileOutputStream = new FileOutputStream(bitmapPath);
            // bitmap compress, quality is within 0~100
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // null tells the caller the write failed, the same as the missing cache directory case
            // above.
            bitmapPath = null;
        }

        return bitmapPath;
    }

    /**
     * Convert bitmap to BASE64 code
     * @param bitmap bitmap object
     * @return BASE64 code string
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // A null bitmap is not an error here; the method just returns null.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new  ByteArrayOutputStream();
                //颜色压缩，只分配0~100
                bitmap.compress(Bitmap.CompressFormat.JPEG,100, baos);
                baos.flush();
                baos.close();
                //转为byte数组
                byte[] byteArray = baos.toByteArray();
                // Base64.DEFAULT wraps lines, so the string contains line breaks and ends with a
                // newline.
                result = Base64.encodeToString(byteArray, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Save png resource file to local path
     * @param resourceId The resource id
     * @param context Any context
     * @param resFile The resource file
     */
    public static void saveResourceToFile(int resourceId, Context context, File resFile) {
        if (resFile == null) {
            return;
        }
        // An existing file is never rewritten, so the resource is written only the first time.
        if (!resFile.exists()) {
            try {
                if (resFile.createNewFile()) {
                    FileOutputStream fileOutputStream = new FileOutputStream(resFile);
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                else {
                    Log.w("ImageUtil", "Create file " + resFile.getAbsolutePath() + " fail!");
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置view的尺寸大小
     * @param view The view object that will be set
     * @param ratio 目标尺寸占屏幕宽度的比例
     */
    public static void setViewSizeByWidth(BaseActivity activity, View view, int ratio) {
        // ratio is in thousandths of the screen width. Multiplying before dividing keeps int
        // precision: 1080 px * 250 / 1000 = 270 px square.
        int viewSize = activity.getResources().getDisplayMetrics().widthPixels * ratio / 1000;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = viewSize;
        params.height = viewSize;
        view.setLayoutParams(params);
    }

    /**
     * 设置view的尺寸大小
     * @param view The view object that will be set
     * @param ratio 目标尺寸占屏幕高度度的比例
     */
    public static void setViewSizeByHeight(BaseActivity activity, View view, int ratio) {
        // Same thousandths scale on screen height. Only the height is fixed and the width wraps
        // content.
        int viewSize = activity.getResources().getDisplayMetrics().heightPixels * ratio / 1000;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = viewSize;
        view.setLayoutParams(params);
    }

    /**
     * 旋转位图
     * @param bitmap 目标位图
     * @param degree 旋转角度
     * @return 输出位图
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // filter=true smooths the rotated pixels. A new bitmap is returned and the input is not
        // recycled here.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return rotatedBitmap;
    }
}
