/*
 * Shows one month of morning-pulse readings as a line chart, plus a gauge whose marker position
 * and image depend on a single pulse value. Arrows step the selected month back and forth, and
 * each step clears the chart and requests the data for that month with request 216. The first
 * request is sent with an empty month string. The response is split into runs of consecutive days,
 * and each run with at least two points becomes its own curve, so gaps in the data are not
 * bridged. The gauge shows the value passed in the "morningPulse" argument, and it is replaced by
 * the newest record when that record is dated today.
 */
package com.quasanor.VRSport.fragment.health;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.health.MorningPulseInfo;
import com.quasanor.VRSport.util.DateUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.solrolin.framework.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 晨脉详情
 */
public class MorningPulseFragment extends BaseFragment implements View.OnClickListener {

    private ImageView arrowLeft;
    private ImageView arrowRight;
    private TextView yearText;
    private TextView monthText;
    private LineChart lineChart;

    private TextView pulseText;
    private ImageView cursorImage;

    /**
     * Today's year and month are captured once in initViews; the right arrow hides when the
     * selection reaches them.
     */
    private int todayYear;
    private int todayMonth;
    /**
     * The selected month is 1-based and drives the labels, the request's month string and the
     * chart's x-axis maximum.
     */
    private int selectedYear;
    private int selectedMonth;

