/*
 * Plays a tutorial video from the URL in the tutorialVideoPath extra, using a VideoView with the
 * platform media controller and keeping the screen on. onStop saves the playback position and
 * stops playback; onRestart reloads the same URL and seeks back to that position, so the video
 * resumes after the activity returns from the background. The activity finishes when playback
 * completes, when back is pressed, or when the back image is tapped.
 */
package com.quasanor.VRSport.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.util.DateUtil2;
import com.solrolin.framework.BaseActivity;

/**
 * 在线播放视频
 */
public class OnlinevideoActivity extends BaseActivity {
	private ImageView backButton;
	private VideoView videoView;
	/**
	 * Milliseconds saved in onStop and used by seekTo in onRestart; it is 0 until the first stop.
	 */
	private int playPosition;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_online_video);

		
		backButton = (ImageView) findViewById(R.id.img_fanhui);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				finish();

			}
		});

		videoView = (VideoView) findViewById(R.id.videoView);
		Bundle bundle = getIntent().getExtras();
		String videoUrl = bundle.getString("tutorialVideoPath");

		// A blank URL leaves the view empty, with no controller or completion listener attached.
		if (!DateUtil2.isBlank(videoUrl)) {
			Uri uri = Uri.parse(videoUrl);
			MediaController mediaController = new MediaController(this);
			videoView.setMediaController(mediaController);
			videoView.setOnCompletionListener(new PlayEndListener()); // 播放完毕监听

			videoView.setVideoURI(uri);
			videoView.start();
		}

	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}



	/** 播放结束监听 */
	class PlayEndListener implements MediaPlayer.OnCompletionListener {
		/**
		 * Completion shows a toast and then closes the activity, so the end of the video always
		 * leaves this screen.
		 */
		@Override
		public void onCompletion(MediaPlayer mp) {
			showToast(getString(R.string.play_end));
			finish();
		}
	}


	@Override
	public int getContainerId() {
		// No fragments are started here, so no container is given.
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
		// The URI has to be set again because onStop called stopPlayback.
		String videoUrl = getIntent().getExtras().getString("tutorialVideoPath");
		if (!DateUtil2.isBlank(videoUrl)) {
			videoView.setVideoURI(Uri.parse(videoUrl));
			videoView.seekTo(playPosition);
			videoView.start();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//停止视频播放
		playPosition = videoView.getCurrentPosition();
		videoView.stopPlayback();
	}

	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and is consumed. Every other key returns false without going
		// through the base class.
		boolean ret = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
            finish();
            ret = true;
			break;
		}

        return ret;
	}
}
