/*
 * Shows one scene's details (image carousel, description and size) and drives its offline state:
 * downloading it through the SceneDownloader instance, previewing a downloaded 2D scene, or
 * starting playback once a band is connected or scanning. refreshTitle reads the SceneInfo
 * argument and gets its state from checkDownloadState (0 not downloaded, 1 downloaded, 2
 * downloading). updateDownloadState redraws the buttons for that state, and DownloadHandler then
 * moves the state on as progress, success and failure messages arrive. A receiver registered in
 * initViews and unregistered in onDestroy catches the stop-sport broadcast. On a background thread
 * it stores the record in SQLite and uploads it, and it shows the experience dialog, which can be
 * shared through OnekeyShare, once the page is resumed.
 */
package com.quasanor.VRSport.fragment.scene;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.PreViewVideoActivity;
import com.quasanor.VRSport.activity.VideoActivity;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.bean.RankEntry;
import com.quasanor.VRSport.bean.ReportInfo;
import com.quasanor.VRSport.bean.SceneInfo;
import com.quasanor.VRSport.fragment.DeviceChooseFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.SportRecord;
import com.quasanor.VRSport.util.BandManager;
import com.quasanor.VRSport.util.DateUtil2;
import com.quasanor.VRSport.util.DownloadUtil;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.ImageUtil;
import com.quasanor.VRSport.util.NetworkUtil;
import com.quasanor.VRSport.util.SQLiteManager;
import com.quasanor.VRSport.util.SceneDownloader;
import com.quasanor.VRSport.view.ImageCycleView;
import com.solrolin.framework.BaseFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 路线简介页面
 */
