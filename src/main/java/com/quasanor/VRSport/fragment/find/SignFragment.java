/*
 * Shows the user's monthly sign-in calendar, lets them sign in with an optional message, and can
 * open two share screens. refreshTitle resets the screen to today and asks for the current month's
 * list. The 122 result fills checkedDays and the calendar's markers, then showDay paints the card
 * for the selected day. The unsigned icon opens a dialog whose two buttons both send request 121
 * and differ only in shareOnSign, which the next 122 result reads to decide whether to open
 * SignSharedFragment. The year, month and day fields hold the selected date and are shared by all
 * of these steps.
 */
package com.quasanor.VRSport.fragment.find;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.SignDetialInfo;
import com.quasanor.VRSport.httpbean.SignInfo;
import com.quasanor.VRSport.util.DateUtil2;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in calendar screen. Request 121 signs in and request 122 loads one month's sign list. Both
 * are sent with requestDefault, and their results come back to onMessageReceived keyed by msg.what.
 * Every 121 result is followed by a 122 reload of the current month.
 */
public class SignFragment extends BaseFragment implements View.OnClickListener, CalendarView.OnDateSelectedListener {

    private ImageView unsignedImage, signedImage, signStateImage;
    private TextView totalSignView,currentDateView, signDateView, signTimeView, yearMonthView, constantView, signContentView;
    private LinearLayout leftButton, rightButton, timeLayout;
    private CalendarView calendarView;
    private RelativeLayout cardLayout;
    /**
     * Rebuilt on every 122 result with one marker per signed day, then handed to
     * calendarView.setSchemeDate.
     */
    private ArrayList<Calendar> schemeDates;
    private Dialog signDialog;
    /**
     * year, month and day are the selected calendar date, set by refreshTitle, onDateSelected and
     * the 121 handler. total is the last total from a 122 result; it starts at 0 and is passed on
     * as accumulate_sign.
     */
    private int year, month,day,total;
    /**
     * Set by whichever dialog button was pressed. While it is true, a 122 result carrying a
     * SignInfo opens the share screen. refreshTitle resets it to false.
     */
    private boolean shareOnSign;
    private SharedPreferences preferences;
    /**
     * The sign record of the day shown on the card, or null when that day has none. The card's
     * click handler opens the record share screen only when this is non-null.
     */
    private SignDetialInfo selectedInfo;
    /**
     * Records of the month last loaded. loadSignList clears it before each request, so old days
     * don't match while a new month is pending.
     */
    private ArrayList<SignDetialInfo> checkedDays = new ArrayList<SignDetialInfo>();

