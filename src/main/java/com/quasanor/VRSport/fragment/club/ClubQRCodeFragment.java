/*
 * Shows a full-screen card for one club, made of its name, summary, QR code image and logo, under
 * a custom title strip sized to the screen. refreshTitle fills the card from the "clubinfo"
 * argument. The share button downloads the club logo to a local file while a progress dialog
 * shows, then opens the one-key share panel with that image and a share page address built from
 * the club id. The back button leaves the screen.
 */
package com.quasanor.VRSport.fragment.club;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.quasanor.VRSport.util.DownloadUtil;
import com.quasanor.VRSport.util.NetworkUtil;
import com.solrolin.framework.BaseFragment;

/**
 * 俱乐部二维码
 */
public class ClubQRCodeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These views are filled in refreshTitle from the club passed in.
     */
    private ImageView codeImage,logoImage;
    private TextView nameText,introText;

    /**
     * Read in refreshTitle. The share handler later takes the club id and logo path from it.
     */
    private ClubInfo clubInfo;

    @Override
    protected void initViews() {
        setTitleBarHidden(true);
        codeImage = (ImageView) findView(R.id.img_club_code);
        logoImage = (ImageView) findView(R.id.img_club_logo);
        nameText = (TextView) findView(R.id.tv_club_name);
        introText = (TextView) findView(R.id.tv_introduction);
        ImageView backImage = (ImageView) findView(R.id.img_back);
        TextView shareText = (TextView) findView(R.id.tv_share);
        backImage.setOnClickListener(this);
        shareText.setOnClickListener(this);

        // The status bar height comes from the system "status_bar_height" dimen resource. If that
        // resource is not found, the height stays 0 and the whole display height is used.
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels - statusBarHeight;
        // The title strip takes 78/1000 of the height left below the status bar. For example, a
        // 1920 px display with a 60 px status bar gives 1860 * 78 / 1000 = 145.08, which is cut to
        // 145 px.
        int titleHeight = (int) (screenHeight * 78 / 1000f);
        RelativeLayout titleLayout = (RelativeLayout) findView(R.id.ly_title);
        ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
        params.height = titleHeight;
        titleLayout.setLayoutParams(params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_club_qr_code;
    }

    @Override
    public void refreshTitle() {
        clubInfo=getArgs().getParcelable("clubinfo");
        if(clubInfo!=null){
            nameText.setText(clubInfo.getClubName());
            introText.setText(clubInfo.getClubSummary());
            // The QR code and logo paths from the club info are appended to the same server base
            // that the share download uses.
            activity.loadImage("http://www.sport-server.example/vrbicycle"+clubInfo.getClubCode(),codeImage);
            activity.loadImage("http://www.sport-server.example/vrbicycle"+clubInfo.getClubLogo(),logoImage);
        }
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.club_code_share_bg;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                activity.goBack();
                break;
            case R.id.tv_share:
                // Without a network connection, only a toast is shown: no dialog opens and nothing
                // is downloaded.
                if (NetworkUtil.isNetworkAvailable(activity)) {
                    showProgressDialog(getString(R.string.glean_share_data));
                    final DownloadUtil downloadUtil=new DownloadUtil(activity);
                    // The logo is saved as "<clubId>.jpg" under the "article/" folder given to
                    // DownloadUtil. The callbacks below decide when the dialog closes.
                    downloadUtil.download("http://www.sport-server.example/vrbicycle" + clubInfo.getClubLogo(),  clubInfo.getClubId() + ".jpg", "article/", new DownloadUtil.DownloadCallback() {
                        @Override
                        public void onFailure() {
                            // On failure the dialog is closed and nothing is shared or reported.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onProgress(int prg, int max, int percentage) {
                        }

                        @Override
                        public void onSuccess(String path) {
                            // The dialog is closed before the share panel opens, and the
                            // downloaded file's path becomes the shared image.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            shareClub(clubInfo.getClubId(),path );
                        }
                    });
                } else {
                    showToast(getString(R.string.please_connect_network));
                }
                break;
        }
    }

    /**
     * The dialog most recently created by showProgressDialog. The download callbacks dismiss it
     * through this field.
     */
    private Dialog progressDialog;

    /**
     * Builds a centered, wrap-content dialog from dialog_progress with the given text, which a
     * touch outside cannot cancel. Each call creates a new dialog and replaces the field.
     */
    private void showProgressDialog(String tips) {
        View view = getLayoutInflater().inflate(R.layout.dialog_progress, new LinearLayout(activity));
        TextView contentText = (TextView) view.findViewById(R.id.tv_content);
        contentText.setText(tips);
        progressDialog = new Dialog(activity, R.style.DialogStyle);
        progressDialog.setContentView(view);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        progressDialog.onWindowAttributesChanged(params);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * The same club share address is used as the link, the title link and the site link. The image
     * comes from the local file that was just downloaded.
     */
    private void shareClub(String clubId, String imagePath) {
        String url = "http://www.sport-server.example/vrbicycle/webapp/share/club_code.html?clubId=" + clubId;

        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(getString(R.string.share_club));
        oks.setSite(getString(R.string.app_name));
        oks.setImagePath(imagePath);//确保SDcard下面存在此张图片
        oks.setText(getString(R.string.share_text_two));
        oks.setUrl(url);
        oks.setSiteUrl(url);
        oks.setTitleUrl(url);
        oks.show(activity);
    }
}