public class RouteIntroduceFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout previewLayout;//预览按钮，只对2D场景显示
    private TextView previewTagText;//2D按钮下面的正文字
    /**
     * 开始和下载是共用一个按钮布局
     */
    private TextView startText;//开始
    private TextView sizeText;//场景的大小字段
    private TextView hasDownloadSizeText;//已经下载了多大的尺寸
    private TextView downloadTagText;//离线的那个正文字
    private TextView introduceText;//略描的文字内容
    /*用于接收锻炼完成的消息和游戏完成的消息的广播接收器*/
    private SportRecordReceiver sportReceiver;
    private ImageView previewTagImage;//预览的那个图片
    private ImageView downloadTagImage;//下载的那个图片
    private ProgressBar progressBar;
    private ImageCycleView cycleView;

    private SceneInfo sceneInfo;//场景的信息
    /**
     * Created lazily the first time a VR scene download starts, and used only to fetch that
     * scene's exploded-view image.
     */
    private DownloadUtil downloadUtil;//自定义的下载工具封装类
    /**
     * Taken lazily from SceneDownloader.getInstance(); updateDownloadState hands it this page's
     * handler whenever the page enters state 2.
     */
    private SceneDownloader downloadTaskManager;//场景下载管理器
    private BandManager deviceManager;//设备管理
    private boolean resumed;//当前页面是否已经在执行onResume()方法
    private SharedPreferences preferences;//用于从应用SharedPreferences存储空间取值
    private BaseApplication application;
    private int retryCount;//用于当收到了计算成功后，显示奖励动画时用于计算重试次数的变量
    /**
     * Kept in a field so the OK button's listener can dismiss it; each call to showGrowthDialog
     * replaces it with a new dialog.
     */
    private Dialog dialog;
    /**
     * Created lazily and given to the downloader in updateDownloadState case 2; it holds this
     * fragment only through a weak reference.
     */
    private DownloadHandler downloadHandler;//接收下载进度和结果
    /**
     * Guard for the start button: set at the top of the tv_start branch after the null check and
     * cleared on every path that follows, so a click is dropped while another is still being
     * handled.
     */
    private boolean starting;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_route_introduce;
    }

    /**
     * The receiver registered here must be balanced by the unregisterReceiver call in onDestroy.
     */
    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);
        preferences = this.getDefaultPrefs();
        application = (BaseApplication) getApp();
        deviceManager = BandManager.getInstance();
        // Starts at 10; the receiver resets it to 0 whenever it shows the dialog or ends its retry
        // loop.
        retryCount = 10;
        cycleView = (ImageCycleView) findView(R.id.cycle_view);
        cycleView.setType((byte) 2);
        previewLayout = (LinearLayout) findView(R.id.ly_preview);
        previewTagImage = (ImageView) findView(R.id.img_preview_tag);
        downloadTagImage = (ImageView) findView(R.id.img_download_tag);
        previewTagText = (TextView) findView(R.id.tv_preview_tag);
        downloadTagText = (TextView) findView(R.id.tv_download_tag);
        introduceText = (TextView) findView(R.id.tv_introduce);
        startText = (TextView) findView(R.id.tv_start);
        sizeText = (TextView) findView(R.id.tv_size);
        hasDownloadSizeText = (TextView) findView(R.id.tv_has_download_size);
        progressBar = (ProgressBar) findView(R.id.progressBar);
        previewLayout.setOnClickListener(this);
        startText.setOnClickListener(this);
        ((LinearLayout) findView(R.id.ly_download)).setOnClickListener(this);
        //注册广播接收器
        sportReceiver = new SportRecordReceiver();
        // Only the stop-sport action is registered; the receiver reads sportType, time, mileage
        // and the other results from its extras.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quasanor.VRSport.action.StopSport");
        activity.registerReceiver(sportReceiver, filter);
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    /**
     * A missing sceneInfo argument is treated as a programming error and throws. The carousel and
     * texts are rebuilt only when no scene was shown yet or the VR flag or scene ID changed, so
     * returning to the same scene keeps the carousel running. The download state, however, is
     * recomputed on every call.
     */
    @Override
    public void refreshTitle() {
        super.refreshTitle();
        //从传递过来的参数包argsBundle对象中取得路线简介页面需要的参数信息
        SceneInfo temp = getArgs().getParcelable("sceneInfo");
        if (temp == null) {
            throw new NullPointerException("The sceneInfoBean is null!");
        } else {
            if (sceneInfo == null || temp.isVr() != sceneInfo.isVr() ||!temp.getSceneId().equals(sceneInfo.getSceneId())) {
                showSceneInfo(temp);
            }
            // sceneInfo must be assigned before checkDownloadState runs, because that method reads
            // the field instead of taking a parameter.
            sceneInfo = temp;
            sceneInfo.setStatus(checkDownloadState());
            updateDownloadState(sceneInfo.getStatus());
        }
    }

    /**
     * Reads the argument on its own, independently of refreshTitle, and returns an empty title
     * instead of throwing when it is missing.
     */
    @Override
    public String getTitle() {
        SceneInfo sceneInfo = getArgs().getParcelable("sceneInfo");
        return sceneInfo == null ? "" : sceneInfo.getSceneName();
    }

    /**
     * Codes 26 and 27 are the ones the receiver passes to requestRefresh and requestDefault when
     * it uploads a record. When the reply carries a SportRecord, the local copy keyed by its end
     * date is deleted on a new thread, which keeps the database work off the main thread.
     */
    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 26:
            case 27:
                final BaseResponse response = (BaseResponse) msg.obj;
                if (response.getMsg() != null) {
                    final SportRecord record = (SportRecord) response.getMsg();
                    new Thread() {

                        @Override
                        public void run() {
                            SQLiteManager dao = new SQLiteManager(activity);
                            dao.openDatabase();
                            dao.deleteSportRecord(record.getEndDateFormat());
                            dao.close();
                        }
                    }.start();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 显示场景的详细介绍信息
     * @param sceneInfo     场景信息
     */
    private void showSceneInfo(SceneInfo sceneInfo) {
        // The carousel always gets exactly three entries, one from each detailed-view getter, in
        // that order.
        ArrayList<String> pathList = new ArrayList<>();
        pathList.add(sceneInfo.getDetailedViewOne());
        pathList.add(sceneInfo.getDetailedViewTwo());
        pathList.add(sceneInfo.getDetailedViewThree());
        cycleView.setImageResources(pathList, new ImageCycleView.ImageLoader() {
            @Override
            public void displayImage(String resource, ImageView img) {
                activity.loadImage(resource, img);
            }
        });
        cycleView.setIndicatorVisible(false);
        cycleView.setTextVisible(false);
        cycleView.startAutoPlay();
        // The two leading full-width spaces indent the first line of the description.
        introduceText.setText(String.valueOf("　　" + sceneInfo.getContent()));
        sizeText.setText(sceneInfo.getFormattedSize());
        // Preview is offered only for 2D scenes; for VR scenes the whole layout is hidden.
        previewLayout.setVisibility(sceneInfo.isVr() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // A fresh Bundle is built on every click, but only the branch that launches something
        // fills it.
        Bundle data = new Bundle();
        switch (v.getId()) {
            case R.id.ly_download:
                //跳转到离线乐园
                data.putBoolean("wantDownloadGame", false);
                activity.startFragmentWithArgs(OfflineFragment.class, data);
                break;
            case R.id.ly_preview:
                //为用户提供循环播放的试玩版内容
                if (sceneInfo.getStatus() == 1) {
                    data.putString("filename", sceneInfo.getSceneName());
                    data.putString("filepath", sceneInfo.getFileBaseName());
                    data.putBoolean("isVRScene", sceneInfo.isVr());
                    Intent intent = new Intent(activity, PreViewVideoActivity.class);
                    intent.putExtras(data);
                    startActivity(intent);
                }
                break;
            case R.id.tv_start:
                // Checked before the guard is set, so this early return leaves starting untouched.
                if (sceneInfo == null) {
                    showToast(getString(R.string.scene_loading_please_wait));
                    return;
                }
                if (starting) {
                    return;
                }
                starting = true;
                // Status 1 plays and status 0 downloads. Status 2 (already downloading) matches
                // neither branch and only clears the guard.
                if (sceneInfo.getStatus() == 1) {
                    //判断设备是否已经连接或正在扫描，如果都不是的话，就跳转到设备选择界面
                    if (!deviceManager.isBandConnected() && !deviceManager.isScanning()) {
                        activity.startFragment(DeviceChooseFragment.class);
                    } else {
                        // Playback starts while a band is connected or a scan is still running;
                        // otherwise the device chooser opens above.
                        showToast("Loading...");
                        //跳转到播放的页面
                        //并携带一些必须参数
                            data.putFloat("frameRate", Float.valueOf(sceneInfo.getFrameRate()));//获取vr场景的原帧率
                            data.putFloat("playRate", sceneInfo.getFrameRateRatio());//获取vr场景的 播放速率比例
                            data.putString("vrId", sceneInfo.getSceneId());//获取vr场景的id
                            data.putString("vrName", sceneInfo.getSceneName());//获取vr场景的名字
                            data.putString("filename", sceneInfo.getFileName());//获取vr场景的全名称
                            data.putString("introduce", sceneInfo.getContent());//获取vr场景的描述
                        Intent intent = new Intent(activity, VideoActivity.class);
                        intent.putExtras(data);
                        startActivity(intent);
                    }
                } else if (sceneInfo.getStatus() == 0) {
                    //判断网络
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        showToast(getString(R.string.please_connect_network));
                        starting = false;
                        return;
                    }
                    // The status is switched to 2 and the view redrawn before the download call,
                    // because updateDownloadState(2) is where downloadHandler is handed to the
                    // downloader.
                    sceneInfo.setStatus((byte) 2);
                    updateDownloadState((byte) 2);
                    //处理爆炸性文件
                    if (sceneInfo.isVr()) {
                        //创建下载工具对象
                        if (downloadUtil == null) {
                            downloadUtil = new DownloadUtil(activity);
                        }
                        try {
                            String path = "http://www.sportapp.example/vrbicycle/file_img/" + URLEncoder.encode(sceneInfo.getExplodedViewName(), "UTF-8");
                            downloadUtil.download(path, sceneInfo.getExplodedViewName());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // updateDownloadState(2) has already set both fields above; these checks keep
                    // this branch from depending on that order.
                    if (downloadTaskManager == null) {
                        downloadTaskManager = SceneDownloader.getInstance();
                    }
                    if (downloadHandler == null) {
                        downloadHandler = new DownloadHandler(this);
                    }
                    downloadTaskManager.download(activity, sceneInfo);
                }
                // Reached on every path after the guard was set, except the network early return,
                // which clears it itself.
                starting = false;
                break;
        }
    }


    /**
     * 处理场景下载的进度和结果消息
     */
    private static class DownloadHandler extends Handler {

        /**
         * Weak so that a pending message cannot keep a destroyed fragment alive; handleMessage
         * drops the message once the fragment has been collected.
         */
        private WeakReference<RouteIntroduceFragment> fragmentRef;

        private DownloadHandler(RouteIntroduceFragment rif) {
            fragmentRef = new WeakReference<>(rif);
        }


        /**
         * Message codes are 1 for success, 0 for failure and 2 for progress. Each case first
         * compares the file name carried by the message with the current scene's file name, so
         * messages about another file leave this page alone. Success and failure also update
         * sceneInfo's status, which the start and preview clicks read.
         */
        @Override
        public void handleMessage(Message msg) {
            RouteIntroduceFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            String filename;
            switch (msg.what) {
                case 1:
                    filename = (String) msg.obj;
                    String filename1 = fragment.sceneInfo.getFileName();

                    if (filename1 .equals(filename)) {
                        fragment.sceneInfo.setStatus((byte) 1);
                        fragment.updateDownloadState((byte) 1);
                        fragment.showToast(fragment.getString(R.string.download_success));
                    }
                    break;
                case 0:
                    filename = (String) msg.obj;
                    if (fragment.sceneInfo.getFileName().equals(filename)) {
                        fragment.sceneInfo.setStatus((byte) 0);
                        fragment.updateDownloadState((byte) 0);
                        fragment.showToast(fragment.getString(R.string.download_fial));
                    }
                    break;
                case 2:
                    // Progress arrives as a RankEntry: getTitle is compared with the file name,
                    // getRank is used as the progress value and getCaption as the local path.
                    RankEntry entry = (RankEntry) msg.obj;
                    if (entry.getTitle().equals(fragment.sceneInfo.getFileName())) {
                        //将进度赋值给SceneInfo
                        fragment.sceneInfo.setProgress(entry.getRank());
                        fragment.sceneInfo.setLocalPath(entry.getCaption());
                        //刷新UI组件
                        fragment.progressBar.setProgress(entry.getRank());
                        // Writes the formatted count followed by a slash; showSceneInfo sets the
                        // scene's total size separately in sizeText.
                        fragment.hasDownloadSizeText.setText(String.valueOf(entry.formatCount() + "/"));

                    }
                    break;
            }
        }
    }

    /**
     * 更新下载状态的显示
     * @param status 下载状态
     */
    private void updateDownloadState(byte status) {
        switch (status) {
            // State 0 shows the start button as a download invitation, hides the progress widgets
            // and uses the default preview icon.
            case 0:
                previewTagText.setTextColor(Color.parseColor("#B2B2B2"));
                downloadTagText.setTextColor(Color.parseColor("#B2B2B2"));
                downloadTagText.setText(getString(R.string.offline));
                previewTagImage.setImageResource(R.drawable.preview_default);
                downloadTagImage.setImageResource(R.drawable.download_no);
                startText.setVisibility(View.VISIBLE);
                hasDownloadSizeText.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                startText.setText(getString(R.string.download_immediately));
                break;
            case 1:
                previewTagText.setTextColor(Color.parseColor("#808080"));
                downloadTagText.setTextColor(Color.parseColor("#808080"));
                downloadTagText.setText(getString(R.string.has_download));
                previewTagImage.setImageResource(R.drawable.preview_select);
                downloadTagImage.setImageResource(R.drawable.download_has);
                startText.setVisibility(View.VISIBLE);
                hasDownloadSizeText.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                // The state 1 label follows the same test onClick uses: the start label while a
                // band is connected or scanning, otherwise the scanning label, and a click then
                // opens the device chooser.
                if (deviceManager.isBandConnected() || deviceManager.isScanning()) {
                    startText.setText(getString(R.string.start));
                } else {
                    startText.setText(getString(R.string.scanning_device));
                }
                break;
            // State 2 removes the start button (GONE), shows the progress bar and count from zero,
            // and attaches this page's handler to the downloader. When refreshTitle finds a
            // download already running, this re-attaches the handler so progress keeps reaching
            // the page.
            case 2:
                previewTagText.setTextColor(Color.parseColor("#B2B2B2"));
                downloadTagText.setTextColor(Color.parseColor("#B2B2B2"));
                downloadTagText.setText(getString(R.string.offline_now));
                previewTagImage.setImageResource(R.drawable.preview_default);
                downloadTagImage.setImageResource(R.drawable.download_no);
                startText.setVisibility(View.GONE);
                hasDownloadSizeText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                hasDownloadSizeText.setText("");
                progressBar.setProgress(0);
                if (downloadTaskManager == null) {
                    downloadTaskManager = SceneDownloader.getInstance();
                }
                if (downloadHandler == null) {
                    downloadHandler = new DownloadHandler(this);
                }
                downloadTaskManager.setHandler(downloadHandler);
                break;
        }
    }

    /**
     * 显示动画用的对本条运动记录产生的经验值积分
     * @param distance  运动里程（千米）
     * @param times     运动时长
     */
    public void showGrowthDialog(final String distance, final String times) {
        // With a non-null root, this two-argument inflate attaches the layout to the new
        // LinearLayout and returns that LinearLayout, which becomes the dialog's content.
        View growthView = activity.getLayoutInflater().inflate(R.layout.dialog_growth_sport, new LinearLayout(activity));
        TextView totalKmTV = (TextView) growthView.findViewById(R.id.tv_total_km);
        TextView timeTV = (TextView) growthView.findViewById(R.id.tv_time);
        TextView growthTV = (TextView) growthView.findViewById(R.id.tv_growth);
        ImageView iv_score = (ImageView) growthView.findViewById(R.id.iv_score1);
        totalKmTV.setText(String.valueOf(distance + "km"));
        // times must be a numeric string; a non-numeric value throws NumberFormatException here.
        timeTV.setText(DateUtil2.formatDuration(Long.valueOf(times)));
        ImageView headIV = (ImageView) growthView.findViewById(R.id.img_head_view);
        // The head image and nickname are set only when stored values are non-empty; the stored
        // head path is appended to the server base.
        String headURL = preferences.getString("headUrl", "");
        if (!headURL.equals("")) {
            activity.loadImage("http://www.sportapp.example/vrbicycle" + headURL, headIV);
        }
        TextView nicknameTV = (TextView) growthView.findViewById(R.id.tv_nickname);
        String nickname = preferences.getString("nickname", "");
        if (!nickname.equals("")) {
            nicknameTV.setText(nickname);
        }
        TextView levelTV = (TextView) growthView.findViewById(R.id.tv_level_name);
        levelTV.setText(preferences.getString("levelName", ""));
        TextView numberTV = (TextView) growthView.findViewById(R.id.tv_level_number);
        numberTV.setText(String.valueOf(preferences.getInt("levelId", 0)));
        ProgressBar progressBar = (ProgressBar) growthView.findViewById(R.id.progress_bar_level);
        // countGrowth is the maximum and currentGrowth the value, so 40 of 100 fills 40% of the
        // bar and the label reads (40/100).
        progressBar.setMax(preferences.getInt("countGrowth", 0));
        progressBar.setProgress(preferences.getInt("currentGrowth", 0));
        TextView tv_level = (TextView) growthView.findViewById(R.id.tv_level);
        tv_level.setText("(" + preferences.getInt("currentGrowth", 0) + "/" + preferences.getInt("countGrowth", 0) + ")");
        final int addExp;
        final String grade;
        // distance must parse as a double. Experience is 1 below 1 km and otherwise three per
        // whole kilometre, so 4.6 km gives floor 4 × 3 = 12.
        Double number = Double.valueOf(distance);
        if (number < 1d) {
            growthTV.setText(String.valueOf("EXP+1"));
            addExp = 1;
        } else {
            growthTV.setText(String.valueOf("EXP+" + (int) (Math.floor(number) * 3)));
            addExp = (int) (Math.floor(number) * 3);
        }
        // Grades follow kilometre bands: A below 3, then B, C, D and E for 3–4, 4–5, 5–6 and 6–7,
        // S for 7–8, SS for 8–9, and SSS for 9 and above. For example, 4.6 km gives C.
        if (number < 3) {
            grade = "A";
            iv_score.setImageResource(R.drawable.score_aaa);
        } else if (number >= 3 && number < 4) {
            grade = "B";
            iv_score.setImageResource(R.drawable.score_bbb);
        } else if (number >= 4 && number < 5) {
            grade = "C";
            iv_score.setImageResource(R.drawable.score_ccc);
        } else if (number >= 5 && number < 6) {
            grade = "D";
            iv_score.setImageResource(R.drawable.score_ddd);
        } else if (number >= 6 && number < 7) {
            grade = "E";
            iv_score.setImageResource(R.drawable.score_eee);
        } else if (number >= 7 && number < 8) {
            grade = "S";
            iv_score.setImageResource(R.drawable.score_s);
        } else if (number >= 8 && number < 9) {
            grade = "SS";
            iv_score.setImageResource(R.drawable.score_ss);
        } else {
            grade = "SSS";
            iv_score.setImageResource(R.drawable.score_sss);
        }
        ImageView okIV = (ImageView) growthView.findViewById(R.id.iv_qd);
        ImageView shareIV = (ImageView) growthView.findViewById(R.id.iv_fx);
        okIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Sharing needs the logo file that shareSportRecord passes as its image path. If the file
        // is missing, it is created on a worker thread and the share is posted back to the main
        // thread through getHandler; otherwise sharing starts at once.
        shareIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                File picDir = new File(FileUtil.getStorageDir(activity) + "pic/", "logo.png");
                if (!picDir.exists()) {
                    new Thread() {

                        @Override
                        public void run() {
                            File file = new File(FileUtil.getStorageDir(activity) + "pic/");
                            if (!file.exists()) {
                                // If the folder cannot be created, the thread returns and nothing
                                // is shared.
                                if (file.mkdirs()) {
                                    Log.i("Route*Fragment", "The path " + file.getAbsolutePath() + "has success create");
                                } else {
                                    Log.w("Route*Fragment", "The path " + file.getAbsolutePath() + " create fail!");
                                    return;
                                }
                            }
                            File logoFile = new File(file, "logo.png");
                            if (!logoFile.exists()) {
                                // The launcher icon is written out as the logo image used for
                                // sharing.
                                ImageUtil.saveResourceToFile(R.mipmap.ic_launcher, activity, logoFile);
                            }
                            getHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    // The duration is shared with its colons removed.
                                    shareSportRecord(grade, number, DateUtil2.formatDuration(Long.valueOf(times)).replace(":",""), addExp);
                                }
                            });

                        }
                    }.start();
                } else {
                    shareSportRecord(grade, number, DateUtil2.formatDuration(Long.valueOf(times)).replace(":",""), addExp);
                }
            }
        });
        // The dialog is centred, full width and 60% of the screen height; on a display 1920 pixels
        // tall that is 1920 × 6 / 10 = 1152 pixels.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(growthView);
        if (dialog.getWindow() != null) dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = dm.heightPixels * 6 / 10;
        // Applies the edited width, height and gravity to the dialog window before it is shown.
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 分享锻炼成绩
     * @param grade         评分
     * @param distance      总共行进的距离
     * @param durationTime  消耗的时间
     * @param addExp        该次运动增加的经验
     */
    private void shareSportRecord(String grade, double distance, String durationTime, int addExp) {
        // The same path the share listener makes sure exists before calling here.
        File picDir = new File(FileUtil.getStorageDir(activity) + "pic/", "logo.png");
        String logoPath = picDir.getAbsolutePath();
        // Only nickname and level name go through encodeParam; the head path, grade, distance,
        // time and experience counters are appended as they are.
        String url = "http://www.sportapp.example/vrbicycle/webapp/share/sport_record.html?name="+encodeParam(preferences.getString("nickname", ""))+"&logo="+preferences.getString("headUrl", "")+"&score="+grade+"&distance="+distance+"&time="+durationTime+"&level="+preferences.getInt("levelId", 1)+
                "&levelName="+encodeParam(preferences.getString("levelName", ""))+"&totalExp="+preferences.getInt("countGrowth", 0)+"&currentExp="+preferences.getInt("currentGrowth", 0)+"&addExp="+addExp;
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(getString(R.string.share_record));
        oks.setSite(getString(R.string.app_name));
        oks.setImagePath(logoPath);
        oks.setText(getString(R.string.share_text));
        // One URL serves as the link, the site link and the title link.
        oks.setUrl(url);
        oks.setSiteUrl(url);
        oks.setTitleUrl(url);
        oks.show(activity);
    }

    /**
     * URL-encodes in UTF-8; if that charset were unsupported, the raw value is returned instead of
     * failing.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 查询本地文件，判断此时想要判断的游戏的状态
     * @return  返回此时VR文件的状态
     */
    private byte checkDownloadState() {
        // A running task for this file name takes priority over anything on disk, so a partial
        // file is reported as downloading and not deleted below.
        if (SceneDownloader.getTasks().containsKey(sceneInfo.getFileName())) {
            return 2;
        }
        File file;
        // VR scenes are looked up by full file name, 2D scenes by base name.
        if (sceneInfo.isVr()) {
            file = FileUtil.getVrSceneFile(activity, sceneInfo.getFileName());
        } else {
            file = FileUtil.getTwoSceneFile(activity, sceneInfo.getFileBaseName());
        }
        // A file counts as downloaded only when its length equals the expected size exactly. Any
        // other length is deleted and the state falls back to 0, so the next start downloads it
        // again.
        if (file != null && file.exists()) {
            if (file.length() == sceneInfo.getFileSize()) {
                return 1;
            } else {
                Log.w("Route*Fragment", "The real file size is " + file.length() + " and right file size is " + sceneInfo.getFileSize());
                FileUtil.deleteRecursively(file);
            }
        }
        return 0;
    }

    /**
     * Balances the registerReceiver in initViews; without this call the activity would keep the
     * receiver registered after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(sportReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * resumed tells the receiver whether the growth dialog can be shown right away.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * 接收运动结束的广播，保存并上传本次运动记录
     */
    private class SportRecordReceiver extends BroadcastReceiver {
        /**
         * Reads the end-of-sport results as strings and builds two copies of the record: a
         * ReportInfo stored in SQLite and an ordered list for the upload. The growth dialog is
         * shown only for 2d and vr sports.
         */
        @Override
        public void onReceive(Context context, Intent data) {
            Bundle intentExtra = data.getExtras();
            // sportType defaults to an empty string, which matches neither the dialog test nor any
            // case of the switch below.
            String dataType = intentExtra.getString("sportType", "");
            String vrId = intentExtra.getString("vrId");
            String times = intentExtra.getString("time");
            String distance = intentExtra.getString("mileage");
            String avgSpeed = intentExtra.getString("aveSpeed");
            String consume = intentExtra.getString("consume");
            String maxSpeed = intentExtra.getString("maxSpeed");

            String userAccount = application.getCurrentUserId();
            // 锻炼的结束时间
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            String endTime = format.format(new Date(System.currentTimeMillis()));
            String encodeTime = "";
            try {
                encodeTime = URLEncoder.encode(endTime, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String mobile;
            // deviceType defaults to sensor. For non-band devices the sport level maps to a code:
            // 0→1, 1→3, 2→4, 3→2, 4 and 5→5, anything else→6. A band always gives 6.
            String deviceType = intentExtra.getString("deviceType", "sensor");
            if (!deviceType.equals("band")) {
                switch (application.getSportLevel()) {
                    case 0:
                        mobile = "1";
                        break;
                    case 1:
                        mobile = "3";
                        break;
                    case 2:
                        mobile = "4";
                        break;
                    case 3:
                        mobile = "2";
                        break;
                    case 4:
                    case 5:
                        mobile = "5";
                        break;
                    default:
                        mobile = "6";
                        break;
                }
            } else {
                mobile = "6";
            }
            //储存锻炼记录，上传给服务器
            if (dataType.equals("2d") || dataType.equals("vr")) {
                // When the page is resumed, the dialog appears at once. Otherwise a runnable
                // checks every second, increments retryCount each time the page is still paused,
                // and re-posts while the count is below 10. Starting from 0, it gives up after
                // about ten seconds and resets the count.
                if (resumed) {
                    retryCount = 0;
                    showGrowthDialog(distance, times);
                } else {
                    getHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (resumed) {
                                retryCount = 0;
                                showGrowthDialog(distance, times);
                            } else {
                                retryCount++;
                                if (retryCount < 10) {
                                    getHandler().postDelayed(this, 1000);
                                } else {
                                    retryCount = 0;
                                }
                            }
                        }
                    }, 1000);
                }
            }

            String link, code;


            // Band records carry the app's nickname and avatar URL as link and code; other devices
            // carry the device name and address.
            if (deviceType.equals("band")) {
                link = application.getNickName();
                code = application.getAvatarUrl();
            } else {
                link = application.getDeviceName();
                code = application.getDeviceAddress();
            }

            final ReportInfo bean = new ReportInfo();
            // 运动时长
            bean.setAge(Integer.valueOf(times));
            // 运动平均时速
            bean.setNickname(avgSpeed);
            // 卡路里消耗
            bean.setAvatar(consume);
            // 运动里程（千米）
            bean.setEmail(distance);
            // 运动过程中的最快时速
            bean.setCity(maxSpeed);
            // 用户帐号（名）
            bean.setDistrict(userAccount);
            // 运动结束时间
            bean.setNote(endTime);
            bean.setCode(code);
            bean.setLink(link);
            // 经度
            bean.setZip(preferences.getString("longitude", ""));
            // 纬度
            bean.setPhone(preferences.getString("latitude", ""));
            bean.setMobile(mobile);

            // Upload order: duration, average speed, consumption, distance, max speed, account,
            // type, scene id, encoded end time, link, code, a constant 1, "longitude,latitude" and
            // the mobile code. That is 14 entries for the three known sport types, while any other
            // type skips type and id and sends 12.
            final List data1 = new ArrayList(14);
            data1.add(Integer.valueOf(times));
            data1.add(avgSpeed);
            data1.add(consume);
            data1.add(distance);
            data1.add(maxSpeed);
            data1.add(userAccount);
            switch (dataType) {
                case "2d":
                    bean.setStreet("2d");
                    bean.setRemark(vrId);
                    data1.add("2d");
                    data1.add(vrId);
                    break;
                case "vr":
                    bean.setStreet("vr");
                    bean.setRemark(vrId);
                    data1.add("vr");
                    data1.add(vrId);
                    break;
                // Game records are filed under the vr type with an empty scene id.
                case "game":
                    bean.setStreet("vr");
                    bean.setRemark("");
                    data1.add("vr");
                    data1.add("");
                    break;
            }
            data1.add(encodeTime);
            data1.add(link);
            data1.add(code);
            data1.add("1");
            data1.add(preferences.getString("longitude", "") + "," + preferences.getString("latitude", ""));
            data1.add(mobile);

            final String type = dataType;
            // The record is always inserted locally first. The upload is attempted only with a
            // network, using code 27 through requestDefault for games and code 26 through
            // requestRefresh for every other type; these are the codes onMessageReceived handles.
            new Thread() {

                @Override
                public void run() {
                    SQLiteManager dao = new SQLiteManager(activity);
                    dao.openDatabase();
                    dao.insertSportRecord(bean);
                    dao.close();
                    if (NetworkUtil.isNetworkAvailable(activity)) {
                        if (type.equals("game")) {
                            requestDefault(27, data1);
                        } else {
                            requestRefresh(26, data1);
                        }
                    }
                }
            }.start();

        }
    }


}
