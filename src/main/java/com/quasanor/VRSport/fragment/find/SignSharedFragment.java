/*
 * Shows today's sign-in as a shareable card, opened by SignFragment after a sign-in where sharing
 * was chosen. The month's whole SignInfo arrives under "signInfo". refreshTitle shows its total,
 * finds today's entry by day-of-month to fill the card, and adds the nickname and head image from
 * preferences. The share button saves a screenshot of rootLayout and passes its path to the
 * OnekeyShare dialog.
 */
package com.quasanor.VRSport.fragment.find;

import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.SignDetialInfo;
import com.quasanor.VRSport.httpbean.SignInfo;
import com.quasanor.VRSport.util.DateUtil2;
import com.quasanor.VRSport.util.ScreenshotUtil;
import com.haibin.calendarview.CalendarView;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;

public class SignSharedFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private ImageView shareButton, backButton, headImage;
    private TextView nicknameView, accumulateView, dayView, timeView, dateView, contentView4;
    private SharedPreferences preferences;

    @Override
    protected void initViews() {
        setTitleBarHidden(true);
        preferences = getDefaultPrefs();
        rootLayout = (RelativeLayout) findView(R.id.rl_main);
        shareButton = (ImageView) findView(R.id.img_sign_shared);
        backButton = (ImageView) findView(R.id.img_back);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        headImage = (ImageView) findView(R.id.img_headview);
        nicknameView = (TextView) findView(R.id.tv_nickname);
        accumulateView = (TextView) findView(R.id.tv_accumulate_sign);
        dayView = (TextView) findView(R.id.tv_day);
        timeView = (TextView) findView(R.id.tv_time);
        dateView = (TextView) findView(R.id.tv_date);
        contentView4 = (TextView) findView(R.id.tv_sgin_context);

    }

    @Override
    protected String getTitle() {
        return getString(R.string.sign);
    }

    /**
     * This screen sends no requests, so there is nothing to handle.
     */
    @Override
    protected void onMessageReceived(Message msg) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sign_shared;
    }

    @Override
    public void refreshTitle() {
        // A throwaway CalendarView built only to read today's day-of-month; it is never added to
        // the layout.
        int day = new CalendarView(activity).getCurDay();
        String headPic = preferences.getString("headUrl", "");
        String nickName = preferences.getString("nickname", "");
        nicknameView.setText(nickName);
        // The head image is loaded only when a path is stored; otherwise the layout's default
        // image stays.
        if (!headPic.equals("")) {
            activity.loadImage("http://images.example/app" + headPic, headImage);
        }

        SignInfo signInfo = (SignInfo) getArgs().getSerializable("signInfo");
        if (signInfo != null) {
            // The total is shown even when no entry matches today.
            accumulateView.setText(String.valueOf(signInfo.getTotal()));
            ArrayList<SignDetialInfo> signDetialInfos = signInfo.getCheckedDay();
            if (signDetialInfos != null && signDetialInfos.size() > 0) {
                for (SignDetialInfo signDetialInfo : signDetialInfos) {
                    // Matches by day only, so the list must be for the current month. Every match
                    // overwrites the views, so the last matching entry wins. For example, with
                    // today being 5 and entries for days 3 and 5, only entry 5 fills the card.
                    // With no match, the card keeps its layout values.
                    if (day == signDetialInfo.getDay()) {
                        contentView4.setText(signDetialInfo.getMessage());
                        // 显示当天日期
                        dayView.setText(String.valueOf(day));
                        // Time and date come from the entry's creation timestamp, in the same
                        // formats as the record share screen.
                        timeView.setText(DateUtil2.formatHourMinuteSpaced(signDetialInfo.getCreateDate().getTimeMillis()));
                        dateView.setText(DateUtil2.formatYearMonth(signDetialInfo.getCreateDate().getTimeMillis()));
                    }
                }
            }
        }
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                activity.goBack();
                break;
            case R.id.img_sign_shared:
                // Only rootLayout is captured, and the share dialog receives the saved file's
                // path.
                String path = ScreenshotUtil.saveScreenshot(activity,rootLayout);
                OnekeyShare oks = new OnekeyShare();
                oks.setImagePath(path);
                // 启动分享GUI
                oks.show(activity);
                break;
        }
    }
}
