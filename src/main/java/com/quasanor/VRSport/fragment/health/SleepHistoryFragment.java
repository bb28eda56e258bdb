/*
 * Shows one month of sleep records as a list and as a line chart of nightly sleep hours, with the
 * month's average sleep time above them. Loading runs in two steps. First, initViews or a month
 * change sends request 212 for heart-rate history. Its reply in onMessageReceived fills
 * heartRateMap and then sends request 214 for the selected month's sleep records, and that reply
 * fills sleepInfoList, the chart and the average. The arrow clicks in onClick move
 * selectedYear/selectedMonth, clear the shared list, map and chart, and start the two requests
 * again. Tapping a list row opens SleepFragment with that day's data.
 */
package com.quasanor.VRSport.fragment.health;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.health.SleepHistoryAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.bean.SleepInfo;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.health.HeartRateInfo;
import com.quasanor.VRSport.httpbean.health.HttpSleepInfo;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SleepHistoryFragment extends BaseFragment implements View.OnClickListener {

    private ImageView arrowLeft;
    private ImageView arrowRight;
    private TextView yearText;
    private TextView monthText;
    private TextView sleepHourText;
    private TextView sleepMinuteText;
    private LineChart lineChart;
    /**
     * Passed to SleepHistoryAdapter and indexed by row position in the click listener, so it is
     * cleared and refilled in place and never reassigned.
     */
    private List<HttpSleepInfo> sleepInfoList = new ArrayList<>();
    /**
     * Heart-rate records keyed by their record date string, so an opened row finds its entry by
     * date; a date with no entry yields null.
     */
    private Map<String, HeartRateInfo> heartRateMap = new HashMap<>();
    private SleepHistoryAdapter adapter;
    private BaseApplication application;

    /**
     * Month of the day the view was built, 1 to 12; when the selection reaches it, the right arrow
     * is hidden.
     */
    private int currentYear;
    private int currentMonth;
    /**
     * Month being shown; onClick moves it, and the requests sent after a month change carry it as
     * yyyy-MM.
     */
    private int selectedYear;
    private int selectedMonth;

    /**
     * A row counts as today only when its record date string is exactly equal to this yyyy-MM-dd
     * text.
     */
    private String todayDate;

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);

        arrowLeft = (ImageView) findView(R.id.img_arrow_left);
        arrowRight = (ImageView) findView(R.id.img_arrow_right);
        yearText = (TextView) findView(R.id.tv_year);
        monthText = (TextView) findView(R.id.tv_month);
        sleepHourText = (TextView) findView(R.id.tv_sleep_hour);
        sleepMinuteText = (TextView) findView(R.id.tv_sleep_minute);

        arrowLeft.setOnClickListener(this);
        arrowRight.setOnClickListener(this);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date currDate = new Date(System.currentTimeMillis());
        todayDate = simpleDateFormat.format(currDate);

        Calendar cal = Calendar.getInstance();
        currentYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives the 1 to 12 range used by the month text
        // and the request parameter.
        currentMonth = cal.get(Calendar.MONTH) + 1;
        selectedYear = currentYear;
        selectedMonth = currentMonth;
        yearText.setText(String.valueOf(currentYear));
        monthText.setText(String.valueOf(currentMonth));
        // Uses the same bound as the left-arrow branch of onClick, so a starting month already at
        // that bound shows no left arrow.
        if (selectedYear <= 2017 && selectedMonth <= 8) {
            arrowLeft.setVisibility(View.GONE);
        }

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SleepHistoryAdapter(sleepInfoList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Builds the arguments SleepFragment reads: the row's vein rate as morningPulse,
                // its date, whether it is today, a SleepInfo built from the row and the heart-rate
                // entry for the same date.
                Bundle bundle = new Bundle();
                bundle.putInt("morningPulse", sleepInfoList.get(position).getVeinRate());
                bundle.putString("recordDate", sleepInfoList.get(position).getRecordDate());
                bundle.putBoolean("isToday", sleepInfoList.get(position).getRecordDate().equals(todayDate));
                bundle.putParcelable("sleepInfo", new SleepInfo(sleepInfoList.get(position)));
                if (heartRateMap != null) {
                    bundle.putParcelable("HeartRateInfo", (Parcelable) heartRateMap.get(sleepInfoList.get(position).getRecordDate()));
                }
                activity.startFragmentWithArgs(SleepFragment.class, bundle);
            }
        });
        recyclerView.setAdapter(adapter);

        lineChart = (LineChart) findView(R.id.lineChart);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setLabelCount(3);
        // The chart starts at day 1; the right end is set per month when the sleep records arrive.
        xAxis.setAxisMinimum(1);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.rgb(195, 174, 239));
        xAxis.setAxisLineColor(Color.rgb(230, 230, 230));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Labels only whole-number positions, since the axis can place labels between days; 15.0
        // becomes "15" and 15.5 becomes an empty label.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int intValue = (int) value;
                if (intValue == value) {
                    return String.valueOf(intValue);
                }
                return "";
            }
        });

        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setLabelCount(3);
        yAxis.setDrawAxisLine(false);
        yAxis.setTextColor(Color.rgb(195, 174, 239));
        yAxis.setGridColor(Color.rgb(230, 230, 230));
        // Shows whole hour values as a clock time padded to two digits, so 7 becomes "07:00" and
        // 12 becomes "12:00"; fractional values get no label.
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int intValue = (int) value;
                if (intValue == value) {
                    return (intValue < 10 ? "0" + intValue : intValue) + ":00";
                }
                return "";
            }
        });

        lineChart.setNoDataText(getString(R.string.no_sleep_history_data));
        lineChart.setViewPortOffsetTop(0);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getLegend().setEnabled(false);

        Description description = new Description();
        description.setText("");
        lineChart.setDescription(description);

        // Kept so later requests can add the current user id.
        application = (BaseApplication) activity.getApplication();
        List<Object> params = new ArrayList<>(2);
        params.add(application.getCurrentUserId());
        // The first request leaves the second parameter empty, while requests sent from onClick
        // carry the selected month.
        params.add("");
        // 212: heart rate history, followed by the month's sleep records (214)
        requestDefault(212, params);
    }

    @Override
    public String getTitle() {
        return getString(R.string.sleep_history);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_health_sleep_history;
    }

    @Override
    public void refreshTitle() {
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfff0f0f0;
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 212:
                // Stores each heart-rate record under its record date; a null reply or null list
                // adds nothing.
                BaseResponse<List<HeartRateInfo>> btype1 = (BaseResponse<List<HeartRateInfo>>) msg.obj;
                if (btype1 != null && btype1.getMsg() != null) {
                    List<HeartRateInfo> heartRateList = btype1.getMsg();
                    for (HeartRateInfo info : heartRateList) {
                        heartRateMap.put(info.getRecordDate(), info);
                    }
                }

                // Runs even when no heart-rate data came back, so the sleep request always
                // follows. The month is zero-padded: month 3 gives "-03" and month 11 gives "-11".
                List<Object> params = new ArrayList<>(2);
                params.add(application.getCurrentUserId());
                params.add(selectedMonth < 10 ? (selectedYear + "-0" + selectedMonth) : (selectedYear + "-" + selectedMonth));
                requestDefault(214, params);
                break;
            case 214:
                BaseResponse<List<HttpSleepInfo>> btype2 = (BaseResponse<List<HttpSleepInfo>>) msg.obj;
                if (btype2 != null && btype2.getMsg() != null) {
                    // An empty month returns before anything changes, so the summary keeps its "-"
                    // placeholders or earlier text and the adapter is not notified.
                    if (btype2.getMsg().size() == 0) {
                        return;
                    }

                    // Appends to the list; this only gives the right month because onClick clears
                    // the list before each new request.
                    sleepInfoList.addAll(btype2.getMsg());
                    List<Entry> entrys = new ArrayList<>();
                    HttpSleepInfo sleepInfo;
                    float sleepMinutes = 0;
                    List<ILineDataSet> lineDataSets = new ArrayList<>();

                    // consecutive days with sleep data form one curve segment
                    for (int i = 0; i < sleepInfoList.size(); i++) {
                        sleepInfo = sleepInfoList.get(i);
                        sleepMinutes += sleepInfo.getTotalSleepTimeMinute();
                        Entry entry;
                        // The first record opens a segment only if it has sleep minutes.
                        if (i == 0) {
                            if (sleepInfo.getTotalSleepTimeMinute() > 0) {
                                entry = new Entry(sleepInfo.getRecordDay(), sleepInfo.getTotalSleepTimeHour());
                                entrys.add(entry);
                            }
                        } else {
                            HttpSleepInfo prevSleepInfo = sleepInfoList.get(i - 1);

                            // A day extends the segment when it directly follows the previous
                            // record's day and that record had sleep. For days 1 (420 min), 2
                            // (400), 3 (0) and 5 (380), days 1 to 3 join one segment, because day
                            // 3 follows day 2 and day 2 had sleep even though day 3 has none. Day
                            // 5 then breaks the run.
                            if ((sleepInfo.getRecordDay() == (prevSleepInfo.getRecordDay() + 1))
                                    && prevSleepInfo.getTotalSleepTimeMinute() != 0) {
                                entry = new Entry(sleepInfo.getRecordDay(), sleepInfo.getTotalSleepTimeHour());
                                entrys.add(entry);
                            } else {
                                // Only segments of two or more points become a curve. A
                                // single-point segment is discarded, so an isolated day is not
                                // drawn.
                                if (entrys.size() > 1) {
                                    LineDataSet lineDataSet = new LineDataSet(entrys, "");
                                    lineDataSet.setDrawValues(false);
                                    lineDataSet.setDrawCircles(false);
                                    lineDataSet.setHighlightEnabled(false);
                                    lineDataSet.setCubicIntensity(0.2f);
                                    lineDataSet.setColor(Color.rgb(195, 174, 239));
                                    lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                                    lineDataSets.add(lineDataSet);

                                    entrys = new ArrayList<>();
                                    // The breaking day starts the next segment only if it has
                                    // sleep minutes.
                                    if (sleepInfo.getTotalSleepTimeMinute() > 0) {
                                        entry = new Entry(sleepInfo.getRecordDay(), sleepInfo.getTotalSleepTimeHour());
                                        entrys.add(entry);
                                    }
                                } else {
                                    entrys.clear();
                                    if (sleepInfo.getTotalSleepTimeMinute() > 0) {
                                        entry = new Entry(sleepInfo.getRecordDay(), sleepInfo.getTotalSleepTimeHour());
                                        entrys.add(entry);
                                    }
                                }
                            }
                        }

                        // The last record flushes the open segment under the same two-point rule;
                        // in the trace above, day 5 alone is dropped.
                        if (i == sleepInfoList.size() - 1) {
                            if (entrys.size() > 1) {
                                LineDataSet lineDataSet = new LineDataSet(entrys, "");
                                lineDataSet.setDrawValues(false);
                                lineDataSet.setDrawCircles(false);
                                lineDataSet.setHighlightEnabled(false);
                                lineDataSet.setCubicIntensity(0.2f);
                                lineDataSet.setColor(Color.rgb(195, 174, 239));
                                lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                                lineDataSets.add(lineDataSet);
                            }
                        }
                    }

                    // The average counts every record, zero-sleep days included, and is truncated
                    // to whole minutes. In the trace, (420+400+0+380)/4 gives 300, shown as 5 and
                    // 0.
                    int sleepMinute = (int) (sleepMinutes / sleepInfoList.size());
                    sleepHourText.setText(String.valueOf(sleepMinute / 60));
                    sleepMinuteText.setText(String.valueOf(sleepMinute % 60));

                    // The right end of the axis is the number of days in the selected month, so
                    // the chart spans the whole month even if the records do not.
                    lineChart.getXAxis().setAxisMaximum(DateUtil.getDaysOfMonth(selectedYear, selectedMonth));
                    // When no segment reaches two points, no data is set and the chart stays
                    // empty.
                    if (lineDataSets.size() > 0) {
                        LineData data = new LineData(lineDataSets);
                        lineChart.setData(data);
                        lineChart.invalidate();
                    }

                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_arrow_left:
                // Stepping left from month 1 wraps to month 12 of the previous year.
                selectedMonth--;
                if (selectedMonth < 1) {
                    selectedYear--;
                    selectedMonth = 12;
                }
                if (selectedYear <= 2017 && selectedMonth <= 8) {
                    arrowLeft.setVisibility(View.GONE);
                }
                arrowRight.setVisibility(View.VISIBLE);
                break;
            case R.id.img_arrow_right:
                selectedMonth++;
                // Stepping right from month 12 wraps to month 1 of the next year.
                if (selectedMonth > 12) {
                    selectedYear++;
                    selectedMonth = 1;
                }
                // Hiding the right arrow at the current month keeps the selection from moving past
                // it.
                if (selectedYear == currentYear && selectedMonth == currentMonth) {
                    arrowRight.setVisibility(View.GONE);
                }
                arrowLeft.setVisibility(View.VISIBLE);
                break;
        }

        yearText.setText(String.valueOf(selectedYear));
        monthText.setText(String.valueOf(selectedMonth));
        // Placeholders stay until the new month's sleep reply replaces them.
        sleepHourText.setText("-");
        sleepMinuteText.setText("-");

        lineChart.clear();
        // Both collections must be emptied here, because the 214 reply appends records and the 212
        // reply only adds map keys.
        sleepInfoList.clear();
        heartRateMap.clear();
        adapter.notifyDataSetChanged();

        List<Object> params = new ArrayList<>(2);
        params.add(application.getCurrentUserId());
        params.add(selectedMonth < 10 ? (selectedYear + "-0" + selectedMonth) : (selectedYear + "-" + selectedMonth));
        // Starts the two requests again for the newly selected month.
        requestDefault(212, params);
    }
}
