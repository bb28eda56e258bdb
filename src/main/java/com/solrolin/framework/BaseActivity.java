package com.solrolin.framework;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Activity base that routes request results from its handler to onMessageReceived or
 * onErrorMessage. Screen measurements are cached after the first read.
 */
public abstract class BaseActivity extends BaseActivityImpl {

    public interface DrawableCallback {
        void onDrawableReady(Drawable drawable);
    }

    /**
     * The background color id of the title bar.
     */
    private int contentId;

    /**
     * The message handler.
     */
    private ActivityHandler handler;

    /**
     * The screen width of this device.
     */
    private int screenWidth;

    /**
     * The screen height of this device.
     */
    private int screenHeight;

    /**
     * The height of system status bar.
     */
    private int statusBarHeight;

    /**
     * True for a message made only of digits, ASCII letters and dots. Such a message is replaced
     * by the generic service error instead of being shown as is. Must not be given null.
     */
    private boolean isAlphanumericCode(String code) {
        return Pattern.compile("^[\\.0-9a-zA-Z]+$").matcher(code).matches();
    }

    /**
     * Make a http request with delay.
     *
     * @param mothedId The method id (the request id here) to indicate what the http request to do.
     * @param delay    The delay time in millis seconds.
     * @param tInfo    The target info of back operation. That is, The target class and corresponding method, data.
     */
    public void requestWithDelay(int mothedId, long delay, boolean isRefreshAction, List<Object> tInfo, Handler handler) {
        // Results go to the handler passed in, not to this activity's own, so they arrive wherever
        // the caller chose.
        HttpClient.getInstance().submitTimed(mothedId, delay, tInfo, isRefreshAction, handler, getAppInstance());
    }

    /**
     * Request data by default way.
     *
     * @param mothedId the method id (request id here). This indicate what the data to do.
     * @param tInfo    The target info of object. That is, The target class and corresponding method, data.
     */
    public void requestDefault(int mothedId, List<Object> tInfo) {
        // Replies arrive on the internal handler, which is null until onCreate has run.
        HttpClient.getInstance().submit(getAppInstance(), mothedId, tInfo, false, handler);
    }

    /**
     * Send a http request.
     *
     * @param mothedId      the method id (request id here). this indicate what the data to do.
     * @param isRefreshData Whether this request is a refresh.
     * @param tInfo         The target info of object. That is, The target class and corresponding method, data.
     * @param handler       The custom message handler.
     */
    public void requestWithHandler(int mothedId, boolean isRefreshData, List<Object> tInfo, Handler handler) {
        HttpClient.getInstance().submit(getAppInstance(), mothedId, tInfo, isRefreshData, handler);
    }

    /**
     * When receive a message, this method will be called.
     */
    public void onMessageReceived(Message message) {
    }

    /**
     * When receive a error message, this method will be called.
     */
    public void onErrorMessage(Message message) {
    }

    /**
     * show toas msg.
     */
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Load image to image view.
     */
    public void loadImage(String imgUrl, ImageView imageView) {
        Glide.with(this).load(imgUrl).into(imageView);
    }

    /**
     * Send a request refresh data with http.
     *
     * @param tInfo    The request data.
     * @param mothedId The request id.
     */
    public void requestRefresh(int mothedId, List<Object> tInfo) {
        // Same as requestDefault, but the request is flagged as a refresh.
        HttpClient.getInstance().submit(getAppInstance(), mothedId, tInfo, true, handler);
    }

    /**
     * Refreshes the page of the current fragment.
     */
    public void refreshPage() {
        if (getCurrentFragment() != null) {
            getCurrentFragment().refreshTitle();
        }
    }

    /**
     * Set the content id.
     */
    protected void setContentId(int id) {
        contentId = id;
    }

    int getContentId() {
        return contentId;
    }

    /**
     * Get the device's screen width.
     * @return The screen width in px.
     */
    public int getScreenWidth() {
        // Zero means not read yet. Once set, the value is never read again, so a later rotation or
        // resize does not change it.
        if (screenWidth == 0) {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
        }

        return screenWidth;
    }

    /**
     * Get the device's screen height.
     * @return The screen height in px.
     */
    public int getScreenHeight() {
        if (screenHeight == 0) {
            screenHeight = getResources().getDisplayMetrics().heightPixels;
        }

        return screenHeight;
    }

    /**
     * Get the status bar's height.
     * @return The status bar height in px.
     */
    public int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            // If the platform dimen is missing, the height stays 0 and the lookup repeats on every
            // call.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }

        return statusBarHeight;
    }

    /**
     * Get the application instance.
     * @return The application instance.
     */
    public BaseApplicationImpl getAppInstance() {
        // The cast fails unless the application class extends BaseApplicationImpl.
        return (BaseApplicationImpl) getApplication();
    }

    /**
     * Get the internal handler.
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the fragment shown last receives the result; hidden fragments do not.
        if (getCurrentFragment() != null) {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created after super.onCreate. The handler is bound to the calling thread's looper, which
        // is the main thread here.
        handler = new ActivityHandler(this);
    }

    /**
     * The cast assumes the parent is a ViewGroup.
     */
    public void removeViewFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * The message handler.
     */
    private static class ActivityHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a finished activity alive. Messages
         * that arrive after it is collected are dropped.
         */
        private WeakReference<BaseActivity> activityRef;
        private ActivityHandler(BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // msg.obj must be a Result; any other object throws ClassCastException here.
            Result resultInfo = (Result) msg.obj;
            if (resultInfo.isSuccess()) {
                activity.onMessageReceived(msg);
            } else {
                // The error callback runs before the toast and cannot stop the toast from showing.
                activity.onErrorMessage(msg);
                activity.showToast(activity.isAlphanumericCode(resultInfo.getMessage()) ? activity.getString(R.string.the_service_error) : resultInfo.getMessage());
            }
        }
    }
}
