/*
 * Shows a three-page swipe guide and, once storage write permission is granted, prepares local
 * files on a background thread. onCreate builds the pages, then either starts
 * PrepareResourcesThread directly or requests permission, with onRequestPermissionsResult starting
 * the thread on a grant. Every skip/start button goes through onClick. onClick shows a settings
 * dialog while permission is missing; otherwise it records that the guide was seen and opens
 * MainActivity. The thread copies bundled images and audio to storage, writes two list files
 * naming those paths, and renames or deletes content in several storage folders.
 */
package com.quasanor.VRSport.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.ViewPagerAdapter;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.ImageUtil;
import com.quasanor.VRSport.util.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for all three guide buttons.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

    /**
     * Kept as a field so the "go to settings" click handler can dismiss the dialog it belongs to.
     */
    private Dialog permissionDialog;

    // permissionType: 1 = location, 2 = camera, otherwise storage
    private void showPermissionDialog(int permissionType) {
        // Inflating with a non-null root attaches the layout to that temporary LinearLayout and
        // returns the wrapper; findViewById still finds the inner views.
        LayoutInflater inflater = getLayoutInflater();
        View v_dialog = inflater.inflate(R.layout.dialog_permission,
                new LinearLayout(this));
        TextView tv_prompt = (TextView) v_dialog
                .findViewById(R.id.tv_prompt);
        TextView tv_title = (TextView) v_dialog.findViewById(R.id.tv_title);
        TextView tv_go_setting = (TextView) v_dialog.findViewById(R.id.tv_go_setting);

        // This class only calls the method with 3, so it always takes the default (storage) branch
        // here.
        switch (permissionType){
            case 1:
                tv_title.setText(R.string.open_phone_location_permission);
                tv_prompt.setText(R.string.location_permission);
                break;
            case 2:
                tv_title.setText(R.string.camera);
                tv_prompt.setText(R.string.camera_permission);
                break;
            default:
                tv_title.setText(R.string.readandwrite);
                tv_prompt.setText(R.string.readandwrite_permission);
                break;
        }
        // The handler reads permissionDialog when clicked. By then the assignment below has run,
        // because the dialog is only shown afterwards.
        tv_go_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                PermissionUtil.openAppSettings(GuideActivity.this);
            }
        });

        // Screen metrics are read so the dialog width can be sized relative to the display.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        permissionDialog = new Dialog(this, R.style.DialogStyle);
        permissionDialog.setContentView(v_dialog);
        // FLAG_FULLSCREEN keeps the status bar hidden while the dialog is up.
        if (permissionDialog.getWindow() != null) {
            permissionDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        android.view.WindowManager.LayoutParams lp = permissionDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // Integer math gives 80% of the screen width, e.g. 1080 px wide becomes 1080 * 8 / 10 =
        // 864 px.
        lp.width = dm.widthPixels * 8 / 10;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Pushes the edited gravity and size back to the dialog window before it is shown.
        permissionDialog.onWindowAttributesChanged(lp);
        permissionDialog.show();
    }

    /**
     * Shared by both skip buttons and the start button. Without storage permission it shows the
     * storage dialog and stays on the guide. With permission it sets is28First to false in
     * preferences named after the package, opens MainActivity, and finishes so Back does not
     * return here.
     */
    @Override
    public void onClick(View v) {

        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionDialog(3);
        }else {
            SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("is28First", false);
            editor.apply();
            Intent intent = new Intent(GuideActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SDK levels above 18 (API 19 and up) make the status and navigation bars translucent so
        // the guide pages draw behind them.
        if ( Build.VERSION.SDK_INT > 18 ) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_guide);

        LayoutInflater inflater = getLayoutInflater();
        // Each page is wrapped in its own throwaway LinearLayout, as in the dialog inflation
        // above.
        View view1 = inflater.inflate(R.layout.layout_guide_one, new LinearLayout(this));
        View view2 = inflater.inflate(R.layout.layout_guide_two, new LinearLayout(this));
        View view3 = inflater.inflate(R.layout.layout_guide_three, new LinearLayout(this));
        // Pages one and two each have a skip area, and page three has the start button; all use
        // the same handler.
        RelativeLayout skipOne = (RelativeLayout) view1.findViewById(R.id.ly_skip);
        RelativeLayout skipTwo = (RelativeLayout) view2.findViewById(R.id.ly_skip);
        LinearLayout startButton = (LinearLayout) view3.findViewById(R.id.ly_start);
        skipOne.setOnClickListener(this);
        skipTwo.setOnClickListener(this);
        startButton.setOnClickListener(this);

        // List order is the pager's page order.
        List<View> viewList = new ArrayList<View>(3);
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);

        ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(viewList);
        viewPager.setAdapter(viewPagerAdapter);

        // Both branches below send the same request with code 100; the rationale branch only adds
        // a log line.
        int readPermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Log.i("GuideActivity", "This need some explain");
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, 100);
            }
        } else {
            // Permission is already granted, so file preparation starts at once and no permission
            // result will arrive.
            PrepareResourcesThread prepareResourcesThread = new PrepareResourcesThread();
            prepareResourcesThread.start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with JPushInterface.onResume in onResume so the push library sees this activity's
        // pause and resume.
        JPushInterface.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 from onCreate is handled. A denial or an empty result starts
        // nothing, and onClick will then show the storage dialog.
        if (requestCode == 100){
            if ( (grantResults.length > 0) && (grantResults[0] == PackageManager
                    .PERMISSION_GRANTED) ){
                PrepareResourcesThread prepareResourcesThread = new PrepareResourcesThread();
                prepareResourcesThread.start();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        JPushInterface.onResume(this);
    }

    /**
     * Runs off the main thread because it does file I/O. Each step checks for existing files, so
     * repeat runs skip work already done.
     */
    private class PrepareResourcesThread extends Thread {
        @Override
        public void run() {
            // Null storage directory stops all preparation. The returned string is joined directly
            // with names such as "pic/", so it must end with a separator for paths to land inside
            // it.
            if (FileUtil.getStorageDir(GuideActivity.this) == null){
                return;
            }

            File file = new File(FileUtil.getStorageDir(GuideActivity.this) + "pic/");
            // A failure to create pic/ only skips the logo copy. A failure to create music/ below
            // ends the whole run.
            boolean picExist;
            if (!file.exists()) {
                if (file.mkdirs()) {
                    picExist = true;
                    Log.i("GuideActivity", "The path " + file.getAbsolutePath() + "has " + "success create");
                } else {
                    picExist = false;
                    Log.w("GuideActivity", "The path " + file.getAbsolutePath() + " create fail!");
                }
            } else {
                picExist = true;
            }

            if (picExist) {
                // The launcher icon is copied only if logo.png is missing, so an existing file is
                // never overwritten.
                file = new File(file, "logo.png");
                if (!file.exists()) {
                    ImageUtil.saveResourceToFile(R.mipmap.ic_launcher, GuideActivity.this, file);
                }
            }

            file = new File(FileUtil.getStorageDir(GuideActivity.this) + "music/");
            if (!file.exists()) {
                if (file.mkdirs()) {
                    Log.i("GuideActivity", "The path " + file.getAbsolutePath() + "has success create");
                } else {
                    Log.w("GuideActivity", "The path " + file.getAbsolutePath() + "create fail!");
                    return;
                }
            }

            File aimFile = new File(FileUtil.getStorageDir(GuideActivity.this) + "music/","aim.mp3");
            File ladedFile = new File(FileUtil.getStorageDir(GuideActivity.this) + "music/","laded.mp3");
            File stopFile = new File(FileUtil.getStorageDir(GuideActivity.this) + "music/","stop.mp3");
            //音乐操作
            if(!aimFile.exists()) {
                // Streams the raw resource in 300 KB chunks until read returns -1. The inner
                // finally closes the output before the outer one closes the input. On IOException
                // the partial file is deleted, so the existence check lets the next run retry
                // instead of keeping a truncated file.
                try {
                    //aim.mp3
                    InputStream inMusic = getResources().openRawResource(R.raw.aim);
                    try {
                        FileOutputStream fout = new FileOutputStream(aimFile);
                        try {
                            byte[] buffer = new byte[1024*300];                           // 文件缓存
                            int count = 0;                      // 读到的长度
                            while ((count = inMusic.read(buffer)) > 0) {
                                fout.write(buffer, 0, count);
                            }
                        } finally {
                            fout.close();
                        }
                    } finally {
                        inMusic.close();
                    }

                } catch (IOException e) {
                    aimFile.delete();
                    e.printStackTrace();
                }
            }
            if(!ladedFile.exists()) {
                // Same copy-and-clean-up pattern as aim.mp3, for laded.mp3.
                try {
                    //laded.mp3
                    InputStream inMusic = getResources().openRawResource(R.raw.laded);
                    try {
                        FileOutputStream fout = new FileOutputStream(ladedFile);
                        try {
                            byte[] buffer = new byte[1024*300];                           // 文件缓存
                            int count = 0;                      // 读到的长度
                            while ((count = inMusic.read(buffer)) > 0) {
                                fout.write(buffer, 0, count);
                            }
                        } finally {
                            fout.close();
                        }
                    } finally {
                        inMusic.close();
                    }
                } catch (IOException e) {
                    ladedFile.delete();
                    e.printStackTrace();
                }
            }

            if(!stopFile.exists()) {
                // Same copy-and-clean-up pattern, for stop.mp3.
                try {
                    //stop.mp3
                    InputStream inMusic = getResources().openRawResource(R.raw.stop);
                    try {
                        FileOutputStream fout = new FileOutputStream(stopFile);
                        try {
                            byte[] buffer = new byte[1024*300];                           // 文件缓存
                            int count = 0;                      // 读到的长度
                            while ((count = inMusic.read(buffer)) > 0) {
                                fout.write(buffer, 0, count);
                            }
                        } finally {
                            fout.close();
                        }
                    } finally {
                        inMusic.close();
                    }

                } catch (IOException e) {
                    stopFile.delete();
                    e.printStackTrace();
                }
            }
            //创建本地文件
            try{
                // musicList.txt is written only when it does not yet exist. A failed createNewFile
                // returns, which skips configure.txt and all cleanup below.
                File file3 = new File(FileUtil.getStorageDir(GuideActivity.this),"musicList.txt");
                if(!file3.exists()){
                    if(file3.createNewFile()){
                        Log.i("GuideActivity", "The file musicList.txt has success create");
                    }else{
                        Log.w("GuideActivity","The file musicList.txt create fail!" );
                        return;
                    }
                    String musicFileInfo = "file://" + aimFile.getAbsoluteFile() + System.getProperty("line" + ".separator") +
                            "file://" + ladedFile.getAbsoluteFile() + System.getProperty("line" + ".separator") +
                            "file://" + stopFile.getAbsoluteFile() + System.getProperty("line" + ".separator");
                    try {
                        FileWriter txtwriter = new FileWriter(file3,false);
                        try {
                            txtwriter.write(musicFileInfo);
                        } finally {
                            txtwriter.close();
                        }
                    } catch (IOException e) {
                        // Removing the half-written list before rethrowing lets the next run
                        // recreate it. The outer catch then ends the run.
                        file3.delete();
                        throw e;
                    }
                }

            }catch (IOException e){
                e.printStackTrace();
                return;
            }
            try{
                // Only creation depends on absence. The content is rewritten on every run because
                // the FileWriter does not append.
                File file3 = new File(FileUtil.getStorageDir(GuideActivity.this), "configure.txt");
                if (!file3.exists()) {
                    if (file3.createNewFile()) {
                        Log.i("GuideActivity", "The file configure.txt has success create");
                    } else {
                        Log.w("GuideActivity", "The file configure.txt create fail!");
                        return;
                    }
                }
                File file4 = new File(FileUtil.getStorageDir(GuideActivity.this), "gameListOne" +
                        ".txt");
                File musicFile = new File(FileUtil.getStorageDir(GuideActivity.this), "musicList.txt");
                File file5 = new File(FileUtil.getStorageDir(GuideActivity.this), "gameListTwo.txt");
                // Four lines: gameListOne.txt, musicList.txt, then gameListTwo.txt on both the
                // third and fourth line. The last line has no trailing separator.
                String configureFileInfo = "file://" + file4.getAbsolutePath() + System.getProperty
                        ("line.separator") + "file://" + musicFile.getAbsolutePath() + System
                        .getProperty("line.separator") + "file://" + file5.getAbsolutePath() +
                        System.getProperty("line.separator") + "file://" + file5.getAbsolutePath();
                FileWriter fileWriter = new FileWriter(file3, false);
                try {
                    fileWriter.write(configureFileInfo);
                } finally {
                    fileWriter.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }

            // Strips the last four characters from every file ending in ".mp4" in any letter case,
            // e.g. "intro.MP4" becomes "intro".
            file = new File(FileUtil.getStorageDir(GuideActivity.this), "twoScene/");
            if (file.exists()) {
                File files[] = file.listFiles();
                for (File tempFile : files) {
                    String fileName = tempFile.getName();
                    if (fileName.toLowerCase().endsWith(".mp4")) {
                        File newFile = new File(file, fileName.substring(0, fileName.length() -
                                4));
                        if (tempFile.renameTo(newFile)) {
                            Log.i("GuideActivity", "Rename video file " + fileName + " has success");
                        } else {
                            Log.w("GuideActivity", "Rename video file " + fileName + " fail!");
                        }
                    }
                }
            }

            // If vrScene/unity3D/ is absent, the whole vrScene/ tree is removed.
            file = new File(FileUtil.getStorageDir(GuideActivity.this), "vrScene/unity3D/");
            if (!file.exists()){
                FileUtil.deleteRecursively(new File(FileUtil.getStorageDir(GuideActivity.this),
                        "vrScene/"));
            }

            // Deletes everything inside article/ but keeps the folder itself. The null check
            // covers a missing folder.
            file = new File(FileUtil.getStorageDir(GuideActivity.this), "article/");
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File tempFiles:listFiles) {
                    FileUtil.deleteRecursively(tempFiles);
                }
            }
        }
    }
}
