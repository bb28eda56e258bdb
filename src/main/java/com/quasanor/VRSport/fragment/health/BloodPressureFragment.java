/*
 * Shows a paged list of blood-pressure records under a header row that starts a measurement on a
 * connected band and then displays the result. A tap on the header registers this fragment's
 * Messenger with the band service, asks the service for a measurement, and spins two images while
 * it waits. The result comes back through FragmentHandler, which fills the header and inserts or
 * updates today's record at the top of the list. That record is then written to SQLite on a
 * background thread and, if the network is up, sent with request 221; a 221 response deletes the
 * returned record locally. Scrolling near the end of the list loads further pages through request
 * 222, and onHide and onDestroy send message 26 to the band, with onDestroy also unregistering the
 * Messenger.
 */
package com.quasanor.VRSport.fragment.health;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.health.BloodPressureAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.health.BloodPressureInfo;
import com.quasanor.VRSport.util.BandManager;
import com.quasanor.VRSport.util.NetworkUtil;
import com.quasanor.VRSport.util.SQLiteManager;
import com.solrolin.framework.BaseFragment;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 血压记录
 */
public class BloodPressureFragment extends BaseFragment {

    /**
     * Besides laying out the list, this is used to check whether adapter position 0, the measuring
     * header, is on screen and to fetch that header's view.
     */
    private LinearLayoutManager layoutManager;
    private BloodPressureAdapter adapter;
    private BaseApplication app;

    /**
     * Counts the non-empty pages received so far; the next scroll-triggered request asks for page
     * pageIndex + 1, so with one page loaded it asks for page 2.
     */
    private int pageIndex;
    private final int pageSize = 20;

    /**
     * Keeps a scroll from sending a second page request while one is pending; it is set in the
     * scroll listener and cleared on both the success and the error path of request 222.
     */
    private boolean loading;

    /**
     * Shared with the adapter, which shows record i at adapter position i + 1 because position 0
     * is the header. The list is changed in place and then the matching notify call is made.
     */
    private List<BloodPressureInfo> records = new ArrayList<>();

    private BandManager bandManager;

    //测量结果已显示，需重置测量视图
    private boolean pendingRefresh;
    //是否正在测量
    private boolean measuring;
    //开始进行测量的Dialog
    private Dialog measureDialog;

    /**
     * Wraps FragmentHandler and is sent as replyTo in the registration message, so the band
     * service's replies reach handleMessage.
     */
    private Messenger messenger;
    /**
     * Set after the -1 registration message has been sent, so registration happens once per
     * fragment instance; onHide only sends 26 once this is true.
     */
    private boolean registered;
    /**
     * Header views cached by startMeasuring and reused by the handler and refreshTitle, so those
     * two do not have to look them up again.
     */
    private View measureView;

