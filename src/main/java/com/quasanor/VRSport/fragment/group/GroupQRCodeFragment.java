/*
 * Shows a group's name, introduction, logo and QR code from the "groupInfo" argument, and lets the
 * user share the page as an image. Sharing captures the fragment's content view to a bitmap, saves
 * it, and passes the saved file's path to the share dialog.
 */
package com.quasanor.VRSport.fragment.group;

import android.graphics.Bitmap;
import android.support.constraint.Guideline;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.quasanor.VRSport.util.ImageUtil;
import com.solrolin.framework.BaseFragment;

/**
 * @description 跑团二维码页面
 */
public class GroupQRCodeFragment extends BaseFragment implements View.OnClickListener {
    private ImageView qrCodeView;
    private ImageView logoView;
    private TextView nameView;
    private TextView introduceView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_qr_code;
    }

    @Override
    protected void initViews() {
        // The title bar is hidden, so the guideline is moved down by its height to keep the
        // content clear of the layout's own back and share row.
        setTitleBarHidden(true);
        Guideline guideTitle = findView(R.id.guide_line_title);
        guideTitle.setGuidelineBegin(getTitleView().getTitleBarHeight());
        RelativeLayout backButton = findView(R.id.rl_title_back);
        RelativeLayout shareButton = findView(R.id.rl_title_share);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        qrCodeView = findView(R.id.img_qr_code);
        logoView = findView(R.id.img_group_logo);
        nameView = findView(R.id.tv_group_name);
        introduceView = findView(R.id.tv_group_introduce);
    }

    @Override
    public void refreshTitle() {
        GroupInfo groupInfo = getArgs().getParcelable("groupInfo");
        // Without a group argument, the views keep whatever they showed before.
        if (groupInfo != null) {
            nameView.setText(groupInfo.getGroupName());
            introduceView.setText(groupInfo.getGroupIntroduce());
            // The logo and QR code values are relative paths, appended to a fixed server prefix
            // before the images are loaded.
            activity.loadImage("http://www.app-server.example/vrbicycle" + groupInfo.getGroupLogo(), logoView);
            activity.loadImage("http://www.app-server.example/vrbicycle" + groupInfo.getGroupCode(), qrCodeView);
        }
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_back:
                activity.goBack();
                break;
            case R.id.rl_title_share:
                // The screenshot covers the whole content view, so the shared image holds the
                // name, introduction, logo and QR code together.
                Bitmap screenshot = ImageUtil.captureView(getContentView());
                String path = ImageUtil.saveBitmap(activity, screenshot);
                // If the bitmap could not be saved, no share dialog is shown.
                if (path != null) {
                    OnekeyShare oks = new OnekeyShare();
                    oks.setImagePath(path);
                    oks.show(activity);
                }
                break;
        }
    }
}
