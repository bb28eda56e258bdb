/*
 * Runs a workout over a local video file: a VideoSpeedController decodes the clip onto a
 * SurfaceView and sends progress through a Handler that holds this activity weakly, while a
 * one-second ticker counts elapsed time. Saved music plays through one shared MediaPlayer, and a
 * music panel groups the saved paths six to a page so they can be browsed and played. Two side
 * panels show ranking lists fetched with request code 32 and paged on scroll; leftListActive
 * decides which list a reply fills. Decoding starts only after the surface is created and then
 * changed, and stops when it is destroyed. On destroy the session totals are broadcast as strings.
 */
package com.quasanor.VRSport.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.VideoRankingAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.bean.RankedItem;
import com.quasanor.VRSport.bean.RecordInfo;
import com.quasanor.VRSport.bean.SceneGroup;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.httpbean.find.FindRankingInfo;
import com.quasanor.VRSport.util.DateUtil;
import com.quasanor.VRSport.util.DateUtil2;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.MusicLoader;
import com.quasanor.VRSport.util.NetworkUtil;
import com.quasanor.VRSport.util.VideoSpeedController;
import com.solrolin.framework.BaseActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own surface callback and click listener: every clickable view bound in onCreate
 * routes to onClick, and the surface callbacks decide when decoding starts and stops.
 */
