package com.solrolin.framework;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The base fragment in android application. Some basic attributes are defined in it, for instance the host activity.
 * @see BaseFragmentImpl
 */
public abstract class BaseFragment extends BaseFragmentImpl {

    /**
     * The host activity.
     */
    protected BaseActivity activity;
    /**
     * contentView and titleView are null until onCreateView runs. Methods that touch them need the
     * view to be created first.
     */
    private View contentView;
    private TitleView titleView;
    private FragmentHandler handler;
    protected int screenWidth;
    protected int screenHeight;
    protected int statusBarHeight;

    /**
     * Created at construction and bound to the constructing thread's looper, so it exists before
     * attach.
     */
    public BaseFragment() {
        handler = new FragmentHandler(this);
    }

    /**
     * Unlike the activity's check, dots are not accepted, so a message such as "1.2" is shown as
     * is.
     */
    private boolean isAlphanumeric(String code) {
        return Pattern.compile("^[0-9a-zA-Z]+$").matcher(code).matches();
    }

    /**
     * Make a http request with delay.
     *
     * @param mothedId The method id (the request id here) to indicate what the http request to do.
     * @param delay    The delay time in millis seconds.
     * @param tInfo    The target info of back operation. That is, The target class and corresponding method, data.
     */
    protected void requestWithDelay(int mothedId, long delay, List<Object> tInfo) {
        // Results come back to this fragment's handler, not to the activity's.
        activity.requestWithDelay(mothedId, delay, false, tInfo, handler);
    }

    /**
     * Request data by default way.
     *
     * @param mothedId the method id (request id here). This indicate what the data to do.
     * @param tInfo    The target info of object. That is, The target class and corresponding method, data.
     */
    protected void requestDefault(int mothedId, List<Object> tInfo) {
        activity.requestWithHandler(mothedId, false, tInfo, handler);
    }

    /**
     * Send a request refresh data with http.
     *
     * @param tInfo    The request data.
     * @param mothedId The request id.
     */
    protected void requestRefresh(int mothedId, List<Object> tInfo) {
        activity.requestWithHandler(mothedId, true, tInfo, handler);
    }

    /**
     * Send a request refresh data with http after a delay.
     *
     * @param tInfo    The request data.
     * @param mothedId The request id.
     */
    protected void requestRefreshWithDelay(int mothedId, long delay, List<Object> tInfo) {
        activity.requestWithDelay(mothedId, delay, true, tInfo, handler);
    }

    /**
     * When a request fails, this method will be called.
     */
    @Override
    protected void onErrorMessage(Message message) {
    }

    /**
     * When a request succeeds, this method will be called with its reply.
     */
    @Override
    protected void onMessageReceived(Message message) {
    }

