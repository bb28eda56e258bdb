/*
 * Downloads a recommended app version while in the foreground and opens the package installer when
 * the download finishes. A start intent carrying an AppVersionInfo under appVersionInfo begins one
 * download at a time, guarded by the downloading flag. DownloadUtil's callback reports progress
 * and remaining time, which update a foreground notification, and success or failure clears the
 * flag and stops the service.
 */
package com.quasanor.VRSport.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.AppVersionInfo;
import com.quasanor.VRSport.util.DownloadUtil;

import java.io.File;

/**
 * 下载应用更新
 *
 */
public class UpdateAppService extends Service {

    /**
     * Set while a download runs, so further start commands are ignored until onSuccess or
     * onFailure clears it.
     */
    private boolean downloading;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("UpdateAppService", "The onBind() is doing");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("UpdateAppService", "The service onCreate() is doing");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("UpdateAppService", "The onDestroy() is doing");
    }

	/**
	 * Does nothing when a download is already running or the intent has no extras or no version
	 * info. Every path returns START_NOT_STICKY, so a killed service isn't restarted with its
	 * intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("UpdateAppService", "The onStartCommand() is doing");
        if (downloading) {
            return START_NOT_STICKY;
        }

        if (intent.getExtras() == null) {
            return START_NOT_STICKY;
        }

        final AppVersionInfo appVersionInfo = (AppVersionInfo) intent.getExtras().getParcelable("appVersionInfo");	//推荐的最新版本

        if (appVersionInfo == null) {		//如果没有APP版本更新
            return START_NOT_STICKY;
        }
        downloading = true;

        final Notification.Builder nb = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.downloading_update_file))
                .setContentText("")
                .setProgress(100, 0, false);

        // Notification id 1 is reused in onProgress, so each startForeground call there updates
        // this same notification.
        startForeground(1, nb.build());

        new DownloadUtil(this).download(appVersionInfo.getRecommendVersionLocationFileSize()
                , "https://downloads.example/vrbicycle" + appVersionInfo.getRecommendVersionLocation()
                , appVersionInfo.getAPKName()
                , new DownloadUtil.DownloadCallback() {

		    @Override
            public void onSuccess(String path) {
                Intent intent;
                Uri uri;
                // Above SDK 23 (Android 7.0 and later), the installer gets a FileProvider content
                // URI with read permission granted; older versions get the file URI directly.
                if (Build.VERSION.SDK_INT > 23) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    // 设置标记
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(UpdateAppService.this
                            , "com.quasanor.VRSport.fileProvider", new File(path));   //如果是N以上，则用这个获取uri
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    // 设置标记
                    uri = Uri.fromFile(new File(path));
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(intent);
                downloading = false;
                stopForeground(true);
                stopSelf();
            }

            // Formats the remaining seconds by size: up to 60 as seconds, up to 3600 as minutes
            // and seconds (125 gives 2 and 5), up to 86400 as hours and minutes (7265 gives 2 and
            // 1), and beyond that as whole days. Progress uses a 0 to 100 scale.
            @Override
            public void onProgress(int total, int surplusLoadtime, int progress) {
                if (surplusLoadtime > 60) {
                    if (surplusLoadtime <= 3600) {
                        nb.setContentText(getString(R.string.about_need) + surplusLoadtime / 60 + getString(R.string.minute)
                                + surplusLoadtime % 60 + getString(R.string.second));
                    } else {
                        if (surplusLoadtime <= 86400) {
                            nb.setContentText(getString(R.string.about_need) + surplusLoadtime / 3600 + getString(R.string.hour)
                                    + surplusLoadtime % 3600 / 60 + getString(R.string.minute));
                        } else {
                            nb.setContentText(getString(R.string.about_need) + surplusLoadtime / 86400 + getString(R.string.day));
                        }
                    }
                } else {
                    nb.setContentText(getString(R.string.about_need) + surplusLoadtime + getString(R.string.second));
                }
                nb.setProgress(100, progress, false);
                startForeground(1, nb.build());
            }

            @Override
            public void onFailure() {
                downloading = false;
                stopForeground(true);
                stopSelf();
            }
        });
		return START_NOT_STICKY;
	}
	
}