public class VideoActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private TextView tvNowSpeed, tvNowMileage, tvNowTime, tvNowConsume, tvNowHeartRate, tvVideoTime;
    private ImageView imgMusic;
    private ProgressBar progressBar;
    private RelativeLayout layoutSidebarLeft, layoutSidebarRight;
    private ImageView imgSidebarLeftArrow, imgSidebarRightArrow;

    private RelativeLayout layoutTypeChoose;
    private ImageView imgTypeChooseDay, imgTypeChooseDayTag, imgTypeChooseWeek, imgTypeChooseWeekTag, imgTypeChooseTotal, imgTypeChooseTotalTag;

    private ImageView imgLeftHead, imgLeftHeadStroke;
    private ImageView imgLeftRanking;
    private TextView tvLeftRanking, tvLeftMileage, tvLeftUsername;
    private ImageView imgRightHead, imgRightHeadStroke;
    private ImageView imgRightRanking;
    private TextView tvRightRanking, tvRightMileage, tvRightUsername;

    private TextView tvTitleOne, tvTitleTwo, tvTitleThree, tvTitleFour, tvTitleFive, tvTitleSix;
    private ImageView imgTagOne, imgTagTwo, imgTagThree, imgTagFour, imgTagFive, imgTagSix;
    private ImageView imgBack, imgNext;
    private RelativeLayout layoutTop, layoutDialog;
    private RelativeLayout layoutOne, layoutTwo, layoutThree, layoutFour, layoutFive, layoutSix;
    private Dialog progressDialog;

    /**
     * currentTrack is the slot (1 to 6) of the clip marked as playing, and playingGroup is the
     * index in clipGroups it belongs to; playClip, updateRankTags and onClick compare them with
     * groupIndex to decide which tag is shown and whether a tap restarts playback. A currentTrack
     * of 0 marks no slot.
     */
    private int currentTrack, playingGroup;
    /**
     * configLoaded turns true once the first music-button load has built clipGroups, so later taps
     * only toggle the panel; musicOn records the panel state chosen by the last toggle.
     */
    private boolean configLoaded, musicOn;

    private VideoRankingAdapter leftAdapter, rightAdapter;
    private LinearLayoutManager leftLayoutManager, rightLayoutManager;
    private RecyclerView recyclerLeft, recyclerRight;
    private RelativeLayout layoutLeftRankingData, layoutRightRankingData;

    /**
     * Frames per second of the video, from the intent extra with 23 as default; ActivityHandler
     * divides frame counts by it to get seconds.
     */
    private float frameRate;
    /**
     * Wall-clock start time, used in onDestroy for the average speed.
     */
    private long startTime;
    /**
     * leftPage and rightPage count the pages appended so far, and a scroll request asks for page +
     * 1. groupIndex is the clip group shown in the music panel; hiding the back and next arrows at
     * the ends keeps it between 0 and clipGroups.size() - 1.
     */
    private int leftPage, rightPage, groupIndex;
    /**
     * Set while a ranking request is pending, so scrolling sends no second one; onMessageReceived
     * and onErrorMessage clear it.
     */
    private boolean leftLoading, rightLoading;
    /**
     * Makes surfaceChanged start decoding only once per surface; surfaceDestroyed clears it.
     */
    private boolean decodingStarted;
    private String vrId;
    /**
     * Rows per ranking request; the scroll listeners also load more once the last visible row is
     * within four rows of the end.
     */
    private final int PAGE_SIZE = 10;

    private final byte STATE_IDLE = 0;
    private final byte STATE_LOADING = 1;
    private final byte STATE_DONE = 2;


    /**
     * Backing lists handed to the adapters in onCreate. They are cleared and appended in place,
     * and every change is followed by notifyDataSetChanged.
     */
    private List<FindRankingInfo> leftRankingList = new ArrayList<>();
    private List<FindRankingInfo> rightRankingList = new ArrayList<>();

    private Surface surface;
    /**
     * Chooses which list a code 32 reply fills. Opening a panel or choosing a type sets it, so a
     * reply that arrives after the user switches panels goes to the newly active side.
     */
    private boolean leftListActive = true;
    private int rankType = 1;//1-day; 2-week; 3-total;
    /**
     * One player is shared by the startup music and the clip slots. playClip stops and resets it
     * before reuse, and onStop, onRestart and onDestroy pause, resume and release it.
     */
    private MediaPlayer mediaPlayer;
    private ClockTicker clockTicker;

    /**
     * Owns decoding and the session totals: built in onCreate, started in surfaceChanged, stopped
     * in surfaceDestroyed and read in onDestroy.
     */
    private VideoSpeedController sportSession;

    private MusicLoader configLoader;
    /**
     * videoDurationSeconds is the video length in whole seconds, read from its metadata; hours,
     * minutes and seconds are the elapsed-time counters that ClockTicker advances.
     */
    private int videoDurationSeconds, hours, minutes, seconds;
    /**
     * Saved music paths grouped six to a page, filled on the first tap of the music button.
     */
    private List<SceneGroup> clipGroups = new ArrayList<>();

    /**
     * Binds the views, sizes the side panels to the screen, reads the intent extras and the stored
     * body data, builds the session controller and reads the video length. It then starts looping
     * the first saved music path and loads the day ranking into the left panel. Decoding does not
     * start here; it waits for the surface callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        (getWindow()).addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video);
        this.configLoader = new MusicLoader(this);

        layoutLeftRankingData = (RelativeLayout) findViewById(R.id.ly_left_user_ranking_data);
        layoutRightRankingData = (RelativeLayout) findViewById(R.id.ly_right_user_ranking_data);

        tvNowSpeed = (TextView) findViewById(R.id.tv_now_speed);
        tvNowMileage = (TextView) findViewById(R.id.tv_now_mileage);
        tvNowTime = (TextView) findViewById(R.id.tv_now_time);
        tvNowConsume = (TextView) findViewById(R.id.tv_now_consume);
        tvNowHeartRate = (TextView) findViewById(R.id.tv_now_heart_rate);
        tvVideoTime = (TextView) findViewById(R.id.tv_video_time);
        imgMusic = (ImageView) findViewById(R.id.img_music);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        layoutSidebarLeft = (RelativeLayout) findViewById(R.id.ly_sidebar_left);
        layoutSidebarRight = (RelativeLayout) findViewById(R.id.ly_sidebar_right);

        imgSidebarLeftArrow = (ImageView) findViewById(R.id.img_sidebar_left_arrow);
        imgSidebarRightArrow = (ImageView) findViewById(R.id.img_sidebar_right_arrow);

        layoutTypeChoose = (RelativeLayout) findViewById(R.id.ly_type_choose);
        imgTypeChooseDay = (ImageView) findViewById(R.id.img_type_choose_day);
        imgTypeChooseDayTag = (ImageView) findViewById(R.id.img_type_choose_day_tag);
        imgTypeChooseWeek = (ImageView) findViewById(R.id.img_type_choose_week);
        imgTypeChooseWeekTag = (ImageView) findViewById(R.id.img_type_choose_week_tag);
        imgTypeChooseTotal = (ImageView) findViewById(R.id.img_type_choose_total);
        imgTypeChooseTotalTag = (ImageView) findViewById(R.id.img_type_choose_total_tag);
        imgTypeChooseDay.setOnClickListener(this);
        imgTypeChooseWeek.setOnClickListener(this);
        imgTypeChooseTotal.setOnClickListener(this);

        imgLeftHead = (ImageView) findViewById(R.id.img_left_head);
        imgLeftHeadStroke = (ImageView) findViewById(R.id.img_left_head_stroke);
        imgLeftRanking = (ImageView) findViewById(R.id.img_left_ranking);
        tvLeftRanking = (TextView) findViewById(R.id.tv_left_ranking);
        tvLeftMileage = (TextView) findViewById(R.id.tv_left_mileage);
        tvLeftUsername = (TextView) findViewById(R.id.tv_left_username);

        imgRightHead = (ImageView) findViewById(R.id.img_right_head);
        imgRightHeadStroke = (ImageView) findViewById(R.id.img_right_head_stroke);
        imgRightRanking = (ImageView) findViewById(R.id.img_right_ranking);
        tvRightRanking = (TextView) findViewById(R.id.tv_right_ranking);
        tvRightMileage = (TextView) findViewById(R.id.tv_right_mileage);
        tvRightUsername = (TextView) findViewById(R.id.tv_right_username);

        tvTitleOne = (TextView) findViewById(R.id.tv_title_one);
        tvTitleTwo = (TextView) findViewById(R.id.tv_title_two);
        tvTitleThree = (TextView) findViewById(R.id.tv_title_three);
        tvTitleFour = (TextView) findViewById(R.id.tv_title_four);
        tvTitleFive = (TextView) findViewById(R.id.tv_title_five);
        tvTitleSix = (TextView) findViewById(R.id.tv_title_six);

        imgTagOne = (ImageView) findViewById(R.id.img_tag_one);
        imgTagTwo = (ImageView) findViewById(R.id.img_tag_two);
        imgTagThree = (ImageView) findViewById(R.id.img_tag_three);
        imgTagFour = (ImageView) findViewById(R.id.img_tag_four);
        imgTagFive = (ImageView) findViewById(R.id.img_tag_five);
        imgTagSix = (ImageView) findViewById(R.id.img_tag_six);

        imgBack = (ImageView) findViewById(R.id.img_back);
        imgNext = (ImageView) findViewById(R.id.img_next);
        layoutTop = (RelativeLayout) findViewById(R.id.ly_top);
        layoutDialog = (RelativeLayout) findViewById(R.id.ly_dialog);

        layoutOne = (RelativeLayout) findViewById(R.id.ly_one);
        layoutTwo = (RelativeLayout) findViewById(R.id.ly_two);
        layoutThree = (RelativeLayout) findViewById(R.id.ly_three);
        layoutFour = (RelativeLayout) findViewById(R.id.ly_four);
        layoutFive = (RelativeLayout) findViewById(R.id.ly_five);
        layoutSix = (RelativeLayout) findViewById(R.id.ly_six);

        layoutSidebarLeft.setOnClickListener(this);
        layoutSidebarRight.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        layoutOne.setOnClickListener(this);
        layoutTwo.setOnClickListener(this);
        layoutThree.setOnClickListener(this);
        layoutFour.setOnClickListener(this);
        layoutFive.setOnClickListener(this);
        layoutSix.setOnClickListener(this);

        // Gives the left sidebar the initial focus.
        layoutSidebarLeft.requestFocus();
        imgMusic.setOnClickListener(this);
        ImageView imgExit = (ImageView) findViewById(R.id.img_exit);
        imgExit.setOnClickListener(this);
        leftLayoutManager = new LinearLayoutManager(this);
        rightLayoutManager = new LinearLayoutManager(this);
        leftAdapter = new VideoRankingAdapter(this, leftRankingList);
        rightAdapter = new VideoRankingAdapter(this, rightRankingList);
        recyclerLeft = (RecyclerView) findViewById(R.id.recyclerView_left);
        recyclerRight = (RecyclerView) findViewById(R.id.recyclerView_right);
        // setHasFixedSize tells RecyclerView that adapter changes don't alter the view's own size,
        // so it can skip a full relayout on each notify.
        recyclerLeft.setHasFixedSize(true);
        recyclerRight.setHasFixedSize(true);
        // The listeners request the next page when a downward scroll comes to rest near the end of
        // the list.
        recyclerLeft.addOnScrollListener(new LeftScrollListener());
        recyclerRight.addOnScrollListener(new RightScrollListener());
        recyclerLeft.setLayoutManager(leftLayoutManager);
        recyclerRight.setLayoutManager(rightLayoutManager);
        recyclerLeft.setAdapter(leftAdapter);
        recyclerRight.setAdapter(rightAdapter);

        //dynamic set layout size
        double width = getResources().getDisplayMetrics().widthPixels;
        // Head images are 7% of screen width, e.g. 1920 px gives 134 px. All four head views get
        // the same params object and so the same size.
        int bodySize = (int) (width * 0.07);
        ViewGroup.LayoutParams layoutParams = imgLeftHead.getLayoutParams();
        layoutParams.width = bodySize;
        layoutParams.height = bodySize;
        imgLeftHead.setLayoutParams(layoutParams);
        imgLeftHeadStroke.setLayoutParams(layoutParams);
        imgRightHead.setLayoutParams(layoutParams);
        imgRightHeadStroke.setLayoutParams(layoutParams);

        int height = getResources().getDisplayMetrics().heightPixels;
        width = getResources().getDisplayMetrics().widthPixels;
        layoutParams = layoutSidebarLeft.getLayoutParams();
        // Each sidebar is 48/1034 of screen width and full screen height; on a 1920 px wide screen
        // that is 92160 / 1034 = 89 px.
        layoutParams.width = (int) (48 * width / 1034);
        layoutParams.height = height;
        layoutSidebarLeft.setLayoutParams(layoutParams);

        layoutParams = layoutSidebarRight.getLayoutParams();
        layoutParams.width = (int) (48 * width / 1034);
        layoutParams.height = height;
        layoutSidebarRight.setLayoutParams(layoutParams);

        // The rank-type buttons are square at 9% of screen height, e.g. 1080 px gives 97 px.
        bodySize = (int) (height * 0.09);
        RelativeLayout lineLayout = (RelativeLayout) findViewById(R.id.ly_type_choose_day);
        layoutParams = lineLayout.getLayoutParams();
        layoutParams.width = bodySize;
        layoutParams.height = bodySize;
        lineLayout.setLayoutParams(layoutParams);
        lineLayout = (RelativeLayout) findViewById(R.id.ly_type_choose_week);
        layoutParams = lineLayout.getLayoutParams();
        layoutParams.width = bodySize;
        layoutParams.height = bodySize;
        lineLayout.setLayoutParams(layoutParams);
        lineLayout = (RelativeLayout) findViewById(R.id.ly_type_choose_total);
        layoutParams = lineLayout.getLayoutParams();
        layoutParams.width = bodySize;
        layoutParams.height = bodySize;
        lineLayout.setLayoutParams(layoutParams);

        // Start of the session, used for the average speed in onDestroy.
        startTime = System.currentTimeMillis();
        // getExtras() must be non-null here. vrId is passed back only in the stop broadcast.
        vrId = getIntent().getExtras().getString("vrId");
        frameRate = getIntent().getExtras().getFloat("frameRate", 23f);
        // filename must hold at least four characters, because the last four are cut off when the
        // video path is built below; the untrimmed name goes to the controller.
        String filename = getIntent().getExtras().getString("filename", "");
        float playRate = getIntent().getExtras().getFloat("playRate", 0f);

        // Body data is stored as floats and truncated to int, e.g. 62.8 becomes 62; absent values
        // default to 50 and 170.
        SharedPreferences preference = this.getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE);
        int weight = (int) preference.getFloat("weightFloat", 50f);
        int height1 = (int) preference.getFloat("heightFloat", 170f);

        // The controller gets the body data, frame rate, play rate and file name; its distance,
        // calories, max speed and mode feed the stop broadcast.
        sportSession = new VideoSpeedController(weight, height1, frameRate, playRate, filename, this);

        TextView tvTimeCount = (TextView) findViewById(R.id.tv_time_count);
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        // The path is the storage dir plus the twoScene folder plus the file name without its last
        // four characters; setDataSource throws if that file can't be opened.
        retr.setDataSource(FileUtil.getStorageDir(this) + "twoScene/" + filename.substring(0, filename.length() - 4));
        // Duration metadata is in milliseconds, so integer division gives whole seconds, e.g.
        // 125900 becomes 125. Integer.valueOf throws if the metadata is missing.
        videoDurationSeconds = Integer.valueOf(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        try {
            retr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both labels start at the full length; tvVideoTime is later rewritten from the decoded
        // frame counts.
        tvTimeCount.setText(DateUtil.formatDuration(videoDurationSeconds, "-+:00:00"));
        tvVideoTime.setText(DateUtil.formatDuration(videoDurationSeconds, "-+:00:00"));
        // The ticker is posted only when decoding begins, in surfaceChanged.
        clockTicker = new ClockTicker();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);
        // Starts music at once: only the first saved path is played, looping, with the first seven
        // characters of the stored path dropped. If prepare fails the error is printed and no
        // music plays.
        configLoader.loadSavedMusic(new MusicLoader.PathsCallback() {
            @Override
            public void onLoaded(List<String> paths) {
                if (paths.size() > 0) {
                    String musicPath = paths.get(0);
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(musicPath.substring(7, musicPath.length()));
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        mediaPlayer.setLooping(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // No saved music: nothing plays, and mediaPlayer stays null, which the lifecycle
            // methods check before use.
            @Override
            public void onEmpty() {

            }
        });

        // The screen opens with the left panel showing the day ranking and the right panel hidden.
        recyclerRight.setVisibility(RecyclerView.GONE);
        layoutRightRankingData.setVisibility(RelativeLayout.GONE);
        layoutTypeChoose.setVisibility(RelativeLayout.VISIBLE);
        recyclerLeft.setVisibility(RecyclerView.VISIBLE);
        layoutLeftRankingData.setVisibility(RelativeLayout.VISIBLE);
        rankType = 1;
        refreshTypeChoose();

        leftListActive = true;
        loadLeftRanking(rankType);


        // The nickname and head image fill the headers of both panels; the image URL is a fixed
        // server base plus the stored relative headUrl.
        String nickname = preference.getString("nickname", "");
        String userImg = "http://www.sport-server.example/vrbicycle" + preference.getString("headUrl", "");
        loadImage(userImg, imgLeftHead);
        loadImage(userImg, imgRightHead);
        tvLeftUsername.setText(nickname);
        tvRightUsername.setText(nickname);
    }

    /**
     * Passed to the controller in surfaceChanged; the messages it receives update the progress
     * views. Holding the activity through a WeakReference means a pending message neither keeps a
     * finished activity in memory nor touches it once it has been collected.
     */
    private final static class ActivityHandler extends Handler {
        private WeakReference<VideoActivity> activityRef;

        private ActivityHandler(VideoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, the message is dropped.
            VideoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // what 2 sets the speed label to zero, but only while that label is on screen.
                case 2:
                    if (activity.tvNowSpeed.isShown()) {
                        activity.tvNowSpeed.setText("0");
                    }
                    break;
                case 3:
                    // what 3 carries a RecordInfo. The frame count divided by frameRate gives
                    // elapsed video seconds, and times 100 over the duration it gives the percent;
                    // e.g. 2300 frames at 23 fps in a 400 s video: 2300 * 100 / 23 / 400 = 25. The
                    // RecordInfo rank is shown in the heart-rate label.
                    RecordInfo info = (RecordInfo) msg.obj;
                    activity.tvVideoTime.setText(DateUtil.formatDuration((int) (info.getCount() / activity.frameRate), "-+:00:00"));
                    activity.progressBar.setProgress((int) (info.getCount() * 100 / activity.frameRate / activity.videoDurationSeconds));
                    activity.tvNowSpeed.setText(info.getLabel());
                    activity.tvNowMileage.setText(info.getDistanceText());
                    activity.tvNowConsume.setText(info.getCaloriesText());
                    activity.tvNowHeartRate.setText(String.valueOf(info.getRank()));
                    break;
                // what 4 sets the time label to the full length and the bar to 100.
                case 4:
                    activity.tvVideoTime.setText(DateUtil.formatDuration(activity.videoDurationSeconds, "-+:00:00"));
                    activity.progressBar.setProgress(100);
                    break;
            }
        }
    }

    /**
     * Plays slot track (1 to 6) of the group on screen, looping, and moves the playing tag to it.
     * The player is stopped and reset before it gets a new source, because MediaPlayer accepts
     * setDataSource only in its idle state. On success the new slot's tag is shown. If the shown
     * group is also the playing group, the old slot's tag is hidden. currentTrack and playingGroup
     * then record the new clip.
     */
    private void playClip(int track) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            // getSceneFileName must return a playable path for this slot of the shown group.
            mediaPlayer.setDataSource(clipGroups.get(groupIndex).getSceneFileName(track));
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        } catch (IOException e) {
            e.printStackTrace();
            // On failure nothing plays, so no slot is marked as playing.
            currentTrack = 0;
            updateRankTags(clipGroups.get(groupIndex));
            return;
        }

        switch (track) {
            case 1:
                imgTagOne.setVisibility(ImageView.VISIBLE);
                break;
            case 2:
                imgTagTwo.setVisibility(ImageView.VISIBLE);
                break;
            case 3:
                imgTagThree.setVisibility(ImageView.VISIBLE);
                break;
            case 4:
                imgTagFour.setVisibility(ImageView.VISIBLE);
                break;
            case 5:
                imgTagFive.setVisibility(ImageView.VISIBLE);
                break;
            case 6:
                imgTagSix.setVisibility(ImageView.VISIBLE);
                break;
        }

        // When the old clip belongs to another group its tag is not on screen, so old tags only
        // need hiding within the same group.
        if (groupIndex == playingGroup) {
            switch (currentTrack) {
                case 1:
                    imgTagOne.setVisibility(ImageView.GONE);
                    break;
                case 2:
                    imgTagTwo.setVisibility(ImageView.GONE);
                    break;
                case 3:
                    imgTagThree.setVisibility(ImageView.GONE);
                    break;
                case 4:
                    imgTagFour.setVisibility(ImageView.GONE);
                    break;
                case 5:
                    imgTagFive.setVisibility(ImageView.GONE);
                    break;
                case 6:
                    imgTagSix.setVisibility(ImageView.GONE);
                    break;
            }
        }
        // These are recorded only after a successful start, so the failure path above leaves the
        // new slot unmarked.
        currentTrack = track;
        playingGroup = groupIndex;
    }

    /**
     * Dispatches every click: sidebar toggles, rank-type choice, group paging, slot selection, the
     * music panel and its close button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_sidebar_left:
                // Only one panel is shown at a time. Opening the left one hides the right one,
                // points both arrows left and reuses the list already loaded. Closing it only
                // hides the left panel and flips its arrow.
                if (recyclerLeft.getVisibility() == RecyclerView.GONE) {
                    imgSidebarLeftArrow.setImageResource(R.drawable.arrow_left_icon);
                    imgSidebarRightArrow.setImageResource(R.drawable.arrow_left_icon);
                    recyclerRight.setVisibility(RecyclerView.GONE);
                    layoutRightRankingData.setVisibility(RelativeLayout.GONE);
                    layoutTypeChoose.setVisibility(RelativeLayout.VISIBLE);
                    recyclerLeft.setVisibility(RecyclerView.VISIBLE);
                    layoutLeftRankingData.setVisibility(RelativeLayout.VISIBLE);
                    leftListActive = true;
                    refreshTypeChoose();
                } else {
                    imgSidebarLeftArrow.setImageResource(R.drawable.arrow_right_icon);
                    layoutTypeChoose.setVisibility(RelativeLayout.GONE);
                    recyclerLeft.setVisibility(RecyclerView.GONE);
                    layoutLeftRankingData.setVisibility(RelativeLayout.GONE);
                }
                break;
            case R.id.ly_sidebar_right:
                // Opening the right panel hides the left one and reloads page 1 of type 3; setting
                // leftListActive to false first routes the reply to the right list.
                if (recyclerRight.getVisibility() == RecyclerView.GONE) {
                    imgSidebarLeftArrow.setImageResource(R.drawable.arrow_right_icon);
                    imgSidebarRightArrow.setImageResource(R.drawable.arrow_right_icon);
                    layoutTypeChoose.setVisibility(RelativeLayout.GONE);
                    recyclerLeft.setVisibility(RecyclerView.GONE);
                    layoutLeftRankingData.setVisibility(RelativeLayout.GONE);
                    recyclerRight.setVisibility(RecyclerView.VISIBLE);
                    layoutRightRankingData.setVisibility(RelativeLayout.VISIBLE);
                    leftListActive = false;
                    loadRightRanking(3);
                } else {
                    imgSidebarRightArrow.setImageResource(R.drawable.arrow_left_icon);
                    recyclerRight.setVisibility(RecyclerView.GONE);
                    layoutRightRankingData.setVisibility(RelativeLayout.GONE);
                }
                break;
            // Each type button sets rankType, redraws the selection and reloads the left list from
            // page 1.
            case R.id.img_type_choose_day:
                rankType = 1;
                leftListActive = true;
                refreshTypeChoose();
                loadLeftRanking(rankType);
                break;
            case R.id.img_type_choose_week:
                rankType = 2;
                leftListActive = true;
                refreshTypeChoose();
                loadLeftRanking(rankType);
                break;
            case R.id.img_type_choose_total:
                rankType = 3;
                leftListActive = true;
                refreshTypeChoose();
                loadLeftRanking(rankType);
                break;
            case R.id.img_back:
                // Paging relies on the arrows: back is hidden at index 0 and next at the last
                // index, and views set to GONE get no clicks, so groupIndex stays in range.
                groupIndex--;
                imgNext.setVisibility(ImageView.VISIBLE);
                if (groupIndex == 0) imgBack.setVisibility(ImageView.GONE);
                updateRankTags(clipGroups.get(groupIndex));
                break;
            case R.id.img_next:
                groupIndex++;
                imgBack.setVisibility(ImageView.VISIBLE);
                if (groupIndex == (clipGroups.size() - 1)) imgNext.setVisibility(ImageView.GONE);
                updateRankTags(clipGroups.get(groupIndex));
                break;
            case R.id.ly_one:
                // Tapping the slot that is already playing in the playing group does nothing, so
                // that clip does not restart.
                if (groupIndex == playingGroup && currentTrack == 1) return;
                playClip(1);
                break;

            case R.id.ly_two:
                if (groupIndex == playingGroup && currentTrack == 2) return;
                playClip(2);
                break;

            case R.id.ly_three:
                if (groupIndex == playingGroup && currentTrack == 3) return;
                playClip(3);
                break;

            case R.id.ly_four:
                if (groupIndex == playingGroup && currentTrack == 4) return;
                playClip(4);
                break;

            case R.id.ly_five:
                if (groupIndex == playingGroup && currentTrack == 5) return;
                playClip(5);
                break;

            case R.id.ly_six:
                if (groupIndex == playingGroup && currentTrack == 6) return;
                playClip(6);
                break;
            case R.id.img_music:
                // First tap: builds clipGroups from the saved paths behind a progress dialog and
                // opens the panel. Later taps only toggle the panel.
                if (!configLoaded) {
                    // Without a storage directory there is nothing to read, so the tap is ignored.
                    if (FileUtil.getStorageDir(this) == null) return;
                    showProgressDialog(getString(R.string.getting_configure));
                    configLoader.loadSavedMusic(new MusicLoader.PathsCallback() {
                        @Override
                        public void onLoaded(List<String> paths) {
                            // Set before the size check, so an empty result also switches later
                            // taps to toggle mode.
                            configLoaded = true;
                            if (paths.size() > 0) {
                                int fileCount = 0;
                                // Full groups of six come first, then one partial group holds the
                                // rest. For example, 14 paths give 14 / 6 = 2 full groups (paths 0
                                // to 11) and 14 % 6 = 2 slots in a third group (paths 12 and 13).
                                // fileCount walks the paths in order across both loops.
                                for (int i = 0; i < (paths.size() / 6); i++) {
                                    SceneGroup sceneGroup = new SceneGroup();
                                    for (int j = 1; j <= 6; j++) {
                                        String path = paths.get(fileCount);
                                        String[] strs = path.split("/");
                                        RankedItem item = new RankedItem();
                                        // The name is the last '/' segment. The label is the path
                                        // without its first seven characters, as in onCreate. The
                                        // rank holds the group index and the score holds the slot
                                        // number.
                                        item.setName(strs[strs.length - 1]);
                                        item.setLabel(path.substring(7, path.length()));
                                        item.setRank(i);
                                        item.setScore(j);
                                        sceneGroup.setScene(j, item);
                                        fileCount++;
                                    }
                                    clipGroups.add(sceneGroup);
                                }
                                if ((paths.size() % 6) > 0) {
                                    SceneGroup sceneGroup = new SceneGroup();
                                    for (int i = 1; i <= (paths.size() % 6); i++) {
                                        String path = paths.get(fileCount);
                                        String[] strs = path.split("/");
                                        RankedItem item = new RankedItem();
                                        item.setName(strs[strs.length - 1]);
                                        item.setLabel(path.substring(7, path.length()));
                                        // Items in the partial group store size / 6 + 1 as their
                                        // rank, e.g. 3 for 14 paths.
                                        item.setRank(paths.size() / 6 + 1);
                                        item.setScore(i);
                                        sceneGroup.setScene(i, item);
                                        fileCount++;
                                    }
                                    clipGroups.add(sceneGroup);
                                }
                                // Back is hidden, and next is hidden as well when there are fewer
                                // than two groups.
                                imgBack.setVisibility(ImageView.GONE);
                                if (clipGroups.size() < 2) {
                                    imgNext.setVisibility(ImageView.GONE);
                                }
                                // Marks group 0, slot 1 as playing. That slot holds the first
                                // path, the one onCreate started, provided the loader returns the
                                // paths in the same order.
                                currentTrack = 1;
                                playingGroup = 0;
                                updateRankTags(clipGroups.get(groupIndex));
                                progressDialog.dismiss();
                                layoutDialog.setVisibility(RelativeLayout.VISIBLE);
                            } else {
                                progressDialog.dismiss();
                                // With no paths, an empty group hides all six slots and their
                                // tags.
                                updateRankTags(new SceneGroup());
                            }

                        }

                        @Override
                        public void onEmpty() {

                        }
                    });
                } else {
                    // Toggles the panel: musicOn is true when the panel was hidden and is now
                    // being shown.
                    musicOn = layoutDialog.getVisibility() != RelativeLayout.VISIBLE;
                    if (musicOn) {
                        layoutDialog.setVisibility(RelativeLayout.VISIBLE);
                    } else {
                        layoutDialog.setVisibility(RelativeLayout.GONE);
                    }
                }
                break;
            case R.id.img_exit:
                // The close button only hides the panel; the music keeps playing.
                layoutDialog.setVisibility(RelativeLayout.GONE);
                break;
        }
    }

    /**
     * Shows the first getSceneCount() slots with their titles and hides the rest. A tag is then
     * shown only on the playing slot, and only when the group on screen is the playing group. Both
     * switches fall through on purpose. With 4 scenes, the first switch sets titles four down to
     * one and the second hides five and six. With 0 scenes, only the second switch acts and hides
     * all six. A count above six matches neither switch and leaves slot visibility unchanged.
     */
    private void updateRankTags(SceneGroup sceneGroup) {
        switch (sceneGroup.getSceneCount()) {
            case 6:
                tvTitleSix.setText(sceneGroup.getSceneName(6));
                layoutSix.setVisibility(RelativeLayout.VISIBLE);
            case 5:
                tvTitleFive.setText(sceneGroup.getSceneName(5));
                layoutFive.setVisibility(RelativeLayout.VISIBLE);
            case 4:
                tvTitleFour.setText(sceneGroup.getSceneName(4));
                layoutFour.setVisibility(RelativeLayout.VISIBLE);
            case 3:
                tvTitleThree.setText(sceneGroup.getSceneName(3));
                layoutThree.setVisibility(RelativeLayout.VISIBLE);
            case 2:
                tvTitleTwo.setText(sceneGroup.getSceneName(2));
                layoutTwo.setVisibility(RelativeLayout.VISIBLE);
            case 1:
                tvTitleOne.setText(sceneGroup.getSceneName(1));
                layoutOne.setVisibility(RelativeLayout.VISIBLE);
                break;
        }

        switch (sceneGroup.getSceneCount()) {
            case 0:
                layoutOne.setVisibility(RelativeLayout.GONE);
            case 1:
                layoutTwo.setVisibility(RelativeLayout.GONE);
            case 2:
                layoutThree.setVisibility(RelativeLayout.GONE);
            case 3:
                layoutFour.setVisibility(RelativeLayout.GONE);
            case 4:
                layoutFive.setVisibility(RelativeLayout.GONE);
            case 5:
                layoutSix.setVisibility(RelativeLayout.GONE);
                break;
        }

        // All tags are cleared first, so a tag left over from another group never stays on screen.
        imgTagOne.setVisibility(ImageView.GONE);
        imgTagTwo.setVisibility(ImageView.GONE);
        imgTagThree.setVisibility(ImageView.GONE);
        imgTagFour.setVisibility(ImageView.GONE);
        imgTagFive.setVisibility(ImageView.GONE);
        imgTagSix.setVisibility(ImageView.GONE);

        if (groupIndex == playingGroup && sceneGroup.getSceneCount() > 0) {
            switch (currentTrack) {
                case 1:
                    imgTagOne.setVisibility(ImageView.VISIBLE);
                    break;
                case 2:
                    imgTagTwo.setVisibility(ImageView.VISIBLE);
                    break;
                case 3:
                    imgTagThree.setVisibility(ImageView.VISIBLE);
                    break;
                case 4:
                    imgTagFour.setVisibility(ImageView.VISIBLE);
                    break;
                case 5:
                    imgTagFive.setVisibility(ImageView.VISIBLE);
                    break;
                case 6:
                    imgTagSix.setVisibility(ImageView.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Back finishes the activity, which leads to onDestroy and the stop broadcast. Other keys
     * return false without calling super, so the base class's own key handling is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return false;
        }
    }

    /**
     * Releases the player and, for a session with a distance of at least 0.1, broadcasts the
     * totals. Each total is a one-decimal string rounded half up, e.g. 3.46 becomes 3.5.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("VideoActivity", "The onDestroy() is doing");
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        // Below 0.1 no broadcast is sent.
        if (sportSession.getDistance() < 0.1) return;

        long tempTime = System.currentTimeMillis();
        String mileage = new BigDecimal(sportSession.getDistance()).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        // Average speed is distance per hour of wall time since onCreate: distance * 3600000 /
        // elapsed ms, e.g. 5 over 1,800,000 ms gives 10.0.
        String aveSpeedStr = new BigDecimal(sportSession.getDistance() * 3600000f /
                (tempTime - startTime)).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        String consume = new BigDecimal(sportSession.getCalories()).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        String maxSpeedStr = new BigDecimal(sportSession.getMaxSpeed()).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        // Receivers of this action get the session as string extras.
        Intent intent = new Intent("com.quasanor.VRSport.action.StopSport");
        Bundle bundle = new Bundle();
        bundle.putString("sportType", "2d");
        bundle.putString("vrId", vrId);
        // Time is built from the ticker's counters, in milliseconds, e.g. 1:02:05 gives 3725 *
        // 1000 = 3725000. It counts only while the ticker ran, unlike the wall time behind the
        // average speed.
        bundle.putString("time", String.valueOf((hours * 3600 + minutes * 60 + seconds) * 1000L));
        bundle.putString("mileage", mileage);
        bundle.putString("aveSpeed", aveSpeedStr);
        bundle.putString("consume", consume);
        bundle.putString("maxSpeed", maxSpeedStr);
        bundle.putString("deviceType", sportSession.getMode());
        intent.putExtras(bundle);
        this.sendBroadcast(intent);
    }

    /**
     * Resumes the music paused in onStop; the video is restarted by the surface callbacks instead.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mediaPlayer != null) mediaPlayer.start();
    }

    /**
     * Pauses the music whenever the activity leaves the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) mediaPlayer.pause();
    }

    /**
     * Keeps the surface for surfaceChanged, which starts decoding onto it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("VideoActivity", "Surface view has created");
        surface = holder.getSurface();
    }

    /**
     * Starts decoding and the elapsed-time ticker on the first change after a surface is created.
     * Later changes to the same surface, such as size changes, return early. A new handler is
     * built each time decoding starts.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("VideoActivity", "Surface view has changed");
        if (decodingStarted) return;
        decodingStarted = true;
        ActivityHandler playHandler = new ActivityHandler(VideoActivity.this);
        sportSession.startDecoding(surface, playHandler);
        getHandler().post(clockTicker);
    }

    /**
     * Stops decoding and the ticker, and clears the flag so the next surface starts decoding
     * again. The elapsed counters are not reset, so elapsed time carries on from where it stopped.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("VideoActivity", "Surface view has destroy");
        sportSession.stop();
        decodingStarted = false;
        getHandler().removeCallbacks(clockTicker);
    }

    /**
     * Loads the next page of the left list when a downward scroll comes to rest near its end.
     */
    private class LeftScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Direction of the last nonzero scroll step; a zero step keeps the previous value.
         */
        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // firstPosition holds the index of the last visible row. Loading starts once
                    // it reaches itemCount - 4; e.g. with 10 rows, that happens when row 6 is
                    // visible.
                    int firstPosition = leftLayoutManager.findLastVisibleItemPosition();
                    int lastPosition = leftLayoutManager.getItemCount() - 4;
                    // leftLoading stops a second request from going out while one is pending.
                    if (scrollingDown && firstPosition >= lastPosition && !leftLoading) {
                        leftLoading = true;
                        // Same parameter order as loadLeftRanking: user id, date, "1", page, page
                        // size, rank type. The page is leftPage + 1, and leftPage itself advances
                        // only when the reply holds rows.
                        List<Object> paramsList = new ArrayList<>();
                        paramsList.add(((BaseApplication) getApplication()).getCurrentUserId());
                        paramsList.add(DateUtil2.currentDate());
                        paramsList.add("1");
                        paramsList.add(String.valueOf(leftPage + 1));
                        paramsList.add(Integer.valueOf(PAGE_SIZE));
                        paramsList.add(rankType);

                        // The reply comes back through onMessageReceived under code 32 and is
                        // routed by leftListActive, not by which listener sent it.
                        requestDefault(32, paramsList);
                    }
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                scrollingDown = true;
            } else if (dy < 0) {
                scrollingDown = false;
            } else {
                return;
            }
        }
    }

    /**
     * Same paging as the left listener but for the right list, always asking for rank type 3.
     */
    private class RightScrollListener extends RecyclerView.OnScrollListener {
        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    int firstPosition = rightLayoutManager.findLastVisibleItemPosition();
                    int lastPosition = rightLayoutManager.getItemCount() - 4;
                    if (scrollingDown && firstPosition >= lastPosition && !rightLoading) {
                        rightLoading = true;
                        List<Object> paramsList = new ArrayList<>();
                        paramsList.add(((BaseApplication) getApplication()).getCurrentUserId());
                        paramsList.add(DateUtil2.currentDate());
                        paramsList.add("1");
                        paramsList.add(String.valueOf(rightPage + 1));
                        paramsList.add(Integer.valueOf(PAGE_SIZE));
                        paramsList.add(3);

                        requestDefault(32, paramsList);
                    }
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                scrollingDown = true;
            } else if (dy < 0) {
                scrollingDown = false;
            } else {
                return;
            }
        }
    }


    /**
     * Redraws the three rank-type buttons: all are set unselected first, then the one matching
     * rankType is selected and its tag shown. Any other rankType leaves none selected.
     */
    private void refreshTypeChoose() {
        imgTypeChooseDay.setImageResource(R.drawable.video_type_choose_no_select);
        imgTypeChooseWeek.setImageResource(R.drawable.video_type_choose_no_select);
        imgTypeChooseTotal.setImageResource(R.drawable.video_type_choose_no_select);
        imgTypeChooseDayTag.setVisibility(ImageView.GONE);
        imgTypeChooseWeekTag.setVisibility(ImageView.GONE);
        imgTypeChooseTotalTag.setVisibility(ImageView.GONE);
        if (rankType == 1) {
            imgTypeChooseDay.setImageResource(R.drawable.video_type_choose_select);
            imgTypeChooseDayTag.setVisibility(ImageView.VISIBLE);
        } else if (rankType == 2) {
            imgTypeChooseWeek.setImageResource(R.drawable.video_type_choose_select);
            imgTypeChooseWeekTag.setVisibility(ImageView.VISIBLE);
        } else if (rankType == 3) {
            imgTypeChooseTotal.setImageResource(R.drawable.video_type_choose_select);
            imgTypeChooseTotalTag.setVisibility(ImageView.VISIBLE);
        } else {
            return;
        }
    }

    /**
     * Empties the left list and requests page 1 of the given type. leftPage resets to 0, so once
     * page 1 arrives the next scroll asks for page 2. Without a network only a toast is shown, the
     * list stays empty and leftLoading is not changed.
     */
    private void loadLeftRanking(int rankType) {
        leftRankingList.clear();
        leftAdapter.notifyDataSetChanged();
        leftPage = 0;
        leftListActive = true;
        if (NetworkUtil.isNetworkAvailable(this)) {
            leftLoading = true;
            List<Object> paramsList = new ArrayList<>(6);
            paramsList.add(((BaseApplication) getApplication()).getCurrentUserId());
            // Today's date is sent as yyyy-MM-dd with a fixed locale, so the digits don't depend
            // on the device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            paramsList.add(dateFormat.format(new Date(System.currentTimeMillis())));
            paramsList.add("1");
            paramsList.add(leftPage + 1);
            paramsList.add(PAGE_SIZE);
            paramsList.add(rankType);
            requestDefault(32, paramsList);
        } else {
            showToast(getString(R.string.please_connect_network));
        }
    }

    /**
     * Same as loadLeftRanking but for the right list, with page 1 sent as a string. It doesn't
     * touch leftListActive, so onClick sets that to false before calling it.
     */
    private void loadRightRanking(int rankType) {
        rightRankingList.clear();
        rightAdapter.notifyDataSetChanged();
        rightPage = 0;
        if (NetworkUtil.isNetworkAvailable(this)) {
            rightLoading = true;
            List<Object> paramsList = new ArrayList<>(6);
            paramsList.add(((BaseApplication) getApplication()).getCurrentUserId());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            paramsList.add(dateFormat.format(new Date(System.currentTimeMillis())));
            paramsList.add("1");
            paramsList.add("1");
            paramsList.add(PAGE_SIZE);
            paramsList.add(rankType);
            requestDefault(32, paramsList);
        } else {
            showToast(getString(R.string.please_connect_network));
        }
    }

    /**
     * Advances the elapsed counters by one second, shows them as HH:MM:SS and reposts itself after
     * 1000 ms until surfaceDestroyed removes it. Seconds roll over into minutes at 60, and minutes
     * into hours; e.g. 0:59:59 becomes 01:00:00. Hours have no cap, so past 99 the label shows
     * three hour digits.
     */
    private class ClockTicker implements Runnable {
        @Override
        public void run() {
            seconds++;
            StringBuilder sb = new StringBuilder();
            if (seconds > 59) {
                minutes++;
                seconds = 0;
            }
            if (minutes > 59) {
                hours++;
                minutes = 0;
            }
            if (hours < 10) {
                sb.append("0");
            }
            sb.append(hours);
            sb.append(":");
            if (minutes < 10) {
                sb.append("0");
            }
            sb.append(minutes);
            sb.append(":");
            if (seconds < 10) {
                sb.append("0");
            }
            sb.append(seconds);
            tvNowTime.setText(sb.toString());

            getHandler().postDelayed(this, 1000);
        }
    }

    /**
     * Handles ranking replies (code 32): appends any rows to the active list and advances its
     * page, then shows the user's total distance and rank in that panel's header. A reply with no
     * rows leaves the page count as it was, so the next scroll asks for the same page again.
     */
    @Override
    public void onMessageReceived(Message msg) {
        BaseResponse paramsBean = (BaseResponse) msg.obj;
        if (paramsBean == null) return;
        switch (msg.what) {
            case 32://获取时间排名列表
                if (leftListActive) {
                    if (paramsBean.getMsg() != null && ((List) paramsBean.getMsg()).size() > 0) {
                        for (Object object : (List) paramsBean.getMsg()) {
                            leftRankingList.add((FindRankingInfo) object);
                            leftAdapter.notifyDataSetChanged();
                        }
                        leftPage++;
                    }
                    UserInfo info = paramsBean.getUser();
                    if (info != null) {
                        tvLeftMileage.setText(info.getTotalKm() + "km");
                        // Ranks above 3 are shown as a number and ranks 1 to 3 as crown images.
                        // Any other rank, such as 0, shows the image view without changing its
                        // picture.
                        if (info.getRowNum() > 3) {
                            imgLeftRanking.setVisibility(ImageView.INVISIBLE);
                            tvLeftRanking.setVisibility(TextView.VISIBLE);
                            tvLeftRanking.setText(String.valueOf(info.getRowNum()));
                        } else {
                            tvLeftRanking.setVisibility(TextView.INVISIBLE);
                            imgLeftRanking.setVisibility(ImageView.VISIBLE);
                            switch (info.getRowNum()) {
                                case 1:
                                    imgLeftRanking.setImageResource(R.drawable.ranking_crown1);
                                    break;
                                case 2:
                                    imgLeftRanking.setImageResource(R.drawable.ranking_crown2);
                                    break;
                                case 3:
                                    imgLeftRanking.setImageResource(R.drawable.ranking_crown3);
                                    break;
                            }
                        }
                    } else {
                        // Without user data the header shows zero distance and the rank views keep
                        // their previous state.
                        tvLeftMileage.setText("0.0km");
                    }
                    // leftLoading is cleared here and in onErrorMessage. A null body returns at
                    // the top before reaching this line.
                    leftLoading = false;
                } else {
                    if (paramsBean.getMsg() != null && ((List) paramsBean.getMsg()).size() > 0) {
                        for (Object object : (List) paramsBean.getMsg()) {
                            rightRankingList.add((FindRankingInfo) object);
                            rightAdapter.notifyDataSetChanged();
                        }
                        rightPage++;
                    }
                    UserInfo info = paramsBean.getUser();
                    if (info != null) {
                        tvRightMileage.setText(info.getTotalKm() + "km");
                        if (info.getRowNum() > 3) {
                            imgRightRanking.setVisibility(ImageView.INVISIBLE);
                            tvRightRanking.setVisibility(TextView.VISIBLE);
                            tvRightRanking.setText(String.valueOf(info.getRowNum()));
                        } else {
                            tvRightRanking.setVisibility(TextView.INVISIBLE);
                            imgRightRanking.setVisibility(ImageView.VISIBLE);
                            switch (info.getRowNum()) {
                                case 1:
                                    imgRightRanking.setImageResource(R.drawable.ranking_crown1);
                                    break;
                                case 2:
                                    imgRightRanking.setImageResource(R.drawable.ranking_crown2);
                                    break;
                                case 3:
                                    imgRightRanking.setImageResource(R.drawable.ranking_crown3);
                                    break;
                            }
                        }
                    } else {
                        tvRightMileage.setText("0.0km");
                    }
                    rightLoading = false;
                }
                break;
        }
    }

    /**
     * Shows a fullscreen, centered, wrap-content dialog with the given text that outside taps
     * don't cancel; it stays open until the music load dismisses it.
     */
    private void showProgressDialog(String title) {
        // With a non-null root, inflate attaches the layout to that new LinearLayout and returns
        // the LinearLayout, so the dialog's content is this wrapper.
        View view = getLayoutInflater().inflate(R.layout.dialog_progress, new LinearLayout(this));
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_content);
        tvTitle.setText(title);
        progressDialog = new Dialog(this, R.style.DialogStyle);
        progressDialog.setContentView(view);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams p = progressDialog.getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Applies the changed gravity and size to the dialog's window.
        progressDialog.onWindowAttributesChanged(p);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * A failed code 32 request clears both loading flags, because the code alone doesn't say which
     * list sent it; the next qualifying scroll can then retry.
     */
    @Override
    public void onErrorMessage(Message msg) {
        switch (msg.what) {
            case 32:
                leftLoading = false;
                rightLoading = false;
                break;
        }
    }

    @Override
    public int getContainerId() {
        // Returns 0; the layout is set directly in onCreate and holds no fragments.
        return 0;
    }
}