    private BaseApplication app;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_health_morning_pulse;
    }

    @Override
    protected int getBackgroundColor() {
        // An opaque ARGB value: alpha 0xff followed by a light grey.
        return 0xffebebeb;
    }

    @Override
    public String getTitle() {
        return getString(R.string.morning_pulse);
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);
        arrowLeft = findView(R.id.img_arrow_left);
        arrowRight = findView(R.id.img_arrow_right);
        yearText = findView(R.id.tv_year);
        monthText = findView(R.id.tv_month);
        pulseText = findView(R.id.tv_morning_pulse);
        cursorImage = findView(R.id.img_cursor);
        arrowLeft.setOnClickListener(this);
        arrowRight.setOnClickListener(this);
        Calendar calendar = Calendar.getInstance();
        todayYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the 1 to 12 range used everywhere
        // else.
        todayMonth = calendar.get(Calendar.MONTH) + 1;
        selectedYear = todayYear;
        selectedMonth = todayMonth;
        yearText.setText(String.valueOf(todayYear));
        monthText.setText(String.valueOf(todayMonth));
        // Hides the left arrow when both the year is at most 2017 and the month is at most 8.
        if (selectedYear <= 2017 && selectedMonth <= 8) {
            arrowLeft.setVisibility(View.GONE);
        }
        lineChart = findView(R.id.lineChart);
        XAxis xAxis = lineChart.getXAxis();
        // The x values are day-of-month numbers, so the axis starts at day 1.
        xAxis.setAxisMinimum(1);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.rgb(241, 146, 33));
        xAxis.setAxisLineColor(Color.rgb(241, 146, 33));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Only whole-number positions get a label; 3.0 shows as "3" and 3.5 shows as an
                // empty string, so zooming does not produce fractional days.
                int intValue = (int) value;
                if (intValue == value) {
                    return String.valueOf(intValue);
                }
                return "";
            }
        });
        YAxis axisLeft = lineChart.getAxisLeft();
        axisLeft.setLabelCount(3);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setTextColor(Color.rgb(241, 146, 33));
        axisLeft.setGridColor(Color.rgb(241, 146, 33));
        lineChart.setNoDataText(getString(R.string.no_morning_pulse_data));
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getLegend().setEnabled(false);
        // An empty description stops the chart from drawing its default description label.
        Description description = new Description();
        description.setText("");
        lineChart.setDescription(description);
        app = (BaseApplication) activity.getApplication();
        List<Object> list = new ArrayList<>(2);
        list.add(app.getCurrentUserId());
        list.add("");
        requestDefault(216, list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_arrow_left:
                // Stepping back from month 1 wraps to month 12 of the previous year.
                selectedMonth--;
                if (selectedMonth < 1) {
                    selectedYear--;
                    selectedMonth = 12;
                }
                // Same hiding condition as in initViews, checked after stepping back.
                if (selectedYear <= 2017 && selectedMonth <= 8) {
                    arrowLeft.setVisibility(View.GONE);
                }
                arrowRight.setVisibility(View.VISIBLE);
                break;
            case R.id.img_arrow_right:
                selectedMonth++;
                if (selectedMonth > 12) {
                    selectedYear++;
                    selectedMonth = 1;
                }
                // Arriving back at the current month hides the right arrow, so no month after
                // today can be selected.
                if (selectedYear == todayYear && selectedMonth == todayMonth) {
                    arrowRight.setVisibility(View.GONE);
                }
                arrowLeft.setVisibility(View.VISIBLE);
                break;
        }
        yearText.setText(String.valueOf(selectedYear));
        monthText.setText(String.valueOf(selectedMonth));
        // The old month's curves are removed first; if the new response is empty, the chart shows
        // its no-data text.
        lineChart.clear();
        List<Object> list = new ArrayList<>(2);
        list.add(app.getCurrentUserId());
        // Zero-pads the month, so month 3 gives a "-03" suffix and month 11 gives "-11".
        String month = selectedYear + (selectedMonth < 10 ? "-0" : "-") + String.valueOf(selectedMonth);
        list.add(month);
        requestDefault(216, list);
    }

    @Override
    public void onMessageReceived(Message msg) {
        BaseResponse response;
        switch (msg.what) {
            case 216:
                response = (BaseResponse) msg.obj;
                // A null or empty list draws nothing, and the gauge keeps its current value.
                if (response.getMsg() != null && ((List) response.getMsg()).size() > 0) {
                    List<MorningPulseInfo> records = (List<MorningPulseInfo>) response.getMsg();
                    // The last record is treated as the newest, and it updates the gauge only when
                    // its date equals today's date.
                    MorningPulseInfo lastPulse = records.get(records.size() - 1);
                    String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis()));
                    if (lastPulse.getRecordDate().equals(today)) {
                        showPulse(lastPulse.getVeinRate());
                    }
                    List<Entry> entryList = new ArrayList<>();
                    List<ILineDataSet> dataSet = new ArrayList<>();
                    // Splits the records into runs of consecutive days. For example, days 1, 2, 3,
                    // 5, 7, 8 give the curves [1, 2, 3] and [7, 8]; day 5 stands alone and is
                    // dropped.
                    for (int i = 0; i < records.size(); i++) {
                        MorningPulseInfo pulseInfo = records.get(i);
                        if (i == 0) {
                            Entry entry = new Entry(pulseInfo.getDayInt(), pulseInfo.getVeinRate());
                            entryList.add(entry);
                        } else {
                            MorningPulseInfo lastInfo = records.get(i - 1);
                            if (pulseInfo.getDayInt() == lastInfo.getDayInt() + 1) {
                                Entry entry = new Entry(pulseInfo.getDayInt(), pulseInfo.getVeinRate());
                                entryList.add(entry);
                            } else {
                                //日期不连续时结束当前曲线，少于两个点的不绘制
                                if (entryList.size() > 1) {
                                    LineDataSet lineDataSet = new LineDataSet(entryList, "");
                                    lineDataSet.setDrawValues(false);
                                    lineDataSet.setDrawCircleHole(false);
                                    lineDataSet.setCubicIntensity(0.2f);
                                    lineDataSet.setCircleRadius(2f);
                                    lineDataSet.setCircleColor(Color.rgb(241, 146, 33));
                                    lineDataSet.setColor(Color.rgb(241, 146, 33));
                                    lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                                    dataSet.add(lineDataSet);
                                } else {
                                    entryList.clear();
                                }
                                entryList = new ArrayList<>();
                                Entry entry = new Entry(pulseInfo.getDayInt(), pulseInfo.getVeinRate());
                                entryList.add(entry);
                            }
                        }
                    }
                    // The loop only closes a run when it hits a gap, so the final run is added
                    // here.
                    if (entryList.size() > 1) {
                        LineDataSet lineDataSet = new LineDataSet(entryList, "");
                        lineDataSet.setDrawValues(false);
                        lineDataSet.setDrawCircleHole(false);
                        lineDataSet.setCubicIntensity(0.2f);
                        lineDataSet.setCircleRadius(2f);
                        lineDataSet.setCircleColor(Color.rgb(241, 146, 33));
                        lineDataSet.setColor(Color.rgb(241, 146, 33));
                        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                        dataSet.add(lineDataSet);
                    }
                    if (dataSet.size() > 0) {
                        XAxis axis = lineChart.getXAxis();
                        // The axis runs from day 1 to the number of days in the selected month as
                        // reported by DateUtil.
                        axis.setAxisMaximum(DateUtil.getDaysOfMonth(selectedYear, selectedMonth));
                        LineData lineData = new LineData(dataSet);
                        lineChart.setData(lineData);
                        Matrix matrix = new Matrix();
                        // Scales the x axis by five, so about a fifth of the month is visible at
                        // once and the rest can be reached by dragging.
                        matrix.postScale(5f, 1f);
                        lineChart.getViewPortHandler().refresh(matrix, lineChart, false);
                        lineChart.invalidate();
                    }
                }
                break;
        }
    }

    @Override
    public void refreshTitle() {
        // Uses the value passed in the arguments; a missing value defaults to 0, which shows as
        // "--".
        int morningPulse = getArgs().getInt("morningPulse", 0);
        showPulse(morningPulse);
    }

    private void showPulse(int pulseValue) {
        if (pulseValue == 0) {
            pulseText.setText("--");
            cursorImage.setVisibility(View.INVISIBLE);
        } else {
            pulseText.setText(String.valueOf(pulseValue));
            cursorImage.setVisibility(View.VISIBLE);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Splits the width left after 80 dp into four steps. For example, at 1080 px wide and
            // density 3, (1080 - 240) / 4 = 210, so a pulse of 65 puts the marker 630 px from the
            // left.
            int gap = (metrics.widthPixels - dpToPx(80)) / 4;
            // Higher pulses sit further left: 80 and above is one step, 70 to 79 two, 60 to 69
            // three and below 60 four, each with its own marker image.
            if (pulseValue >= 80) {
                setLeftMargin(cursorImage, gap);
                cursorImage.setImageResource(R.drawable.bad_point);
            } else if (pulseValue >= 70 && pulseValue < 80) {
                setLeftMargin(cursorImage, gap * 2);
                cursorImage.setImageResource(R.drawable.commonly_point);
            } else if (pulseValue >= 60 && pulseValue < 70) {
                setLeftMargin(cursorImage, gap * 3);
                cursorImage.setImageResource(R.drawable.fine_point);
            } else if (pulseValue < 60) {
                setLeftMargin(cursorImage, gap * 4);
                cursorImage.setImageResource(R.drawable.ample_point);
            }
        }
    }

    private int dpToPx(final int dp) {
        // Rounds half away from zero; for example, 80 dp at density 2.625 is 210.0, plus 0.5,
        // which truncates to 210.
        return (int) (dp * getResources().getDisplayMetrics().density + (dp >= 0 ? 0.5f : -0.5f));
    }

    public static void setLeftMargin(View v, int l) {
        // Rebuilds the view's layout params with the left margin set to l and the top and bottom
        // margins kept, then sets them as LinearLayout params.
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(v.getLayoutParams());
        marginLayoutParams.setMargins(l, marginLayoutParams.topMargin, marginLayoutParams.width + l, marginLayoutParams.bottomMargin);
        v.setLayoutParams(new LinearLayout.LayoutParams(marginLayoutParams));
    }
}
