/*
 * Plays a local scene video in a JZVideoPlayerStandard. The title comes from the filename extra,
 * and the filepath extra is resolved to a file through FileUtil. The isVRScene flag chooses
 * between the VR scene lookup and the two-scene lookup. Back keys go through onBackPressed so the
 * player can handle them first, and onPause releases every player.
 */
package com.quasanor.VRSport.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.util.FileUtil;
import com.solrolin.framework.BaseActivity;

import java.io.File;

/**
 * 视频播放页面
 */
public class PreViewVideoActivity extends BaseActivity implements View.OnClickListener {
    private JZVideoPlayerStandard videoPlayer;
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_preview);
        Bundle bundle = getIntent().getExtras();
        String fileName = bundle.getString("filename");
        String filePath = bundle.getString("filepath");
        boolean is3D = bundle.getBoolean("isVRScene");
        videoPlayer = (JZVideoPlayerStandard) findViewById(R.id.jz_video);
        // The same filepath resolves against a different location depending on whether the scene
        // is marked as VR.
        if (is3D) {
            videoFile = FileUtil.getVrSceneFile(this, filePath);
        } else {
            videoFile = FileUtil.getTwoSceneFile(this, filePath);
        }
        videoPlayer.setUp(videoFile.getAbsolutePath(), 0,
                fileName);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    public void onMessageReceived(Message msg) {

    }

    @Override
    public void onErrorMessage(Message msg) {

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        // When the player handles back itself, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Routing the key through onBackPressed gives the player the first chance at it,
                // and the key is reported as handled either way.
                onBackPressed();
                ret = true;
                break;
        }

        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing every player on pause stops playback whenever the activity leaves the
        // foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onClick(View v) {

    }
}