    private ImageView insideImage;
    private ImageView outsideImage;
    private TextView startText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public String getTitle() {
        return getString(R.string.blood_pressure);
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);
        bandManager = BandManager.getInstance();
        messenger = new Messenger(new FragmentHandler(this));
        app = (BaseApplication) activity.getApplication();
        RecyclerView recyclerView = findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        adapter = new BloodPressureAdapter(activity, records);
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否在测量
                if(measuring){
                    return;
                }
                measuring = true;
                if (bandManager.isBandConnected()) {
                    int bandStatus = bandManager.getDeviceType();
                    // A device type of 2 asks for confirmation in a dialog before measuring; any
                    // other type starts measuring at once.
                    if (bandStatus == 2) {
                        showMeasureDialog();
                    } else {
                        startMeasuring();
                    }
                }else{
                    showToast(getString(R.string.band_not_connect));
                    measuring = false;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ScrollListener());
        // First page request: user id, page 1 and the page size of 20.
        List<Object> list = new ArrayList<>(3);
        list.add(app.getCurrentUserId());
        list.add(1);
        list.add(pageSize);
        requestDefault(222, list);
    }

    /**
     * Holds the fragment only weakly, so queued messages do not keep a destroyed fragment alive;
     * messages that arrive after it has been collected are dropped. It is built in initViews and
     * uses that thread's Looper.
     */
    private static class FragmentHandler extends Handler {

        private WeakReference<BloodPressureFragment> fragmentRef;

        private FragmentHandler(BloodPressureFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final BloodPressureFragment fragment = fragmentRef.get();
            if(fragment == null){
                return;
            }
            // Message 25 carries a result. arg1 is stored as the diastolic value (dbp) and arg2 as
            // the systolic value (sbp).
            if(msg.what == 25){
                //复制消息，原消息处理完后会被回收，后台线程中不能再使用
                final Message message = Message.obtain(msg);
                // Stores the readings in the adapter as well, so the header shows them whenever it
                // is rebound, even after it is scrolled off and back.
                fragment.adapter.setReadings(message.arg1, message.arg2);
                // When the header is visible its views are updated directly; otherwise
                // notifyItemChanged(0) lets the adapter rebind it from the readings just stored.
                if(fragment.layoutManager.findFirstVisibleItemPosition() == 0){
                    if(fragment.measureView == null){
                        fragment.measureView = fragment.layoutManager.findViewByPosition(0);
                    }
                    if(fragment.insideImage == null){
                        fragment.insideImage = fragment.measureView.findViewById(R.id.img_inside);
                    }
                    if(fragment.outsideImage == null){
                        fragment.outsideImage = fragment.measureView.findViewById(R.id.img_outside);
                    }
                    fragment.insideImage.clearAnimation();
                    fragment.outsideImage.clearAnimation();
                    fragment.measureView.findViewById(R.id.tv_start_measure).setVisibility(View.INVISIBLE);
                    // startText is set in startMeasuring, so this path expects a measurement
                    // started from this fragment.
                    fragment.startText.setText(fragment.getString(R.string.start_measure));
                    fragment.measureView.findViewById(R.id.ly_measure_result).setVisibility(View.VISIBLE);
                    TextView diastolic = fragment.measureView.findViewById(R.id.tv_diastolic_pressure);
                    TextView systolic = fragment.measureView.findViewById(R.id.tv_systolic_pressure);
                    diastolic.setText(String.valueOf(message.arg1));
                    systolic.setText(String.valueOf(message.arg2));
                }else{
                    fragment.adapter.notifyItemChanged(0);
                }
                long time = System.currentTimeMillis();
                final String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
                final String timeStr = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
                final BloodPressureInfo record;
                // If the newest record is from today it is overwritten, so repeated measurements
                // on one day keep a single row. Otherwise a new record goes in at index 0, which
                // is adapter position 1.
                if (fragment.records.size() > 0 && fragment.records.get(0).getRecordDate().equals(date)) {
                    record = fragment.records.get(0);
                    record.setDbp(message.arg1);
                    record.setSbp(message.arg2);
                    record.setRecordDate(date);
                    record.setTime(timeStr);
                    fragment.adapter.notifyItemChanged(1);
                }else{
                    record = new BloodPressureInfo();
                    record.setDbp(message.arg1);
                    record.setSbp(message.arg2);
                    record.setRecordDate(date);
                    record.setTime(timeStr);
                    fragment.records.add(0, record);
                    fragment.adapter.notifyItemInserted(1);
                    // The rows below the insertion point move down by one, so they are rebound to
                    // refresh their positions.
                    fragment.adapter.notifyItemRangeChanged(1, fragment.records.size());
                }
                record.setUserId(fragment.app.getCurrentUserId());
                // Database and network work run off the UI thread; the thread captures the record,
                // the copied message and the date and time strings.
                new Thread() {
                    @Override
                    public void run() {
                        SQLiteManager sqLiteManager = new SQLiteManager(fragment.activity);
                        sqLiteManager.openDatabase();
                        // The record is saved locally before upload, and a 221 response later
                        // deletes it, so the table keeps records until the server has acknowledged
                        // them.
                        sqLiteManager.saveBloodRecord(record);
                        sqLiteManager.close();
                        //提交数据到后台
                        if (NetworkUtil.isNetworkAvailable(fragment.activity)) {
                            List<Object> requestList = new ArrayList<>(5);
                            requestList.add(fragment.app.getCurrentUserId());
                            // The server request orders its fields as user id, systolic (arg2),
                            // diastolic (arg1), date, time, which is the reverse of the arg order.
                            requestList.add(message.arg2);
                            requestList.add(message.arg1);
                            requestList.add(date);
                            requestList.add(timeStr);
                            fragment.requestDefault(221, requestList);
                        }
                    }
                }.start();
                // pendingRefresh lets the next refreshTitle call reset the header to its start
                // state, and clearing measuring lets the next tap start again.
                fragment.pendingRefresh = true;
                fragment.measuring = false;
            }
        }

    }

    /**
     * Only clears loading here. Records for code 222 are appended in onMessageReceived.
     */
    @Override
    public void onErrorMessage(Message msg) {
        switch (msg.what) {
            case 222:
                loading = false;
                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 221:
                final BaseResponse response = (BaseResponse) msg.obj;
                new Thread() {
                    @Override
                    public void run() {
                        SQLiteManager sqLiteManager = new SQLiteManager(activity);
                        sqLiteManager.openDatabase();
                        sqLiteManager.deleteBloodRecord((BloodPressureInfo) response.getMsg());
                        sqLiteManager.close();
                    }
                }.start();
                break;
            case 222:
                BaseResponse baseResponse = (BaseResponse) msg.obj;
                // A null or empty page leaves pageIndex unchanged, so the next scroll to the end
                // asks for the same page again.
                if (baseResponse.getMsg() != null && ((List) baseResponse.getMsg()).size() > 0) {
                    records.addAll((Collection) baseResponse.getMsg());
                    adapter.notifyDataSetChanged();
                    pageIndex++;
                }
                loading = false;
                break;
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Remembers the direction of the last scroll that moved; a dy of 0 keeps the previous
         * value.
         */
        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Despite its name this holds the last visible position. With a header plus 20
                // records, getItemCount is 21, so the threshold is 21 - 1 - 9 = 11 and a load
                // starts once position 11 or later is visible after a downward scroll.
                int firstVisible = layoutManager.findLastVisibleItemPosition();
                int lastVisible = layoutManager.getItemCount();
                if (scrollingDown && firstVisible >= lastVisible - 1 - 9) {
                    if (!loading) {
                        loading = true;
                        List<Object> list = new ArrayList<>(2);
                        list.add(app.getCurrentUserId());
                        list.add(String.valueOf(pageIndex + 1));
                        list.add(pageSize);
                        requestDefault(222, list);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                scrollingDown = true;
            } else if (dy < 0) {
                scrollingDown = false;
            }
        }


    }

    /**
     * 测量结束后重置测量视图
     */
    @Override
    public void refreshTitle() {
        // The header is only reset once a result has been shown and no new measurement is running.
        if (pendingRefresh && !measuring) {
            pendingRefresh = false;
            measuring = false;
            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                if (measureView == null) {
                    measureView = layoutManager.findViewByPosition(0);
                }
                measureView.findViewById(R.id.tv_start_measure).setVisibility(View.VISIBLE);
                measureView.findViewById(R.id.ly_measure_result).setVisibility(View.INVISIBLE);
            } else {
                // When the header is off screen, its readings are zeroed and it is rebound, so it
                // comes back in its start state.
                adapter.setReadings(0, 0);
                adapter.notifyItemChanged(0);
            }
        }
    }

    /**
     * 开始测量时显示Dialog
     */
    private void showMeasureDialog() {
        //创建Dialog视图
        View view = getLayoutInflater().inflate(R.layout.dialog_notify, new LinearLayout(activity));
        TextView text = view.findViewById(R.id.tv_text);
        TextView confirm = view.findViewById(R.id.tv_confirm);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        RelativeLayout clickConfirm = view.findViewById(R.id.ly_confirm);
        RelativeLayout clickCancel = view.findViewById(R.id.ly_cancel);
        text.setText(getString(R.string.need_open_measure));
        confirm.setText(getString(R.string.start_measure));
        cancel.setText(getString(R.string.cancel_measure));
        clickConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before measuring begins, so the animation runs on the
                // list header and not behind the dialog.
                measureDialog.dismiss();
                startMeasuring();
            }
        });
        clickCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                measureDialog.dismiss();
                // Cancelling clears the flag set by the tap; without this, every later tap would
                // be ignored.
                measuring = false;
            }
        });
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        measureDialog = new Dialog(activity, R.style.DialogStyle);
        measureDialog.setContentView(view);
        if (measureDialog.getWindow() != null) {
            measureDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = measureDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // The dialog takes 80 percent of the screen width; for example, 1080 px gives 864 px.
        params.width = metrics.widthPixels * 8 / 10;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Applies the changed gravity and size to the dialog's window before it is shown.
        measureDialog.onWindowAttributesChanged(params);
        measureDialog.show();
    }

    /**
     * 开始测量血压
     */
    private void startMeasuring(){
        // The inner image turns clockwise and the outer one counter-clockwise, each taking one
        // second per turn with a linear interpolator, so the speed stays constant.
        Animation animation1 = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation1.setDuration(1000);
        // A repeat count of -1 is Animation.INFINITE, so the spin continues until the handler
        // calls clearAnimation on a result.
        animation1.setRepeatCount(-1);
        animation1.setInterpolator(new LinearInterpolator());
        Animation animation2 = new RotateAnimation(0, -360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation2.setDuration(1000);
        animation2.setRepeatCount(-1);
        animation2.setInterpolator(new LinearInterpolator());
        // The header views are looked up fresh on each start, so the cache points to the header as
        // it is currently laid out.
        measureView = layoutManager.findViewByPosition(0);
        insideImage = measureView.findViewById(R.id.img_inside);
        outsideImage = measureView.findViewById(R.id.img_outside);
        startText = measureView.findViewById(R.id.tv_start_measure);
        insideImage.startAnimation(animation1);
        outsideImage.startAnimation(animation2);
        startText.setText(getString(R.string.measuring));
        try {
            if (!registered) {
                //注册接收测量结果的Messenger
                Message msg = Message.obtain();
                msg.what = -1;
                msg.replyTo = messenger;
                bandManager.getBandMessenger().send(msg);
                registered = true;
            }
            // Message 25 is sent on every start, while registration happens only on the first one.
            Message msg = Message.obtain();
            msg.what = 25;
            bandManager.getBandMessenger().send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            // On failure the flag is cleared so the user can tap again.
            measuring = false;
        }
    }

    @Override
    public void onHide() {
        // Message 26 is sent on hide only when no measurement is running and registration has been
        // done; a running measurement is left alone.
        if (!measuring && registered && bandManager.getBandMessenger() != null) {
            try {
                Message msg = Message.obtain();
                msg.what = 26;
                bandManager.getBandMessenger().send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The 26 message goes first, then -2 with the same Messenger that was registered.
        if(bandManager.getBandMessenger() != null){
            try {
                Message msg = Message.obtain();
                msg.what = 26;
                bandManager.getBandMessenger().send(msg);
                //注销Messenger
                msg = Message.obtain();
                msg.what = -2;
                msg.replyTo = messenger;
                bandManager.getBandMessenger().send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
