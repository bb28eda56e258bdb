/*
 * Shows the discovery screen: the current user's sign-in summary, a preview of the sign-in
 * ranking, and a set of image buttons that each open another fragment. initViews binds the views
 * and the application object, and must run before refreshTitle, because refreshTitle sends request
 * 122 (this month's sign-in record) and request 123 (the ranking), and both read the user id from
 * that object. Replies come back through onMessageReceived under the same codes. They fill the
 * counters, today's signed state, the user's rank and the top five avatars. Taps go through
 * onClick, which maps each view id to the fragment class to start.
 */
package com.quasanor.VRSport.fragment.find;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.MyMilitaryExploitsFragment;
import com.quasanor.VRSport.fragment.group.GroupFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.SignDetialInfo;
import com.quasanor.VRSport.httpbean.SignInfo;
import com.quasanor.VRSport.httpbean.SignlistInfo;
import com.haibin.calendarview.CalendarView;
import com.solrolin.framework.BaseActivity;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现界面
 *
 */
public class FindFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cast from the activity in initViews; both loaders read the current user id from it, so they
     * only work once initViews has run.
     */
    private BaseApplication app;

    private TextView continuousSignText, accumulateSignText, rankNumberText;
    /**
     * signButton shows today's signed or unsigned image, set from the 122 reply; topAvatar1 to
     * topAvatar5 take the logos of the first five ranking entries, in order.
     */
    private ImageView signButton, topAvatar1, topAvatar2, topAvatar3, topAvatar4, topAvatar5;
    /**
     * The five rank icons are shown only when the ranking reply holds at least five entries,
     * together with the five avatars.
     */
    private ImageView rankIcon1, rankIcon2, rankIcon3, rankIcon4, rankIcon5, growthRecordButton;
    private RelativeLayout rankLayout;

    /**
     * 加载签到排名
     */
    private void loadSignRanking() {
        // Request code 123 must match the case 123 branch in onMessageReceived, where the reply is
        // read. The values go in the order user id, 1, 6.
        List<Object> parmas = new ArrayList<>();
        parmas.add(app.getCurrentUserId());
        parmas.add(1);
        parmas.add(6);
        requestDefault(123, parmas);
    }

    /**
     * Visible only while today appears among the month's checked days, and then holds that day's
     * message.
     */
    private TextView signTipText;

    /**
     * 加载签到信息
     *
     */
    private void loadSignInfo() {
        // The CalendarView is built only to read today's year and month.
        CalendarView calendarView = new CalendarView(activity);
        int month = calendarView.getCurMonth();
        List<Object> parmas = new ArrayList<>();
        parmas.add(app.getCurrentUserId());
        parmas.add(calendarView.getCurYear());
        // Months below 10 are padded to two digits as a String, e.g. month 3 goes as "03"; months
        // 10 to 12 go as the Integer itself, e.g. 11.
        parmas.add(month < 10 ? "0" + month : month);
        // The reply is read in case 122 of onMessageReceived.
        requestDefault(122, parmas);
    }


    @Override
    protected void initViews() {
        setTitleBarHidden(true);
        // Set here so the loaders called from refreshTitle can read the user id.
        app = (BaseApplication) activity.getApplication();
        signTipText = (TextView) findView(R.id.tv_sgin_context);
        rankNumberText = (TextView) findView(R.id.tv_sgin_ranking_number);
        growthRecordButton = (ImageView) findView(R.id.img_growth_record);
        growthRecordButton.setOnClickListener(this);
        signButton = (ImageView) findView(R.id.img_sgin_state);
        signButton.setOnClickListener(this);
        accumulateSignText = (TextView) findView(R.id.tv_accumulate_sign);
        continuousSignText = (TextView) findView(R.id.tv_continuity_sign);
        topAvatar1 = (ImageView) findView(R.id.img_headview1);
        topAvatar2 = (ImageView) findView(R.id.img_headview2);
        topAvatar3 = (ImageView) findView(R.id.img_headview3);
        topAvatar4 = (ImageView) findView(R.id.img_headview4);
        topAvatar5 = (ImageView) findView(R.id.img_headview5);
        rankIcon1 = (ImageView) findView(R.id.img_icon1);
        rankIcon2 = (ImageView) findView(R.id.img_icon2);
        rankIcon3 = (ImageView) findView(R.id.img_icon3);
        rankIcon4 = (ImageView) findView(R.id.img_icon4);
        rankIcon5 = (ImageView) findView(R.id.img_icon5);
        rankLayout = (RelativeLayout) findView(R.id.rl_sign_ranking);
        // The whole ranking block is tappable and opens the full sign-in ranking.
        rankLayout.setOnClickListener(this);
        ImageView groupImage = (ImageView) findView(R.id.img_sport_group);
        ImageView militaryExploits = (ImageView) findView(R.id.img_militaryExploits);
        ImageView rankImage = (ImageView) findView(R.id.img_sport_ranking);
        ImageView trainImage = (ImageView) findView(R.id.img_train_video);
        ImageView clubImage = (ImageView) findView(R.id.img_club);
        ImageView qaImage = (ImageView) findView(R.id.img_questionanswer);
        ImageView fatePKImage = (ImageView) findView(R.id.img_fatepk);
        // Every view given this fragment as its listener needs a matching case in onClick;
        // otherwise the tap does nothing.
        groupImage.setOnClickListener(this);
        militaryExploits.setOnClickListener(this);
        rankImage.setOnClickListener(this);
        trainImage.setOnClickListener(this);
        clubImage.setOnClickListener(this);
        qaImage.setOnClickListener(this);
        fatePKImage.setOnClickListener(this);
    }

    @Override
    protected String getTitle() {
        // The title text comes from resources, although initViews hides the title bar.
        return getString(R.string.discovery);
    }

    @Override
    protected void onMessageReceived(Message msg) {
        // msg.what carries the request code that was passed to requestDefault.
        switch (msg.what) {
            case 122:
                // The unchecked cast relies on request 122 always replying with a BaseResponse
                // holding a SignInfo.
                BaseResponse<SignInfo> resBaseResponse = (BaseResponse<SignInfo>) msg.obj;
                SignInfo signInfo = resBaseResponse.getMsg();
                // A null body leaves the counters and today's signed state as they were.
                if (signInfo != null) {
                    accumulateSignText.setText(String.valueOf(signInfo.getTotal()));
                    continuousSignText.setText(String.valueOf(signInfo.getConstant()));
                    // A new CalendarView supplies today's day of the month, which is compared with
                    // each checked entry's getDay.
                    CalendarView calendarView = new CalendarView(activity);
                    int day = calendarView.getCurDay();
                    ArrayList<SignDetialInfo> list = signInfo.getCheckedDay();
                    if (list != null && list.size() > 0) {
                        // The loop ends in the signed state only if some entry matches today. Each
                        // non-matching entry resets the unsigned look, while a match sets the
                        // signed look and breaks, so later entries cannot undo it. For days 2, 5
                        // and 9 with today being 5: entry 2 sets unsigned, then entry 5 sets
                        // signed and stops.
                        for (SignDetialInfo signDetialInfo : list) {
                            if (day == signDetialInfo.getDay()) {
                                signButton.setImageResource(R.drawable.find_ydk);
                                signTipText.setVisibility(View.VISIBLE);
                                signTipText.setText(signDetialInfo.getMessage());
                                break;
                            } else {
                                signTipText.setVisibility(View.GONE);
                                signButton.setImageResource(R.drawable.find_wdk);
                            }
                        }
                    } else {
                        // An absent or empty list of checked days means today is not signed.
                        signTipText.setVisibility(View.GONE);
                        signButton.setImageResource(R.drawable.find_wdk);
                    }
                }
                break;
            case 123:
                BaseResponse<List<SignlistInfo>> base = (BaseResponse<List<SignlistInfo>>) msg.obj;
                // The user's own ranking entry comes separately from the ranking list that getMsg
                // returns.
                SignlistInfo info = base.getCheckOwner();
                rankNumberText.setText(info.getRank());
                List<SignlistInfo> lists = base.getMsg();
                // With fewer than five entries, all five icons are hidden, but the avatars keep
                // whatever images they already had.
                if (lists != null && !lists.isEmpty() && lists.size() >= 5) {
                    rankIcon1.setVisibility(View.VISIBLE);
                    rankIcon2.setVisibility(View.VISIBLE);
                    rankIcon3.setVisibility(View.VISIBLE);
                    rankIcon4.setVisibility(View.VISIBLE);
                    rankIcon5.setVisibility(View.VISIBLE);
                    // Logo paths are appended to the fixed host prefix; entry 0 goes to topAvatar1
                    // and so on, up to entry 4.
                    activity.loadImage("http://www.sport-host.example/vrbicycle" + lists.get(0).getUserLogo(), topAvatar1);
                    activity.loadImage("http://www.sport-host.example/vrbicycle" + lists.get(1).getUserLogo(), topAvatar2);
                    activity.loadImage("http://www.sport-host.example/vrbicycle" + lists.get(2).getUserLogo(), topAvatar3);
                    activity.loadImage("http://www.sport-host.example/vrbicycle" + lists.get(3).getUserLogo(), topAvatar4);
                    activity.loadImage("http://www.sport-host.example/vrbicycle" + lists.get(4).getUserLogo(), topAvatar5);
                } else {
                    rankIcon1.setVisibility(View.INVISIBLE);
                    rankIcon2.setVisibility(View.INVISIBLE);
                    rankIcon3.setVisibility(View.INVISIBLE);
                    rankIcon4.setVisibility(View.INVISIBLE);
                    rankIcon5.setVisibility(View.INVISIBLE);
                }
                break;

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    public void refreshTitle() {
        super.refreshTitle();
        // Both requests go out on every refreshTitle. Their replies update separate views, so they
        // may arrive in either order.
        loadSignInfo();
        loadSignRanking();
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }


    @Override
    public void onClick(View v) {
        BaseActivity baseActivity = activity;
        // Stays null for view ids that have no case below, and then no fragment is started.
        Class<? extends BaseFragment> fragment = null;
        switch (v.getId()) {
            case R.id.img_sgin_state:
                // The sign button opens SignFragment whether or not today is already signed.
                fragment = SignFragment.class;
                break;
            case R.id.img_sport_group:
                fragment = GroupFragment.class;
                break;
            case R.id.img_sport_ranking:
                fragment = SportRankingFragment.class;
                break;
            case R.id.img_train_video:
                fragment = TrainCourseFragment.class;
                break;
            case R.id.img_club:
                fragment = CommunityClubFragment.class;
                break;
            case R.id.img_questionanswer:
                fragment = AskquestionFragment.class;
                break;
            case R.id.img_fatepk:
                fragment = FatePKFragment.class;
                break;
            case R.id.rl_sign_ranking:
                fragment = SignRankingFragment.class;
                break;
            case R.id.img_militaryExploits:
                fragment = MyMilitaryExploitsFragment.class;
                break;
            case R.id.img_growth_record:
                fragment = GrowthrecordFragment.class;
                break;
        }
        if (fragment != null) {
            baseActivity.startFragment(fragment);
        }
    }
}
