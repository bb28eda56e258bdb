/*
 * Compares the distance of the current user with that of another user passed in the arguments as
 * "userInfo". refreshTitle fills the owner's side from prefs and, when the argument is present,
 * sends request 128 with both user ids. onMessageReceived then fills in the other user, a win or
 * lose background and the progress split. Share saves a screenshot of the content layout and opens
 * the OnekeyShare dialog with it; tapping the other user opens their profile.
 */
package com.quasanor.VRSport.fragment.find;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.OtherUserInfoFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.httpbean.find.FatepkInfo;
import com.quasanor.VRSport.util.DateUtil2;
import com.quasanor.VRSport.util.ScreenshotUtil;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class StartPKFragment extends BaseFragment implements View.OnClickListener {


    private ImageView pkBackground;
    private ImageView ownerHead;
    private TextView ownerName;
    private ImageView otherHead;
    private TextView otherName;
    private TextView ownerKm;
    private TextView otherKm;
    private ProgressBar pkProgress;
    private TextView shareText;
    private TextView backText;

    private BaseApplication app;
    private SharedPreferences prefs;

    private RelativeLayout contentLayout;
    private RelativeLayout otherUserLayout;

    /**
     * Read from the arguments in refreshTitle; when it is null, no request is sent and tapping the
     * other user does nothing.
     */
    private UserInfo otherUser;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_start_pk;
    }

    @Override
    protected int getBackgroundColor() {
        // Opaque ARGB light grey.
        return 0xfffafafa;
    }

    @Override
    protected void initViews() {
        setTitleBarHidden(true);
        app = (BaseApplication)activity.getApplication();
        prefs = getDefaultPrefs();

        contentLayout = findView(R.id.ly_fragment);
        pkBackground = findView(R.id.img_pk_bj);
        ownerHead = findView(R.id.img_headview_ower);
        ownerName = findView(R.id.tv_nickname_ower);
        otherHead = findView(R.id.img_headview_other);
        otherName = findView(R.id.tv_nickname_other);
        pkProgress = findView(R.id.progress_bar_pk);
        ownerKm = findView(R.id.tv_total_km_ower);
        otherKm = findView(R.id.tv_total_km_other);
        shareText = findView(R.id.tv_shared);
        backText = findView(R.id.tv_back);

        shareText.setOnClickListener(this);
        backText.setOnClickListener(this);

        otherUserLayout = findView(R.id.rl_other);
        otherUserLayout.setOnClickListener(this);

    }

    @Override
    public void refreshTitle() {
        String url =  prefs.getString("headUrl", "");
        String name = prefs.getString("nickname", "");
        // A blank avatar path or name leaves the layout's defaults in place.
        if(!DateUtil2.isBlank(url)){
            activity.loadImage("http://www.bike-server.example/vrbicycle"+url, ownerHead);
        }
        if(!DateUtil2.isBlank(name)){
            ownerName.setText(name);
        }

        otherUser = getArgs().getParcelable("userInfo");
        if(otherUser != null){
            List<Object> param = new ArrayList<>();
            param.add(app.getCurrentUserId());
            param.add(otherUser.getUserId());
            requestDefault(128, param);
        }

    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 128:
                BaseResponse response = (BaseResponse)msg.obj;
                FatepkInfo entity = (FatepkInfo)response.getMsg();
                if(entity != null) {
                    // A result of 1 shows the winning background, and every other value shows the
                    // losing one.
                    if(entity.getResult() == 1){
                        pkBackground.setImageResource(R.drawable.pk_winter);
                    }else{
                        pkBackground.setImageResource(R.drawable.pk_loswer);
                    }

                    otherName.setText(entity.getUserBNickname());
                    activity.loadImage("http://www.bike-server.example/vrbicycle"+entity.getUserBLogo(), otherHead);
                    otherKm.setText(entity.getUserBValue()+"km");
                    ownerKm.setText(entity.getUserAValue()+"km");
                    // Scaling by 10 keeps one decimal place in the integer bar. For example, A at
                    // 3.5 km and B at 1.5 km gives a max of 50 and a progress of 35.
                    pkProgress.setMax((int)((entity.getUserAValue()+entity.getUserBValue())*10.0));
                    pkProgress.setProgress((int)(entity.getUserAValue()*10.0));
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                activity.goBack();
                break;
            case R.id.tv_shared:
                // Captures only contentLayout and passes the saved path to the share dialog.
                String path = ScreenshotUtil.saveScreenshot(activity, contentLayout);
                OnekeyShare oks = new OnekeyShare();
                oks.setImagePath(path);
                oks.show(activity);

                break;
            case R.id.rl_other:
                if(otherUser != null){
                    Bundle bundle = new Bundle();
                    bundle.putString("targetId", otherUser.getUserId());
                    activity.startFragmentWithArgs(OtherUserInfoFragment.class, bundle);
                }

                break;
        }
    }
}
