/*
 * Shows the app version and an image on an about screen, and lets the user check for a newer
 * version. A click on the check row opens a progress dialog and sends request 7 with eight
 * parameters; onMessageReceived or onErrorMessage closes that dialog when code 7 comes back, and a
 * reply whose recommended level is above the installed versionCode opens an update dialog.
 * Confirming there starts UpdateAppService at once, or first asks again when the device is on
 * mobile data. All three dialogs share the one dialog field, each replacing the previous
 * reference.
 */
package com.quasanor.VRSport.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.AppVersionInfo;
import com.quasanor.VRSport.service.UpdateAppService;
import com.quasanor.VRSport.util.NetworkUtil;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 该页面用于告知使用者
 */

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Installed version name, filled in initViews; it stays null if the package lookup fails and
     * is then sent that way in the version-check parameters.
     */
    private String appVersion;

    /**
     * Shared by the progress, update and download-confirm dialogs; each new dialog overwrites it,
     * so dismiss acts on the one shown last.
     */
    private Dialog dialog;
    private SharedPreferences preferences;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_instruction;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfff7f7f7;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);
        preferences = getDefaultPrefs();

        RelativeLayout rlCheckVersion = (RelativeLayout) findView(R.id.ly_check_version);
        rlCheckVersion.setOnClickListener(this);

        TextView tvVersion = (TextView) findView(R.id.tv_version);
        // The version name comes from the installed package; if the lookup fails the label keeps
        // its layout text.
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);

            // Shown as "V " plus the version name, for example "V 2.1.0".
            tvVersion.setText("V " + packageInfo.versionName);
            appVersion = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The image takes half the screen width and a 38:71 width-to-height ratio: on a 1080-pixel
        // screen that is 540 by 540*71/38 = 1008 after integer division.
        int width = getResources().getDisplayMetrics().widthPixels / 2;
        int height = width * 71 / 38;

        ImageView imgInstruction = (ImageView) findView(R.id.img_instruction);
        ViewGroup.LayoutParams lp = imgInstruction.getLayoutParams();
        lp.width = width;
        lp.height = height;

        imgInstruction.setLayoutParams(lp);
    }

    @Override
    protected void onErrorMessage(Message msg) {
        // 7: 检查版本请求
        if (msg.what == 7) {
            // A failed version check only closes the progress dialog; no message is shown here.
            if (dialog != null)
                dialog.dismiss();
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.about);
    }

    @Override
    public void onMessageReceived(Message msg) {
        if (msg.what == 7) {
            if (dialog != null)
                dialog.dismiss();

            // The reply for code 7 must be a BaseResponse wrapping an AppVersionInfo; anything
            // else fails with ClassCastException.
            final BaseResponse response = (BaseResponse) msg.obj;
            final AppVersionInfo versionInfo = (AppVersionInfo) response.getMsg();

            int code = versionInfo.getRecommendVersionLevel();

            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                // The installed versionCode is compared with the recommended level: 12 against 13
                // opens the update dialog, while 13 or more shows the up-to-date toast.
                if (packageInfo.versionCode < code) {
                    showUpdateDialog(packageInfo.versionName, versionInfo);
                } else
                    showToast(getString(R.string.is_newest_version));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ly_check_version:
                showProgressDialog(getString(R.string.get_newest_version));

                // The request takes these eight values by position, so their order matters; a
                // missing location or user id in preferences goes as "", as does a blank brand or
                // model.
                List<Object> param = new ArrayList<>(8);
                param.add("1");
                param.add(preferences.getString("longitude", ""));
                param.add(preferences.getString("latitude", ""));
                param.add("1");
                param.add(appVersion);
                param.add(android.text.TextUtils.isEmpty(Build.BRAND) ? "" : Build.BRAND);
                param.add(android.text.TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL);
                param.add(preferences.getString("userId", ""));

                // Code 7 ties this request to the what == 7 branches of onMessageReceived and
                // onErrorMessage.
                requestDefault(7, param);
                break;
        }
    }

    /**
     * 此方法方用于提示
     *
     * @param tips 内容
     */
    private void showProgressDialog(String tips) {

        LinearLayout ly = new LinearLayout(activity);
        // Inflating with a root attaches the layout to ly and returns ly, so contentView is that
        // wrapper and tv_content is found inside it.
        View contentView = getLayoutInflater().inflate(R.layout.dialog_progress, ly);
        TextView textView = (TextView) contentView.findViewById(R.id.tv_content);

        textView.setText(tips);

        // The window is made fullscreen and centred at content size before showing.
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(contentView);
        if (dialog.getWindow() != null)
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lp);
        // Tapping outside doesn't close it; the code 7 handlers dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 显示更新信息
     */
    private void showUpdateDialog(String currentVersion, final AppVersionInfo versionInfo) {
        LinearLayout ly = new LinearLayout(activity);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_update_app, ly);
        TextView firstText = (TextView) contentView.findViewById(R.id.tv_text1);
        TextView secondText = (TextView) contentView.findViewById(R.id.tv_text2);
        TextView thirdText = (TextView) contentView.findViewById(R.id.tv_text3);
        TextView tvCurrentVer = (TextView) contentView.findViewById(R.id.tv_current_version);
        TextView tvNewestVer = (TextView) contentView.findViewById(R.id.tv_newest_version);

        tvCurrentVer.setText(currentVersion);
        tvNewestVer.setText(versionInfo.getRecommendVersionNumber());

        // Change notes are separated by "@" and at most the first three are shown, numbered:
        // "Faster@Fixes@New UI@More" shows "1.Faster", "2.Fixes" and "3.New UI" and drops the
        // rest. Views for missing parts keep the visibility set in the layout.
        String[] splits = versionInfo.getRecommendVersionContent().split("@");
        for (int i = 0; i < splits.length; i++) {
            if (i > 2)
                break;

            switch (i) {
                case 0:
                    firstText.setVisibility(View.VISIBLE);
                    firstText.setText(String.valueOf("1." + splits[0]));
                    break;
                case 1:
                    secondText.setVisibility(View.VISIBLE);
                    secondText.setText(String.valueOf("2." + splits[1]));
                    break;
                case 2:
                    thirdText.setVisibility(View.VISIBLE);
                    thirdText.setText(String.valueOf("3." + splits[2]));
                    break;
            }
        }

        //下载按钮
        RelativeLayout rlConfirm = (RelativeLayout) contentView.findViewById(R.id.ly_confirm);
        //忽略按钮
        RelativeLayout rlIgnore = (RelativeLayout) contentView.findViewById(R.id.ly_cancel);

        rlConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Both buttons record the recommended level as ignoreLevel, so confirming a
                // download records it too.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("ignoreLevel", versionInfo.getRecommendVersionLevel());
                editor.apply();

                // On mobile data the user is asked again with the download size; otherwise
                // UpdateAppService starts at once with versionInfo under the key "appVersionInfo".
                boolean isMobileActive = NetworkUtil.isMobileNetwork(activity);

                if (isMobileActive) {
                    showDownloadConfirmDialog(versionInfo);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("appVersionInfo", versionInfo);

                    Intent intent = new Intent(activity, UpdateAppService.class);
                    intent.putExtras(bundle);
                    activity.startService(intent);
                }
            }
        });
        rlIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("ignoreLevel", versionInfo.getRecommendVersionLevel());
                editor.apply();
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(contentView);

        if (dialog.getWindow() != null)
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // The dialog is 80% of the screen width, 864 pixels on a 1080-pixel screen, and as tall as
        // its content.
        lp.width = metrics.widthPixels * 8 / 10;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.onWindowAttributesChanged(lp);
        dialog.show();
    }

    /**
     * 显示下载确认界面
     */
    private void showDownloadConfirmDialog(final AppVersionInfo versionInfo) {
        LinearLayout ly = new LinearLayout(activity);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_notify, ly);

        TextView tvNotify = (TextView) contentView.findViewById(R.id.tv_text);
        TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_confirm);
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);

        RelativeLayout confirmButton = (RelativeLayout) contentView.findViewById(R.id.ly_confirm);
        RelativeLayout cancelButton = (RelativeLayout) contentView.findViewById(R.id.ly_cancel);

        // The notice text is filled with the size string from versionInfo.
        tvNotify.setText(getString(R.string.rate_of_flow_about, versionInfo.getRecommendFileSizeStr()));
        tvConfirm.setText(getString(R.string.continue_download));
        tvCancel.setText(getString(R.string.forget_it));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the same service with the same extra key as the non-mobile path in
                // showUpdateDialog.
                dialog.dismiss();

                Bundle bundle = new Bundle();
                bundle.putParcelable("appVersionInfo", versionInfo);

                Intent intent = new Intent(activity, UpdateAppService.class);
                intent.putExtras(bundle);
                activity.startService(intent);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling only closes the dialog; the ignoreLevel written by the update dialog
                // stays.
                dialog.dismiss();
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(contentView);

        if (dialog.getWindow() != null)
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = metrics.widthPixels * 8 / 10;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.onWindowAttributesChanged(lp);
        dialog.show();
    }

}
