/*
 * Shows one past sign-in record as a card and shares a screenshot of it. SignFragment opens it
 * with the record under "signDetialInfo" and the running total under "accumulate_sign".
 * refreshTitle reads both, along with the nickname and head image from preferences. The share
 * button saves rootLayout as an image and hands that file's path to the OnekeyShare dialog.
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
import com.quasanor.VRSport.util.DateUtil2;
import com.quasanor.VRSport.util.ScreenshotUtil;
import com.solrolin.framework.BaseFragment;

public class SignRecordSharedFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The view captured for the shared image, so only what is inside it appears in the screenshot.
     */
    private RelativeLayout rootLayout;
    private ImageView shareButton, backButton, headImage;
    private TextView nicknameView, accumulateView, dayView, timeView, dateView, contentView3;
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
        contentView3 = (TextView) findView(R.id.tv_sgin_context);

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
        String headPic = preferences.getString("headUrl", "");
        String nickName = preferences.getString("nickname", "");
        nicknameView.setText(nickName);
        // The head image is loaded only when a path is stored; otherwise the layout's default
        // image stays.
        if (!headPic.equals("")) {
            activity.loadImage("http://images.example/app" + headPic, headImage);
        }
        // Bundle.getInt gives 0 when the key is absent.
        int accumulateSignDay = getArgs().getInt("accumulate_sign");
        accumulateView.setText(String.valueOf(accumulateSignDay));
        SignDetialInfo signDetialInfo=(SignDetialInfo) getArgs().getSerializable("signDetialInfo");
        // With no record, the content, day, time and date views keep their layout values.
        if (signDetialInfo != null){
            contentView3.setText(signDetialInfo.getMessage());
            // 显示当天日期
            dayView.setText(String.valueOf(signDetialInfo.getDay()));
            // Time and date come from the record's creation timestamp, while the day shown above
            // comes from its day field.
            timeView.setText(DateUtil2.formatHourMinuteSpaced(signDetialInfo.getCreateDate().getTimeMillis()));
            dateView.setText(DateUtil2.formatYearMonth(signDetialInfo.getCreateDate().getTimeMillis()));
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
                // The screenshot is saved first, and the share dialog receives only its file path.
                String path = ScreenshotUtil.saveScreenshot(activity,rootLayout);
                OnekeyShare oks = new OnekeyShare();
                oks.setImagePath(path);
                // 启动分享GUI
                oks.show(activity);
                break;
        }
    }
}