    /**
     * show toas msg.
     */
    protected void showToast(String msg) {
        // Uses the host activity, so it cannot work before onAttach.
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Load image to image view.
     */
    public void loadImage(String imgUrl, ImageView imageView) {
        Glide.with(this).load(imgUrl).into(imageView);
    }

    /**
     * Gets a shared preference with the activity.
     *
     * @param name The preference name.
     * @see android.app.Activity#getSharedPreferences(String, int)
     */
    protected SharedPreferences getSharedPrefs(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Finds view by the given id.
     */
    protected <T extends View> T findView(int id) {
        // Unchecked cast: a wrong target type fails with ClassCastException where the result is
        // assigned.
        return (T) contentView.findViewById(id);
    }

    /**
     * Gets color by the given resource id.
     * @see ContextCompat#getColor(Context, int)
     */
    public int getColor(int resId) {
        return ContextCompat.getColor(activity, resId);
    }

    /**
     * Gets drawable by the given resource id.
     * @see ContextCompat#getDrawable(Context, int)
     */
    public Drawable getDrawable2(int resId) {
        return ContextCompat.getDrawable(activity, resId);
    }

    /**
     * Each fragment has a default handle way for the activity's back press.
     * @return True means we have handled it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Gets the title view.
     *
     * @return The title view.
     * @see #setTitleBarHidden(boolean)
     */
    protected TitleView getTitleView() {
        return titleView;
    }

    /**
     * Gets the content view.
     */
    protected View getContentView() {
        return contentView;
    }

    /**
     * Custom title as default.
     * @see #getTitle()
     */
    @Override
    protected String getTitle() {
        return "";
    }

    /**
     * White background as default.
     */
    @Override
    protected int getBackgroundColor() {
        // -1 is 0xFFFFFFFF, which is opaque white in ARGB.
        return -1;
    }

    /**
     * No background resource as default.
     */
    @Override
    protected int getBackgroundResId() {
        return 0;
    }

    /**
     * No custom content view as default.
     */
    @Override
    protected View createContentView() {
        return null;
    }

    /**
     * Shows the current title in the title view.
     */
    @Override
    public void refreshTitle() {
        // Can be called before onCreateView, in which case nothing happens.
        if (titleView == null) {
            return;
        }
        titleView.getTitleTextView().setText(getTitle());
    }

    /**
     * Hides the soft keyboard of the host activity.
     */
    @Override
    public void hideKeyboard() {
        activity.hideKeyboard();
    }

    /**
     * Sets title bar hidden or not.
     *
     * @param titleBarHidden True means hide the title bar or false means show it.
     * @see #getTitleView()
     */
    protected void setTitleBarHidden(boolean titleBarHidden) {
        if (titleBarHidden) {
            // Requires onCreateView to have run; titleView is null before that.
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the left icon of the title bar.
     *
     * @param resId The resource id.
     * @param listener A click event.
     */
    protected void setLeftIcon(int resId, View.OnClickListener listener) {
        titleView.setLeftIcon(resId, listener);
    }

    /**
     * Sets the left custom of the title bar.
     *
     * @param view A custom view.
     * @param listener A click event.
     */
    protected void setLeftView(View view, View.OnClickListener listener) {
        titleView.setLeftView(view, listener);
    }

    /**
     * Sets the right text and its click action.
     *
     * @param text Text content.
     * @param listener A click event.
     */
    protected void setRightAction(String text, View.OnClickListener listener) {
        titleView.setRightText(text, listener);
    }

    /**
     * Sets right text for the current one.
     */
    protected void setRightText(String text) {
        final TextView textView = titleView.getRightTextView();
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Sets right custom icon for the current one.
     */
    protected void setRightIcon(int resId, View.OnClickListener listener) {
        titleView.setRightIcon(resId, listener);
    }

    /**
     * Gets the host activity.
     */
    public BaseActivity getHostActivity() {
        return activity;
    }

    /**
     * Gets the fragment arguments.
     */
    public Bundle getArgs() {
        return getArguments();
    }

    /**
     * Gets the application instance.
     */
    protected Application getApp() {
        return activity.getApplication();
    }

    /**
     * Gets the default shared preferences and default private mode.
     */
    protected SharedPreferences getDefaultPrefs() {
        // Uses one file named after the package, shared by every fragment that calls this.
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Gets the screen width.
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Gets the internal handler.
     */
    protected Handler getHandler() {
        return handler;
    }

    /**
     * Called when the fragment's view is first created and whenever the host activity shows it again.
     */
    protected void onShow() {
    }

    /**
     * Called when the host activity hides this fragment.
     */
    protected void onHide() {
    }

    //
    // Below are lifecycle code.
    //

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a BaseActivity host is kept. Any other host leaves activity null and the screen
        // sizes at 0. The sizes are copied once, here.
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
            screenWidth = activity.getScreenWidth();
            screenHeight = activity.getScreenHeight();
            statusBarHeight = activity.getStatusBarHeight();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // TitleView needs the host's current fragment to be set already, which showFragment does
        // before committing.
        titleView = new TitleView(activity);

        // Layout id 0 selects createContentView. An empty View is the fallback, so the wrapper
        // always has content.
        if (getLayoutId() == 0) {
            contentView = createContentView();
            if (contentView == null) {
                contentView = new View(activity);
            }
        } else {
            // Inflated without a root, so the layout root's own params are dropped and replaced by
            // match_parent below.
            contentView = inflater.inflate(getLayoutId(), null);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout wrapper = new LinearLayout(activity);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setLayoutParams(layoutParams);
        wrapper.addView(titleView);
        wrapper.addView(contentView, layoutParams);

        if (getBackgroundResId() == 0) {
            wrapper.setBackgroundColor(getBackgroundColor());
        } else {
            // A nonzero id is tried as a drawable first and is read as a color only if no drawable
            // resolves.
            if (getDrawable2(getBackgroundResId()) != null) {
                wrapper.setBackgroundResource(getBackgroundResId());
            } else {
                wrapper.setBackgroundColor(getColor(getBackgroundResId()));
            }
        }

        // initViews runs after contentView exists, so findView works inside it. refreshTitle
        // follows so the title reflects any state initViews set; then the page is shown.
        initViews();
        refreshTitle();
        onShow();

        return wrapper;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Handler message.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<BaseFragment> fragmentRef;
        private FragmentHandler(BaseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // msg.obj must be a Result. The fragment must still be attached for getString and
            // showToast to work.
            Result resultInfo = (Result) msg.obj;
            // The fragments handle a successful reply in onMessageReceived and clean up after a
            // failed one in onErrorMessage.
            if (resultInfo.isSuccess()) {
                fragment.onMessageReceived(msg);
            } else {
                fragment.onErrorMessage(msg);
                fragment.showToast(fragment.isAlphanumeric(resultInfo.getMessage()) ? fragment.getString(R.string.the_service_error) : resultInfo.getMessage());
            }
        }
    }
}