    /**
     * Builds a bare date with only year, month and day set, used as a calendar marker.
     */
    private Calendar getSchemeCalendar(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    /**
     * 显示某一天的签名情况
     */
    private void showDay(int selectDay) {
        // Matches by day-of-month only, so selectDay is compared against whatever month
        // checkedDays currently holds. The scan returns at the first record with that day.
        if (checkedDays != null) {
            int length = checkedDays.size();
            for (int i = 0; i < length; i++) {
                SignDetialInfo signDetial = checkedDays.get(i);
                if (selectDay == signDetial.getDay()) {
                    // 选中签到的一天
                    selectedInfo = signDetial;
                    // Signed-day look: hide the state icon, show the time row and use the signed
                    // card background.
                    signStateImage.setVisibility(View.GONE);
                    timeLayout.setVisibility(View.VISIBLE);
                    cardLayout.setBackgroundResource(R.drawable.kuang_sign1);
                    signContentView.setText(signDetial.getMessage());
                    // Both the date and the time come from the record's creation timestamp, not
                    // from its day field.
                    signDateView.setText(DateUtil2.formatMonthDay(signDetial
                            .getCreateDate().getTimeMillis()));
                    signTimeView.setText(DateUtil2.formatHourMinute(signDetial.getCreateDate()
                            .getTimeMillis()));
                    return;
                }
            }
            // 未选中签到的一天
            selectedInfo = null;
            // Reached only when no record matched. selectedInfo was just cleared, so tapping the
            // card does nothing, and the card shows the "not signed" icon, the default text and a
            // blank date and time.
            timeLayout.setVisibility(View.GONE);
            signStateImage.setVisibility(View.VISIBLE);
            signStateImage.setImageResource(R.drawable.wdk_icon);
            cardLayout.setBackgroundResource(R.drawable.kuang_sign2);
            signContentView.setText(activity.getString(R.string.sign_context_defult));
            signDateView.setText("");
            signTimeView.setText("");
        }
    }

    /**
     * 加载签到信息
     */
    private void loadSignList(int year, int month) {

        checkedDays.clear();
        List<Object> list = new ArrayList<Object>();
        // Arguments are positional: user id (an empty string when none is stored), year, then
        // month.
        list.add(preferences.getString("userId", ""));
        list.add(year);
        // Months below 10 are sent as a zero-padded string, for example 3 becomes "03", while 10
        // to 12 go as Integers, so the list mixes types.
        if (month < 10) {
            list.add("0" + month);
        } else {
            list.add(month);
        }
        // The reply comes back through onMessageReceived as case 122.
        requestDefault(122, list);
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        });
        // Must be set before any request, because loadSignList and the dialog buttons read userId
        // from it.
        preferences = getDefaultPrefs();
        signStateImage = (ImageView) findView(R.id.img_sign_state);
        totalSignView = (TextView) findView(R.id.tv_total_sign);
        signContentView = (TextView) findView(R.id.tv_sgin_context);
        constantView = (TextView) findView(R.id.tv_constant);
        signedImage = (ImageView) findView(R.id.img_sign_yqd);
        unsignedImage = (ImageView) findView(R.id.img_sign_wqd);
        // Both icons share this fragment's onClick, but its switch has a case only for the
        // unsigned icon's id.
        unsignedImage.setOnClickListener(this);
        signedImage.setOnClickListener(this);
        signContentView.setOnClickListener(this);
        currentDateView = (TextView) findView(R.id.tv_cury_date);
        signDateView = (TextView) findView(R.id.tv_sign_date);
        signTimeView = (TextView) findView(R.id.tv_sign_time);
        leftButton = (LinearLayout) findView(R.id.ll_left);
        rightButton = (LinearLayout) findView(R.id.ll_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        cardLayout = (RelativeLayout) findView(R.id.rl_ydk);
        cardLayout.setOnClickListener(this);
        timeLayout = (LinearLayout) findView(R.id.ll_time);
        yearMonthView = (TextView) findView(R.id.tv_yearandmonth);
        calendarView = (CalendarView) findView(R.id.calendarView);
        // Selection changes arrive in onDateSelected, which keeps the year, month and day fields
        // in step with the calendar.
        calendarView.setOnDateSelectedListener(this);
    }

    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {
        // The header is built as year + "/" + month with no zero padding.
        yearMonthView.setText(calendar.getYear() + "/" + calendar.getMonth());
        year = calendar.getYear();
        month = calendar.getMonth();
        day = calendar.getDay();
        // Only repaints the card from the checkedDays already loaded; no request is sent here.
        showDay(day);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.sign);
    }

    @Override
    protected void onMessageReceived(Message msg) {
        // msg.what is the request code that was passed to requestDefault.
        switch (msg.what) {
            case 121:
                BaseResponse sign = (BaseResponse) msg.obj;
                // The icons switch to "signed" only on a non-null response, but the month is
                // reloaded either way.
                if (sign != null) {
                    signedImage.setVisibility(View.VISIBLE);
                    unsignedImage.setVisibility(View.GONE);
                }
                // Reloads today's month rather than the selected one. The fields are updated first
                // because the 122 handler builds its markers from them.
                year = calendarView.getCurYear();
                month = calendarView.getCurMonth();
                loadSignList(year, month);
                break;
            case 122:
                BaseResponse baseResponse = (BaseResponse) msg.obj;
                // For request 122, getMsg holds a SignInfo.
                SignInfo signInfo = (SignInfo) baseResponse.getMsg();
                if (signInfo != null) {
                    total = signInfo.getTotal();
                    totalSignView.setText(String.valueOf(signInfo.getTotal()));
                    constantView.setText(String.valueOf(signInfo.getConstant()));
                    checkedDays.clear();
                    // A fresh list, so markers from the previous month do not carry over.
                    schemeDates = new ArrayList<Calendar>();
                    ArrayList<SignDetialInfo> signDetials = signInfo
                            .getCheckedDay();
                    if (signDetials != null) {
                        for (SignDetialInfo signDetial : signDetials) {
                            checkedDays.add(signDetial);
                            // Markers take year and month from the fields, not from the record, so
                            // those fields must name the month that was requested.
                            schemeDates.add(getSchemeCalendar(year, month,
                                    signDetial.getDay()));
                        }
                    }
                    calendarView.setSchemeDate(schemeDates);
                    // Repaints the card for the selected day now that the month's records are in.
                    showDay(day);
                    // The signed/unsigned icon is recomputed only when the loaded month is today's
                    // month.
                    if (year == calendarView.getCurYear() && month == calendarView.getCurMonth()) {
                        // Each record that is not today sets "unsigned", and a match sets "signed"
                        // and stops. For example, with records for days 2 and 5 and today being 5,
                        // day 2 sets unsigned, then day 5 sets signed and breaks. An empty list
                        // leaves the icons as they were.
                        for (SignDetialInfo signDetial: checkedDays) {
                            if (calendarView.getCurDay() == signDetial.getDay()){
                                signedImage.setVisibility(View.VISIBLE);
                                unsignedImage.setVisibility(View.GONE);
                                break;
                            }else{
                                signedImage.setVisibility((View.GONE));
                                unsignedImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (shareOnSign) {
                        Bundle bundle = new Bundle();
                        // The whole SignInfo goes under "signInfo", the key SignSharedFragment
                        // reads.
                        bundle.putSerializable("signInfo", signInfo);
                        activity.startFragmentWithArgs(SignSharedFragment.class, bundle);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sign;
    }

    @Override
    public void refreshTitle() {
        super.refreshTitle();
        // Starts each showing at today's month: the share flag is cleared, the icon shows
        // "unsigned" until a 122 result says otherwise, and old markers are removed.
        shareOnSign = false;
        signedImage.setVisibility(View.GONE);
        unsignedImage.setVisibility(View.VISIBLE);
        calendarView.scrollToCurrent();
        calendarView.clearSchemeDate();
        yearMonthView.setText(calendarView.getCurYear() + "/"
                + calendarView.getCurMonth());
        // Set before loadSignList because the 122 handler builds its markers from these fields.
        this.year = calendarView.getCurYear();
        this.month = calendarView.getCurMonth();
        this.day = calendarView.getCurDay();
        currentDateView.setText(DateUtil2.currentDate());
        loadSignList(calendarView.getCurYear(), calendarView.getCurMonth());
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    /**
     * 签到框
     */
    public void showSignDialog() {
        // Inflates a new view each call, and signDialog is replaced with a new Dialog each time.
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_sign,
                new LinearLayout(activity));
        ImageView shareView = (ImageView) dialogView
                .findViewById(R.id.img_sign_shared);
        ImageView signView = (ImageView) dialogView.findViewById(R.id.img_qd_sign);
        // This local shadows the field of the same name; within this method it is the dialog's
        // EditText.
        final EditText signContentView = (EditText) dialogView
                .findViewById(R.id.ed_sign_context);
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signDialog.dismiss();
                shareOnSign = false;
                List<Object> list = new ArrayList<Object>();
                list.add(preferences.getString("userId", ""));
                // Blank input falls back to the default sign text from resources.
                list.add(TextUtils.isEmpty(signContentView.getText().toString()) ? activity.getString(R.string.sign_context) : signContentView.getText().toString());
                requestDefault(121, list);
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signDialog.dismiss();
                // Sends the same request as the sign button; the only difference is that
                // shareOnSign becomes true, so the reload that follows opens the share screen.
                shareOnSign = true;
                List<Object> list = new ArrayList<Object>();
                list.add(preferences.getString("userId", ""));
                list.add(TextUtils.isEmpty(signContentView.getText().toString()) ? activity.getString(R.string.sign_context) : signContentView.getText().toString());
                requestDefault(121, list);
            }
        });
        signContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the placeholder when the input is tapped.
                signContentView.setHint("");
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        signDialog = new Dialog(activity, R.style.DialogStyle);
        signDialog.setContentView(dialogView);
        if (signDialog.getWindow() != null) {
            signDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = signDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // Integer percentages of the screen: on a 1080 x 1920 display, 1080 * 85 / 100 = 918 wide
        // and 1920 * 43 / 100 = 825 high.
        params.width = dm.widthPixels * 85 / 100;
        params.height = dm.heightPixels * 43 / 100;
        // Pushes the changed gravity and size to the dialog window.
        signDialog.onWindowAttributesChanged(params);
        // Touching outside does not close the dialog, so it closes only through the two buttons or
        // other cancel paths.
        signDialog.setCanceledOnTouchOutside(false);
        signDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the unsigned icon opens the sign dialog.
            case R.id.img_sign_wqd:
                showSignDialog();
                break;
            case R.id.ll_left:
                // After scrolling, the request uses the year and month fields, which
                // onDateSelected updates when the calendar reports a selection.
                calendarView.scrollToPre();
                loadSignList(year, month);
                break;
            case R.id.ll_right:
                calendarView.scrollToNext();
                loadSignList(year, month);
                break;
            // The card and its text share one action, which needs a selected record.
            case R.id.rl_ydk:
            case R.id.tv_sgin_context:
                if (selectedInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("signDetialInfo", selectedInfo);
                    // total comes from the last 122 result and is 0 if none has arrived yet.
                    bundle.putInt("accumulate_sign",total);
                    activity.startFragmentWithArgs(SignRecordSharedFragment.class, bundle);
                }
                break;
            default:
                break;
        }
    }
}
