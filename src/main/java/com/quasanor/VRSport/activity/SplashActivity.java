/*
 * Runs the launch screen: on first launch it hands off to the guide screen, otherwise it asks for
 * location permission and then opens MainActivity, while a background thread prepares the app's
 * files on external storage. Moving on is a race between the permission callback and a 4 second
 * timeout, which share the timeoutReached and permissionGranted flags; whichever runs first starts
 * MainActivity and stops the other from doing so. When both location permissions are already held,
 * neither path is used and MainActivity opens after a fixed 2 second delay. The resource thread
 * runs apart from this and only if storage write permission is already held.
 */
package com.quasanor.VRSport.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.ImageUtil;
import com.solrolin.framework.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends BaseActivity {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; other
     * codes are ignored there.
     */
    private final int permissionRequestCode = 1;
    /**
     * Both flags are only touched on the main thread, in handler callbacks and in the permission
     * callback, so whichever of the timeout and the permission answer comes first sets its flag
     * before the other checks it.
     */
    private boolean timeoutReached, permissionGranted;
    /**
     * Created only on the non-first-launch path in onCreate; checkLocationPermission and the
     * permission callback need it, and they are reached only from that path.
     */
    private Handler handler;
    private Runnable mainRunnable, timeoutRunnable;
    private final String TAG = "SplashActivity";

    @Override
    public int getContainerId() {
        return R.id.content_frame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Above API 18 the status and navigation bars are made translucent so the splash layout
        // draws behind them.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_splash);

        // One-time cleanup: a stored hasNoReadMessage entry is removed, and hasClearErrorMsgSP is
        // set so later launches skip this even if the key appears again.
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        if(sp.contains("hasNoReadMessage") && !sp.getBoolean("hasClearErrorMsgSP", false)) {
            SharedPreferences.Editor e = sp.edit();
            e.remove("hasNoReadMessage");
            e.putBoolean("hasClearErrorMsgSP", true);
            e.apply();
        }

        // is28First defaults to true, so a missing key counts as first launch; this activity never
        // writes the flag, and on that path none of the handler, permission or resource work below
        // happens.
        if(sp.getBoolean("is28First", true)) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
        } else {

            handler = new Handler();
            // Opens the main screen and finishes the splash so Back from MainActivity does not
            // return here.
            mainRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            };
            // Fires 4 seconds after a permission request and moves on if no answer has arrived.
            // Example: with no answer by 4 s it sets timeoutReached, so a later answer does not
            // start MainActivity a second time.
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!permissionGranted) {
                        timeoutReached = true;
                        handler.post(mainRunnable);
                    }
                }
            };
            // Must run after both runnables exist, since every branch of checkLocationPermission
            // posts one of them.
            checkLocationPermission();
            // Storage permission is only checked here, never requested; without it the resource
            // folders and files are not prepared on this launch.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                (new ResourceInitThread()).start();
            }
        }
    }

    /**
     * Decides how the splash ends from the two location permissions: if both are held it waits 2
     * seconds; otherwise it arms the 4 second timeout and requests the missing ones. When the
     * system says a rationale should be shown, only a log line is written and no request is made,
     * so the timeout alone moves the splash on.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Both permissions held: no request and no timeout, and the return skips the
                // request code below.
                handler.postDelayed(mainRunnable, 2000);
                return;
            }
            // Only coarse is held, so only fine is requested.
            handler.postDelayed(timeoutRunnable, 4000);
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                Log.i(TAG, "This need some explain");

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        permissionRequestCode);

                // permissionRequestCode is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Only fine is held, so only coarse is requested.
            handler.postDelayed(timeoutRunnable, 4000);
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {

                Log.i(TAG, "This need some explain");

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        permissionRequestCode);

                // permissionRequestCode is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        } else {
            // Neither is held, so both are requested in one dialog; the callback still arrives
            // once with the single request code.
            handler.postDelayed(timeoutRunnable, 4000);
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {

                Log.i(TAG, "This need some explain");

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        permissionRequestCode);

                // permissionRequestCode is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed so the splash cannot be left early; other keys return false without
        // going to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with JPushInterface.onResume in onResume, reporting this activity's pause to the
        // push SDK.
        JPushInterface.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // Any answer for this code counts, because grantResults is not read, so a denial
                // also lets the splash continue. Setting the flag first makes a later timeout do
                // nothing; if the timeout already fired, MainActivity was started and is not
                // posted again.
                permissionGranted = true;
                if(!timeoutReached) {
                    handler.post(mainRunnable);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    /**
     * Prepares the storage folder tree off the main thread. It creates the pic and music folders,
     * copies the bundled logo and three sounds when they are missing, writes the music list and
     * config files, renames mp4 files in twoScene, and clears old article, vrScene and Cache
     * content. Each copy runs only when its target file is absent, so a file left after a failure
     * is deleted to let the next launch retry.
     */
    private class ResourceInitThread extends Thread {
        @Override
        public void run() {
            // 生成应用的资源文件夹

            final String storageDir = FileUtil.getStorageDir(SplashActivity.this);
            // No storage folder means nothing is prepared.
            if(storageDir == null)
                return;
            // The path is joined by plain concatenation, so storageDir must end with a separator
            // for pic/ and music/ to be subfolders.
            File picDirFile = new File(storageDir + "pic/");
            // Set false only when the pic folder cannot be made; then the logo copy is skipped but
            // the music steps still run.
            boolean isExistNotify = true;
            if(!picDirFile.exists()) {
                if(!picDirFile.mkdirs()) {
                    isExistNotify = false;
                    Log.w(TAG, "The path " + picDirFile.getAbsolutePath() + " create fail!");
                } else {
                    Log.i(TAG, "The path " + picDirFile.getAbsolutePath() + "has success create");
                }
            }

            if(isExistNotify) {
                File mLogo = new File(picDirFile, "logo.png"); // 默认图片
                if (!mLogo.exists()) {
                    ImageUtil.saveResourceToFile(R.mipmap.ic_launcher, SplashActivity.this, mLogo);
                }
            }

            File musicDirFile = new File(storageDir + "music/");
            if(!musicDirFile.exists()) {
                // Unlike the pic folder, failing to create the music folder ends the thread and
                // skips every later step.
                if(!musicDirFile.mkdirs()) {
                    Log.w(TAG, "The path " + musicDirFile.getAbsolutePath() + "create fail!");
                    return;
                } else {
                    Log.i(TAG, "The path " + musicDirFile.getAbsolutePath() + "has success create");
                }
            }

            File aimFile = new File(storageDir + "music/", "aim.mp3");// 目标音乐
            File ladeFile = new File(storageDir + "music/", "laded.mp3");// 加载到的音乐
            File stopFile =new File(storageDir + "music/", "stop.mp3");// 停止音乐
            // Each sound is copied only when absent, so an existing file is never refreshed.
            if (!aimFile.exists()) {
                try {
                    InputStream inStream = getResources()
                            .openRawResource(R.raw.aim);
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(
                                aimFile);
                        // Copies in 300 KB chunks; read returns -1 at end of stream, which ends
                        // the loop.
                        byte[] buffer = new byte[300 * 1024];
                        int count;
                        while ((count = inStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, count);
                        }
                    } catch (FileNotFoundException e) {
                        // Failing to open the output is only printed; nothing was written and the
                        // outer handler is not reached.
                        e.printStackTrace();
                    } finally {
                        // Closes the output first, and the nested finally still closes the raw
                        // input if that close throws.
                        try {
                            if (fileOutputStream != null)
                                fileOutputStream.close();
                        } finally {
                            inStream.close();
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // Any other I/O error removes the partial copy so the existence check retries
                    // it on the next launch.
                    aimFile.delete();
                }
            }
            // Same copy steps as for aim.mp3, here for laded.mp3 and then stop.mp3.
            if (!ladeFile.exists()) {
                try {
                    InputStream inStream = getResources()
                            .openRawResource(R.raw.laded);
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(
                                ladeFile);
                        byte[] buffer = new byte[300 * 1024];
                        int count;
                        while ((count = inStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, count);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fileOutputStream != null)
                                fileOutputStream.close();
                        } finally {
                            inStream.close();
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    ladeFile.delete();
                }
            }
            if (!stopFile.exists()) {
                try {
                    InputStream inStream = getResources()
                            .openRawResource(R.raw.stop);
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(
                                stopFile);
                        byte[] buffer = new byte[300 * 1024];
                        int count;
                        while ((count = inStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, count);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fileOutputStream != null)
                                fileOutputStream.close();
                        } finally {
                            inStream.close();
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    stopFile.delete();
                }
            }

            try {
                File mFile = new File(FileUtil.getStorageDir(SplashActivity.this), "musicList.txt"); // 音乐文件清单
                if(!mFile.exists()) {
                    // If createNewFile returns false the thread ends here, skipping configure.txt
                    // and the cleanup steps.
                    if(!mFile.createNewFile()) {
                        Log.w(TAG, "The file musicList.txt create fail!");
                        return;
                    } else {
                        Log.i(TAG, "The file musicList.txt has success create");
                        String content = "file://" + aimFile.getAbsoluteFile()
                                + System.getProperty("line.separator") + "file://" + ladeFile.getAbsoluteFile()
                                + System.getProperty("line.separator") + "file://" + stopFile.getAbsoluteFile()
                                + System.getProperty("line.separator");//行与行之间的分隔符 相当于“\n”

                        try {
                            FileWriter mWriter = new FileWriter(mFile, false);
                            try {
                                mWriter.write(content);
                            } finally {
                                mWriter.close();
                            }
                        } catch (IOException e) {
                            // A failed write removes the new file and rethrows, so the outer catch
                            // ends the thread before configure.txt and the cleanup steps.
                            mFile.delete();
                            throw e;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            try {
                // Unlike musicList.txt, configure.txt is overwritten on every run. Its four lines
                // point at gameListOne.txt, musicList.txt and gameListTwo.txt, the last named on
                // both the third and fourth lines, with no separator after the final line. Errors
                // here are only printed and the cleanup still runs.
                File gameFile = new File(FileUtil.getStorageDir(SplashActivity.this), "configure.txt"); // 配置文件
                if(!gameFile.exists()) {
                    if(!gameFile.createNewFile()) {
                        Log.w(TAG, "The file configure.txt create fail!");
                        return;
                    } else {
                        Log.i(TAG, "The file configure.txt has success create");
                    }
                }
                File completion = new File(FileUtil.getStorageDir(SplashActivity.this), "gameListOne.txt");
                File util = new File(FileUtil.getStorageDir(SplashActivity.this), "musicList.txt");
                File exercise = new File(FileUtil.getStorageDir(SplashActivity.this), "gameListTwo.txt");
                String content = "file://" + completion.getAbsolutePath() + System.getProperty("line.separator")
                        + "file://" + util.getAbsolutePath() + System.getProperty("line.separator")
                        + "file://" + exercise.getAbsolutePath() + System.getProperty("line.separator")
                        + "file://" + exercise.getAbsolutePath();//行与行之间的分隔符 相当于“\n”
                FileWriter w = new FileWriter(gameFile, false);
                try {
                    w.write(content);
                } finally {
                    w.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Every entry in twoScene ending in .mp4, in any letter case, loses that suffix; for
            // example Ride.MP4 becomes Ride. Failed renames are only logged.
            File twoFile = new File(FileUtil.getStorageDir(SplashActivity.this), "twoScene/");
            if(twoFile.exists()) {
                File[] fs = twoFile.listFiles();
                for(File videoFile:fs) {
                    String name = videoFile.getName();
                    if(name.toLowerCase().endsWith(".mp4")) {
                        if(videoFile.renameTo(new File(twoFile, name.substring(0, name.length() - ".mp4".length()))))
                            Log.i(TAG, "Rename video file " + name + " has success");
                        else
                            Log.w(TAG, "Rename video file " + name + " fail!");
                    }
                }
            }
            File unity3dFile = new File(FileUtil.getStorageDir(SplashActivity.this), "vrScene/unity3D/");
            // Without a vrScene/unity3D folder the whole vrScene folder is deleted; with it,
            // nothing there is touched.
            if(!unity3dFile.exists()) {
                File vrSceneDir = new File(FileUtil.getStorageDir(SplashActivity.this), "vrScene/");
                FileUtil.deleteRecursively(vrSceneDir);
            }
            // Everything inside article is deleted but the folder itself stays; a missing folder
            // gives null and is skipped.
            File[] filesArticle = new File(FileUtil.getStorageDir(SplashActivity.this), "article/").listFiles();
            if (filesArticle != null) {
                for (File file : filesArticle) {
                    FileUtil.deleteRecursively(file);
                }
            }
            // The Cache folder is removed in full on each run.
            FileUtil.deleteRecursively(new File(FileUtil.getStorageDir(SplashActivity.this), "Cache/"));
        }
    }
}
