package com.quasanor.VRSport.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MessageActivity;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.club.MineClubFragment;
import com.quasanor.VRSport.fragment.find.MedalFragment;
import com.quasanor.VRSport.fragment.find.SportRankingFragment;
import com.quasanor.VRSport.fragment.group.GroupDetailFragment;
import com.quasanor.VRSport.fragment.group.GroupFragment;
import com.quasanor.VRSport.fragment.group.GroupPartyFragment;
import com.quasanor.VRSport.fragment.scene.OfflineFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.httpbean.message.NoReadMsgCountInfo;
import com.quasanor.VRSport.util.BandManager;
import com.quasanor.VRSport.util.NetworkUtil;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {
    private TextView nicknameView;
    private TextView ageView;
    private TextView growthView;
    private TextView todayRidingView;
    private TextView totalRidingView;
    private TextView sensorNameView;
    private TextView bandNameView;
    private TextView scaleNameView;
    private TextView sensorPercentView;
    private TextView bandPercentView;
    private TextView scalePercentView;
    private TextView msgCountView;
    private RelativeLayout sensorLayout;
    private RelativeLayout bandLayout;
    private RelativeLayout scaleLayout;
    private ImageView headImage;
    private ImageView crownImage;
    private ImageView sexImage;
    private ImageView levelImage;
    private ImageView sensorBatteryImage;
    private ImageView bandBatteryImage;
    private ImageView scaleBatteryImage;
    private SharedPreferences prefs;
    private UserInfo userInfo;
    private ProgressBar levelProgressBar;
    private LinearLayout sexAndAgeLayout;
    private LinearLayout msgCountLayout;
    private BandReceiver bandReceiver;
    private SensorReceiver sensorReceiver;
    private MessageCountReceiver messageReceiver;
    private BaseApplication app;
    private Dialog dialog;
    public static String pendingGrowthText;
    public static boolean hasPendingGrowth;
    private LocalBroadcastManager localBroadcastManager;
    private int levelId;
    private int currentGrowth;
    private int growthCount;

    /**
     * Picks one of eleven battery icons in steps of ten, with each threshold exclusive: 95 shows
     * battery100, 85 shows battery90, 5 shows battery10 and 0 shows battery0. Any negative level
     * hides both the icon and the percentage.
     */
    private void setBatteryLevel(ImageView imageView, TextView txtView, int batteryLevel) {
        imageView.setImageResource(batteryLevel > 90 ? R.drawable.battery100 : batteryLevel > 80 ? R.drawable.battery90
                : batteryLevel > 70 ? R.drawable.battery80 : batteryLevel > 60 ? R.drawable.battery70
                : batteryLevel > 50 ? R.drawable.battery60 : batteryLevel > 40 ? R.drawable.battery50
                : batteryLevel > 30 ? R.drawable.battery40 : batteryLevel > 20 ? R.drawable.battery30
                : batteryLevel > 10 ? R.drawable.battery20 : batteryLevel > 0 ? R.drawable.battery10 : R.drawable.battery0);
        txtView.setText(String.valueOf(batteryLevel + "%"));

        // The text turns to the low-battery colour at 20% and below. For example, 21 uses the
        // normal colour and 20 uses the low colour.
        if (batteryLevel > 20) {
            txtView.setTextColor(ContextCompat.getColor(activity, R.color.battery_level_normal));
        } else {
            txtView.setTextColor(ContextCompat.getColor(activity, R.color.battery_level_less));
        }

        // The broadcast receivers pass -1 when the "battery" extra is absent, so an unknown level
        // hides the indicator. A real 0% is still shown, with the battery0 icon.
        boolean show = batteryLevel >= 0;
        imageView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        txtView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void initViews() {
        // The logout action only opens a confirmation dialog. Preferences are cleared only after
        // the user confirms there.
        setRightAction(getString(R.string.cancellation), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });

        prefs = getDefaultPrefs();
        app = (BaseApplication) activity.getApplication();
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        nicknameView = (TextView) findView(R.id.tv_nickname);
        ageView = (TextView) findView(R.id.tv_age);
        growthView = (TextView) findView(R.id.tv_growth);
        todayRidingView = (TextView) findView(R.id.tv_today_riding);
        totalRidingView = (TextView) findView(R.id.tv_total_riding);
        sensorNameView = (TextView) findView(R.id.tv_sensor_name);
        bandNameView = (TextView) findView(R.id.tv_band_name);
        scaleNameView = (TextView) findView(R.id.tv_scale_name);
        sensorPercentView = (TextView) findView(R.id.tv_sensor_percent);
        bandPercentView = (TextView) findView(R.id.tv_band_percent);
        scalePercentView = (TextView) findView(R.id.tv_scale_percent);
        msgCountView = (TextView) findView(R.id.tv_msg_count);
        headImage = (ImageView) findView(R.id.img_head);
        sexImage = (ImageView) findView(R.id.img_sex);
        crownImage = (ImageView) findView(R.id.img_crown);
        levelImage = (ImageView) findView(R.id.img_level);
        sensorBatteryImage = (ImageView) findView(R.id.img_sensor_battery);
        bandBatteryImage = (ImageView) findView(R.id.img_band_battery);
        scaleBatteryImage = (ImageView) findView(R.id.img_scale_battery);
        sexAndAgeLayout = (LinearLayout) findView(R.id.ly_sex_and_age);
        msgCountLayout = (LinearLayout) findView(R.id.ly_msg_count);
        sensorLayout = (RelativeLayout) findView(R.id.ly_sensor);
        bandLayout = (RelativeLayout) findView(R.id.ly_band);
        scaleLayout = (RelativeLayout) findView(R.id.ly_scale);
        levelProgressBar = (ProgressBar) findView(R.id.progress_bar_level);
        sensorLayout.setOnClickListener(this);
        bandLayout.setOnClickListener(this);
        scaleLayout.setOnClickListener(this);

        LinearLayout addDeviceLayout = (LinearLayout) findView(R.id.ly_add_device);
        RelativeLayout headLayout = (RelativeLayout) findView(R.id.ly_head);
        RelativeLayout personalInfoLayout = (RelativeLayout) findView(R.id.ly_personal_info);
        RelativeLayout myMedalLayout = (RelativeLayout) findView(R.id.ly_my_medal);
        RelativeLayout honorLevelLayout = (RelativeLayout) findView(R.id.ly_honor_level);
        RelativeLayout offlineLayout = (RelativeLayout) findView(R.id.ly_offline);
        RelativeLayout shoppingLayout = (RelativeLayout) findView(R.id.ly_shopping);
        RelativeLayout myMessageLayout = (RelativeLayout) findView(R.id.ly_my_message);
        RelativeLayout myDynamicLayout = (RelativeLayout) findView(R.id.ly_my_dynamic);
        RelativeLayout myClubLayout = (RelativeLayout) findView(R.id.ly_my_club);
        RelativeLayout musicLayout = (RelativeLayout) findView(R.id.ly_music);
        RelativeLayout revisePwdLayout = (RelativeLayout) findView(R.id.ly_revise_pwd);
        RelativeLayout revisePhoneLayout = (RelativeLayout) findView(R.id.ly_revise_phone);
        RelativeLayout reviseEmailLayout = (RelativeLayout) findView(R.id.ly_revise_email);
        RelativeLayout feedBackLayout = (RelativeLayout) findView(R.id.ly_feedback);
        RelativeLayout aboutLayout = (RelativeLayout) findView(R.id.ly_about);
        RelativeLayout sportRankingLayout = (RelativeLayout)findView(R.id.ly_sport_ranking);
        sportRankingLayout.setOnClickListener(this);

        personalInfoLayout.setOnClickListener(this);
        myMedalLayout.setOnClickListener(this);
        honorLevelLayout.setOnClickListener(this);
        offlineLayout.setOnClickListener(this);
        shoppingLayout.setOnClickListener(this);
        addDeviceLayout.setOnClickListener(this);
        myMessageLayout.setOnClickListener(this);
        myDynamicLayout.setOnClickListener(this);
        myClubLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        revisePwdLayout.setOnClickListener(this);
        revisePhoneLayout.setOnClickListener(this);
        reviseEmailLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        feedBackLayout.setOnClickListener(this);

        // The header is sized from the screen width. On a 1080 px wide screen it is 1080 x 900 px
        // (5/6 of the width).
        int width = getResources().getDisplayMetrics().widthPixels;
        //adjust the layout size
        ViewGroup.LayoutParams layoutParams0 = headLayout.getLayoutParams();
        layoutParams0.width = width;
        layoutParams0.height = (int) (width * 5 / 6f);
        headLayout.setLayoutParams(layoutParams0);

        float imgScale = 0.2f;
        // The avatar is a square one fifth of the width, placed so its centre sits at width/4. At
        // 1080 px it is 216 px, with a top margin of 270 - 108 = 162 px.
        int imageWidth = (int) (width * imgScale);
        float margin = width / 4f;
        RelativeLayout.LayoutParams headLayoutParams = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
        headLayoutParams.width = imageWidth;
        headLayoutParams.height = imageWidth;
        headLayoutParams.topMargin = (int) (margin - (imageWidth / 2));
        headImage.setLayoutParams(headLayoutParams);

        RelativeLayout.LayoutParams crownLayoutParams = (RelativeLayout.LayoutParams) crownImage.getLayoutParams();
        // This bottom margin anchors the crown against the avatar. At 1080 px it is 630 + 108 =
        // 738 px. imageWidth / 2 is integer division.
        crownLayoutParams.bottomMargin = (int) (width * 7 / 12f + imageWidth / 2);
        crownImage.setLayoutParams(crownLayoutParams);

        // With no network, the level block is filled from the values cached by the last 22
        // response. The fallback total is 100, the same value logout writes, so a fresh install
        // shows (0/100).
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            //show cached level information
            int level_id = prefs.getInt("levelId", 0);
            int currentGrowth = prefs.getInt("currentGrowth", 0);
            int totalGrowth = prefs.getInt("countGrowth", 100);
            String strGrowth = "(" + currentGrowth + "/" + totalGrowth + ")";
            growthView.setText(strGrowth);
            levelProgressBar.setMax(totalGrowth);
            levelProgressBar.setProgress(currentGrowth);

            //set different crown level
            if (level_id > 20) {
                crownImage.setImageResource(R.drawable.personal_crown_master);
                levelImage.setImageResource(R.drawable.personal_btn_master);
            } else if (level_id > 15) {
                crownImage.setImageResource(R.drawable.personal_crown_diamonds);
                levelImage.setImageResource(R.drawable.personal_btn_diamonds);
            } else if (level_id > 10) {
                crownImage.setImageResource(R.drawable.personal_crown_gold);
                levelImage.setImageResource(R.drawable.personal_btn_gold);
            } else if (level_id > 5) {
                crownImage.setImageResource(R.drawable.personal_crown_silver);
                levelImage.setImageResource(R.drawable.personal_btn_silver);
            } else {
                crownImage.setImageResource(R.drawable.personal_crown_bronze);
                levelImage.setImageResource(R.drawable.personal_btn_bronze);
            }
        }

        // Online, only the unread-message count (request 117) is asked for here. Profile and level
        // data come from request 22, sent by refreshTitle.
        if (NetworkUtil.isNetworkAvailable(activity)) {
            List<Object> list = new ArrayList<>(1);
            list.add(app.getCurrentUserId());
            requestDefault(117, list);
        }

        // Each receiver registered here is unregistered in onDestroy. Adding a receiver means
        // adding its unregister call there too. The action strings must match the ones the senders
        // broadcast.
        bandReceiver = new BandReceiver();
        localBroadcastManager.registerReceiver(bandReceiver, new IntentFilter("com.quasanor.VRSport.action.BandConnect"));
        sensorReceiver = new SensorReceiver();
        localBroadcastManager.registerReceiver(sensorReceiver, new IntentFilter("com.quasanor.VRSport.action.SensorConnect"));
        messageReceiver = new MessageCountReceiver();
        localBroadcastManager.registerReceiver(messageReceiver, new IntentFilter("com.quasanor.VRSport.action.JpushMessage"));
    }

    /**
     * Shows the growth-reward dialog with the given value text. Its confirm area is routed to this
     * fragment's onClick, which dismisses whatever the shared dialog field currently holds.
     */
    public void showGrowthDialog(String growthValueText) {
        LinearLayout linearLayout = new LinearLayout(activity);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_growth_other, linearLayout);
        ImageView growthImage = (ImageView) view.findViewById(R.id.img_tag);
        TextView growthText = (TextView) view.findViewById(R.id.tv_action);
        TextView growthNumber = (TextView) view.findViewById(R.id.tv_number);
        View confirmLayout = view.findViewById(R.id.ly_confirm);
        growthImage.setImageResource(R.drawable.growth_edit);
        growthText.setText(getString(R.string.complete_personal_data));
        growthNumber.setText(growthValueText);
        confirmLayout.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog field is shared with showExitDialog. Whichever dialog was built last is the
        // one that ly_confirm and ly_cancel in onClick will dismiss.
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);

        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // The dialog is centred at 80% of the screen width and 40% of its height. For example,
        // 1080 x 1920 gives 864 x 768 px.
        params.width = (dm.widthPixels) * 8 / 10;
        params.height = (dm.heightPixels) * 4 / 10;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public String getTitle() {
        return getString(R.string.personal);
    }

    @Override
    public void onMessageReceived(Message msg) {
        // Responses arrive here keyed by the request code given to requestDefault: 22 carries the
        // user profile and 117 the unread-message count.
        switch (msg.what) {
            case 22:
                BaseResponse response = (BaseResponse) msg.obj;
                userInfo = (UserInfo) response.getMsg();
                String userLogo = ((UserInfo) response.getMsg()).getUserLogo();
                SharedPreferences.Editor editor = prefs.edit();
                // Caches the profile so refreshTitle, the offline path and the dynamic page can
                // render without a response. countGrowth is stored as current growth plus
                // experience to the next level.
                editor.putString("nickname", userInfo.getUserNickName())
                        .putString("headUrl", userLogo).putString("sex", userInfo.getUserSex())
                        .putString("age", userInfo.getUserAge()).putString("birthday", userInfo.getUserBirthDay())
                        .putString("signature", userInfo.getUserSignature()).putString("levelName", (userInfo.getLevelName()))
                        .putFloat("heightFloat", (userInfo.getUserHeight())).putFloat("weightFloat", (userInfo.getUserWeight()))
                        .putInt("levelId", (userInfo.getLevelId())).putInt("currentGrowth", (userInfo.getUserGrowthValue()))
                        .putInt("countGrowth", (userInfo.getUserGrowthValue() + userInfo.getNextLevelExp())).apply();
                activity.loadImage("http://www.vendor.example/vrbicycle" + userLogo, headImage);
                nicknameView.setText(userInfo.getUserNickName());
                todayRidingView.setText(userInfo.getToday());
                totalRidingView.setText(userInfo.getTotal());
                ageView.setText(userInfo.getUserAge());

                //set gender icon and background
                if (userInfo.getUserSex() != null && userInfo.getUserSex().equals("2")) {
                    sexImage.setImageResource(R.drawable.personal_gender_female);
                    sexAndAgeLayout.setBackgroundResource(R.drawable.shape_personal_female_bg);
                } else {
                    sexImage.setImageResource(R.drawable.personal_gender_male);
                    sexAndAgeLayout.setBackgroundResource(R.drawable.shape_personal_male_bg);
                }

                // These three fields are set only here. Opening the honour-level page before a 22
                // response arrives passes zeros.
                levelId = userInfo.getLevelId();
                currentGrowth = userInfo.getUserGrowthValue();
                growthCount = userInfo.getUserGrowthValue() + userInfo.getNextLevelExp();
                // The total is current growth plus experience still needed. For example, 40
                // current and 60 to go shows "(40/100)", with the bar at 40 of 100.
                String growth = "(" + userInfo.getUserGrowthValue() + "/" + (userInfo.getUserGrowthValue() + userInfo.getNextLevelExp()) + ")";
                growthView.setText(growth);
                levelProgressBar.setMax(userInfo.getUserGrowthValue() + userInfo.getNextLevelExp());
                levelProgressBar.setProgress(userInfo.getUserGrowthValue());

                //set different crown level
                if (levelId > 20) {
                    crownImage.setImageResource(R.drawable.personal_crown_master);
                    levelImage.setImageResource(R.drawable.personal_btn_master);
                } else if (levelId > 15) {
                    crownImage.setImageResource(R.drawable.personal_crown_diamonds);
                    levelImage.setImageResource(R.drawable.personal_btn_diamonds);
                } else if (levelId > 10) {
                    crownImage.setImageResource(R.drawable.personal_crown_gold);
                    levelImage.setImageResource(R.drawable.personal_btn_gold);
                } else if (levelId > 5) {
                    crownImage.setImageResource(R.drawable.personal_crown_silver);
                    levelImage.setImageResource(R.drawable.personal_btn_silver);
                } else {
                    crownImage.setImageResource(R.drawable.personal_crown_bronze);
                    levelImage.setImageResource(R.drawable.personal_btn_bronze);
                }
                break;
            case 117:
                NoReadMsgCountInfo info = (NoReadMsgCountInfo) ((BaseResponse) msg.obj).getMsg();
                if (info.getSumCount() > 0) {
                    msgCountLayout.setVisibility(View.VISIBLE);
                    msgCountView.setText(String.valueOf(info.getSumCount()));
                } else {
                    msgCountLayout.setVisibility(View.INVISIBLE);
                }

                // The count is persisted so that onStart and refreshTitle can repaint the badge
                // from preferences without a new request.
                SharedPreferences.Editor noReadEditor = prefs.edit();
                noReadEditor.putBoolean("hasNoReadMessage", info.getSumCount() > 0);
                noReadEditor.putInt("noReadMessageCount", info.getSumCount());
                noReadEditor.apply();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xFFF5F5F5;
    }

    @Override
    public void refreshTitle() {
        super.refreshTitle();
        // Cached values are painted first so the page is filled immediately. Empty strings mean
        // nothing cached, and the current text is kept.
        String headUrl = prefs.getString("headUrl", "");
        String nickname = prefs.getString("nickname", "");

        if (!headUrl.equals("")) {
            activity.loadImage("http://www.vendor.example/vrbicycle" + headUrl, headImage);
        }
        if (!nickname.equals("")) {
            nicknameView.setText(nickname);
        }

        String sex = prefs.getString("sex", "");
        String age = prefs.getString("age", "");
        // This uses the same rule as the 22 response: only "2" is female, and an empty cached
        // value shows male.
        if (sex.equals("2")) {
            sexImage.setImageResource(R.drawable.personal_gender_female);
            sexAndAgeLayout.setBackgroundResource(R.drawable.shape_personal_female_bg);
        } else {
            sexImage.setImageResource(R.drawable.personal_gender_male);
            sexAndAgeLayout.setBackgroundResource(R.drawable.shape_personal_male_bg);
        }
        if (!age.equals("")) {
            ageView.setText(age);
        }

        // The device rows show only while BandManager reports a connection. Afterwards, the
        // broadcast receivers keep them in sync.
        if (BandManager.getInstance().isSensorConnected()) {
            sensorLayout.setVisibility(View.VISIBLE);
            sensorNameView.setText(app.getDeviceAddress());
            int level = app.getConnectState();
            setBatteryLevel(sensorBatteryImage, sensorPercentView, level);
        } else {
            sensorLayout.setVisibility(View.GONE);
        }

        if (BandManager.getInstance().isBandConnected()) {
            bandLayout.setVisibility(View.VISIBLE);
            bandNameView.setText(prefs.getString("BTBandName", ""));
            int level = app.getBandType();
            setBatteryLevel(bandBatteryImage, bandPercentView, level);
        } else {
            bandLayout.setVisibility(View.GONE);
        }

        // The profile refresh is sent only when a network is available. Otherwise, the cached
        // values painted above stay on screen.
        if (NetworkUtil.isNetworkAvailable(activity)) {
            List<Object> list = new ArrayList<>(1);
            list.add(app.getCurrentUserId());
            requestDefault(22, list);
        }


        if (prefs.getBoolean("hasNoReadMessage", false)) {
            msgCountLayout.setVisibility(View.VISIBLE);
            msgCountView.setText(String.valueOf(prefs.getInt("noReadMessageCount", 0)));
        } else {
            msgCountLayout.setVisibility(View.INVISIBLE);
        }

        // The flag is cleared before the dialog is shown, so a pending growth reward is displayed
        // once even if refreshTitle runs again.
        if (hasPendingGrowth) {
            hasPendingGrowth = false;
            showGrowthDialog(pendingGrowthText);
        }
    }

    @Override
    public void onClick(View view) {
        // Every page opened with arguments receives "from" = "personal", plus any keys added in
        // its own case.
        Bundle bundle = new Bundle();
        bundle.putString("from", "personal");
        switch (view.getId()) {
            case R.id.ly_sport_ranking:
                activity.startFragment(SportRankingFragment.class);
                break;
            case R.id.ly_personal_info:
                activity.startFragment(PersonInfoFragment.class);
                break;
            case R.id.ly_my_medal:
                activity.startFragment(MedalFragment.class);
                break;
            case R.id.ly_honor_level:
                bundle.putInt("levelId", levelId);
                bundle.putInt("currentGrowth", currentGrowth);
                bundle.putInt("growthCount", growthCount);
                activity.startFragmentWithArgs(HonorLevelFragment.class, bundle);
                break;
            case R.id.ly_offline:
                bundle.putBoolean("wantDownloadGame", false);
                activity.startFragmentWithArgs(OfflineFragment.class, bundle);
                break;
            case R.id.ly_shopping:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                String url = "http://shop.m.taobao.com/shop/shop_index.htm?shop_id=YOUR_SHOP_ID";
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
                break;
            case R.id.ly_add_device:
                activity.startFragment(DeviceChooseFragment.class);
                break;
            case R.id.ly_my_message:
                Intent messageIntent = new Intent(activity, MessageActivity.class);
                activity.startActivity(messageIntent);
                break;
            case R.id.ly_my_dynamic:
                // If no 22 response has arrived yet, a UserInfo is built from cached preferences
                // so the dynamic page still gets a name, avatar and signature. In both branches
                // the logo is stored as a full URL built from the cached relative path.
                if (userInfo == null) {
                    userInfo = new UserInfo();
                    userInfo.setUserNickName(prefs.getString("nickname", ""));
                    userInfo.setUserSex(prefs.getString("sex", ""));
                    userInfo.setUserAge(prefs.getString("age", ""));
                    userInfo.setUserLogo("http://www.vendor.example/vrbicycle" + prefs.getString("headUrl", ""));
                    userInfo.setUserSignature(prefs.getString("signature", ""));
                } else {
                    userInfo.setUserLogo("http://www.vendor.example/vrbicycle" + userInfo.getUserLogo());
                }
                bundle.putParcelable("userInfo", userInfo);
                bundle.putString("userId", app.getCurrentUserId());
                activity.startFragmentWithArgs(MyDynamicFragment.class, bundle);
                break;
            case R.id.ly_my_club:
                bundle.putString("userId", app.getCurrentUserId());
                bundle.putString("userName", getString(R.string.me));
                activity.startFragmentWithArgs(MineClubFragment.class, bundle);
                break;
            case R.id.ly_music:
                activity.startFragmentWithArgs(MusicFragment.class, bundle);
                break;
            case R.id.ly_revise_pwd:
                activity.startFragmentWithArgs(RevisePwdFragment.class, bundle);
                break;
            case R.id.ly_revise_phone:
                // The phone and email entries open the same page, and only the "target" extra
                // tells them apart.
                bundle.putString("target", "phone");
                activity.startFragmentWithArgs(RevisePhoneFragment.class, bundle);
                break;
            case R.id.ly_revise_email:
                bundle.putString("target", "email");
                activity.startFragmentWithArgs(RevisePhoneFragment.class, bundle);
                break;
            case R.id.ly_feedback:
                activity.startFragmentWithArgs(FeedbackFragment.class, bundle);
                break;
            case R.id.ly_about:
                activity.startFragmentWithArgs(AboutFragment.class, bundle);
                break;
            case R.id.ly_sensor:
                bundle.putByte("deviceType", app.getSportLevel());
                activity.startFragmentWithArgs(BTConnectFragment.class, bundle);
                break;
            case R.id.ly_band:
                activity.startFragment(BandSettingFragment.class);
                break;
            // Both dialogs route their buttons here through the shared dialog field. Only the exit
            // dialog's confirm button has its own listener.
            case R.id.ly_confirm:
            case R.id.ly_cancel:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These calls pair with the registrations in initViews. They stop broadcasts from reaching
        // views that no longer exist after this fragment is destroyed.
        localBroadcastManager.unregisterReceiver(bandReceiver);
        localBroadcastManager.unregisterReceiver(sensorReceiver);
        localBroadcastManager.unregisterReceiver(messageReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The badge is repainted from the cached count each time the fragment becomes visible,
        // because a 117 response may have updated it while hidden.
        if (prefs.getBoolean("hasNoReadMessage", false)) {
            msgCountLayout.setVisibility(View.VISIBLE);
            msgCountView.setText(String.valueOf(prefs.getInt("noReadMessageCount", 0)));
        } else {
            msgCountLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mirrors band connection broadcasts. A missing "isConnect" extra reads as false and hides the
     * row. A missing "battery" extra reads as -1 and hides the battery indicator.
     */
    private class BandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            int electricity = b.getInt("battery", -1);
            boolean isConnect = b.getBoolean("isConnect");
            String name = b.getString("btName");

            if (isConnect) {
                bandLayout.setVisibility(View.VISIBLE);
                bandNameView.setText(name);
                setBatteryLevel(bandBatteryImage, bandPercentView, electricity);
            } else {
                bandLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This works the same way as BandReceiver, but for the sensor row.
     */
    private class SensorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            int electricity = b.getInt("battery", -1);
            boolean isConnect = b.getBoolean("isConnect");
            String name = b.getString("btName");

            if (isConnect) {
                sensorLayout.setVisibility(View.VISIBLE);
                sensorNameView.setText(name);
                setBatteryLevel(sensorBatteryImage, sensorPercentView, electricity);
            } else {
                sensorLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any push-message broadcast just re-requests the unread count. The 117 response then updates
     * both the badge and the cached count.
     */
    private class MessageCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<Object> list = new ArrayList<>(1);
            list.add(app.getCurrentUserId());
            requestDefault(117, list);
        }
    }

    /**
     * Builds the logout confirmation. Confirming clears the session, and cancelling goes through
     * onClick to dismiss the dialog.
     */
    private void showExitDialog() {
        LinearLayout linearLayout = new LinearLayout(activity);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_notify, linearLayout);
        TextView dialogText = (TextView) view.findViewById(R.id.tv_text);
        TextView confirmText = (TextView) view.findViewById(R.id.tv_confirm);
        TextView cancelText = (TextView) view.findViewById(R.id.tv_cancel);
        RelativeLayout confirmLayout = (RelativeLayout) view.findViewById(R.id.ly_confirm);
        RelativeLayout cancelLayout = (RelativeLayout) view.findViewById(R.id.ly_cancel);
        dialogText.setText(getString(R.string.confirm_exit));
        confirmText.setText(getString(R.string.confirm));
        cancelText.setText(getString(android.R.string.cancel));

        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The push alias is replaced so this device stops being addressed as the
                // signed-out user.
                JPushInterface.setAlias(activity, 0, "empty");

                // The values written here are the same defaults the read sites fall back to. They
                // include countGrowth 100 and empty strings, which refreshTitle treats as "not
                // cached".
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("userId", "");
                editor.putString("nickname", "");
                editor.putString("headUrl", "");
                editor.putString("sex", "");
                editor.putString("age", "");
                editor.putString("birthday", "");
                editor.putString("signature", "");
                editor.putFloat("heightFloat", 0.0f);
                editor.putFloat("weightFloat", 0.0f);
                editor.putInt("levelId", 0);
                editor.putInt("currentGrowth", 0);
                editor.putInt("countGrowth", 100);
                editor.putInt("noReadMessageCount", 0);
                editor.putBoolean("hasNoReadMessage", false);
                editor.putBoolean("isLogin", false);
                editor.putBoolean("hasSetAlias", false);
                editor.apply();
                dialog.dismiss();

                // These static flags tell the group pages that the signed-in user changed, so
                // their cached state is not reused as is.
                GroupFragment.needRefresh = true;
                GroupDetailFragment.forceGroupReload = true;
                GroupPartyFragment.skipGroupReload = true;

                activity.startFragment(LoginFragment.class);
            }
        });

        cancelLayout.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);

        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = (dm.widthPixels) * 8 / 10;
        // Unlike the growth dialog, this one keeps 80% of the width but wraps its height to the
        // content.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);
        dialog.show();
    }
}
