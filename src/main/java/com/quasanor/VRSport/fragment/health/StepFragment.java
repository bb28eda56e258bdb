/*
 * Shows one month of daily step counts as a horizontally zoomed bar chart, with a summary of
 * steps, percent text, distance and calories for one day. initViews sends request 220. Its reply
 * in onMessageReceived fills the summary from the last record and builds the bars. Tapping a bar
 * switches the summary to that bar's day, because each bar carries its HttpStepInfo as entry data.
 * The arrow clicks in onClick move selectedYear/selectedMonth one month at a time, clear the chart
 * and request that month.
 */
package com.quasanor.VRSport.fragment.health;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.httpbean.health.HttpStepInfo;
import com.quasanor.VRSport.util.DateUtil;
import com.quasanor.VRSport.http.BaseResponse;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StepFragment extends BaseFragment implements View.OnClickListener {

    private ImageView arrowLeft;
    private ImageView arrowRight;
    private TextView yearText;
    private TextView monthText;
    private TextView stepText;
    private TextView percentText;
    private TextView distanceText;
    private TextView consumeText;
    private BarChart barChart;
    private BaseApplication application;

    /**
     * Month of the day the view was built, 1 to 12; the right arrow hides when the selection
     * reaches it.
     */
    private int currentYear;
    private int currentMonth;
    /**
     * Month being shown; it sets the axis length and the yyyy-MM parameter of later requests.
     */
    private int selectedYear;
    private int selectedMonth;

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);

        arrowLeft = (ImageView) findView(R.id.img_arrow_left);
        arrowRight = (ImageView) findView(R.id.img_arrow_right);
        yearText = (TextView) findView(R.id.tv_year);
        monthText = (TextView) findView(R.id.tv_month);
        stepText = (TextView) findView(R.id.tv_step);
        percentText = (TextView) findView(R.id.tv_percent);
        distanceText = (TextView) findView(R.id.tv_distance);
        consumeText = (TextView) findView(R.id.tv_consume);

        arrowLeft.setOnClickListener(this);
        arrowRight.setOnClickListener(this);

        Calendar cal = Calendar.getInstance();
        currentYear = cal.get(Calendar.YEAR);
        currentMonth = cal.get(Calendar.MONTH) + 1;
        selectedYear = currentYear;
        selectedMonth = currentMonth;
        yearText.setText(String.valueOf(currentYear));
        monthText.setText(String.valueOf(currentMonth));
        if (selectedYear <= 2017 && selectedMonth <= 8) {
            arrowLeft.setVisibility(View.GONE);
        }

        SharedPreferences prefs = getDefaultPrefs();
        ((TextView) findView(R.id.tv_goal_step)).setText(String.valueOf(prefs.getInt("goalStep", 0)));

        barChart = (BarChart) findView(R.id.barChart);
        XAxis xAxis = barChart.getXAxis();
        // With the maximum set to days in month plus 0.5, bars centred on days 1 to N each get a
        // half-unit margin at both ends.
        xAxis.setAxisMinimum(0.5f);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.rgb(230, 230, 230));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Labels only whole-number day positions; values such as 3.5 get an empty label.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int result = (int) value;
                if (result == value) {
                    return String.valueOf(result);
                }
                return "";
            }
        });
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                // This cast works because every BarEntry is built with its HttpStepInfo as the
                // data argument.
                HttpStepInfo stepInfo = (HttpStepInfo) entry.getData();
                stepText.setText(String.valueOf(stepInfo.getUserStepCount()));
                percentText.setText(stepInfo.getDifferFromYesterday());
                distanceText.setText(String.valueOf(stepInfo.getUserKm()));
                consumeText.setText(String.valueOf(stepInfo.getUserCalories()));
            }

            @Override
            public void onNothingSelected() {
                // Same placeholders as an empty reply, shown when a selection is cleared.
                stepText.setText("----");
                percentText.setText("---%");
                distanceText.setText("--");
                consumeText.setText("--");
            }
        });

        barChart.setNoDataText(getString(R.string.no_step_data));
        barChart.getAxisLeft().setEnabled(false);
        barChart.getAxisRight().setEnabled(false);
        barChart.getLegend().setEnabled(false);

        Description description = new Description();
        description.setText("");
        barChart.setDescription(description);

        application = (BaseApplication) activity.getApplication();
        List<Object> params = new ArrayList<>(2);
        // The first request leaves the second parameter empty, while requests sent from onClick
        // carry the selected month.
        params.add(application.getCurrentUserId());
        params.add("");
        // 220: step records of a month
        requestDefault(220, params);
    }

    @Override
    public String getTitle() {
        return getString(R.string.step_num);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_health_step;
    }

    @Override
    public void refreshTitle() {
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfff5f5f5;
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 220:
                BaseResponse<List<HttpStepInfo>> btype = (BaseResponse<List<HttpStepInfo>>) msg.obj;
                // A reply with records puts the list's last record in the summary before any bar
                // is tapped.
                if (btype.getMsg() != null && btype.getMsg().size() > 0) {
                    List<HttpStepInfo> stepInfoList = btype.getMsg();
                    HttpStepInfo stepInfo = stepInfoList.get(stepInfoList.size() - 1);
                    stepText.setText(String.valueOf(stepInfo.getUserStepCount()));
                    percentText.setText(stepInfo.getDifferFromYesterday());
                    distanceText.setText(String.valueOf(stepInfo.getUserKm()));
                    consumeText.setText(String.valueOf(stepInfo.getUserCalories()));

                    List<BarEntry> entryList = new ArrayList<>();
                    List<IBarDataSet> barDataSets = new ArrayList<>();
                    // minStepCount starts at Integer.MAX_VALUE so the first record always replaces
                    // it.
                    int maxStepCount = 0, minStepCount = Integer.MAX_VALUE;

                    // consecutive days form one bar data set
                    for (int i = 0; i < stepInfoList.size(); i++) {
                        BarEntry barEntry;
                        stepInfo = stepInfoList.get(i);

                        if (stepInfo.getUserStepCount() > maxStepCount) {
                            maxStepCount = stepInfo.getUserStepCount();
                        }

                        if (stepInfo.getUserStepCount() < minStepCount) {
                            minStepCount = stepInfo.getUserStepCount();
                        }

                        if (i == 0) {
                            barEntry = new BarEntry(stepInfo.getDayInt(), stepInfo.getUserStepCount(), stepInfo);
                            entryList.add(barEntry);
                        } else {
                            HttpStepInfo prevStepInfo = stepInfoList.get(i - 1);
                            // Consecutive days share one data set. Days 1, 2, 3, 5 and 6 give two
                            // sets, [1,2,3] and [5,6].
                            if (stepInfo.getDayInt() == (prevStepInfo.getDayInt() + 1)) {
                                barEntry = new BarEntry(stepInfo.getDayInt(), stepInfo.getUserStepCount(), stepInfo);
                                entryList.add(barEntry);
                            } else {
                                // entryList always holds at least one entry here, because the
                                // first record is always added and each flush re-adds the current
                                // day, so every record lands in some set.
                                if (entryList.size() > 0) {
                                    BarDataSet barDataSet = new BarDataSet(entryList, "");
                                    barDataSet.setDrawValues(false);
                                    barDataSet.setHighLightColor(Color.rgb(242, 146, 33));
                                    barDataSet.setColor(Color.rgb(253, 198, 131));
                                    barDataSets.add(barDataSet);

                                    entryList = new ArrayList<>();
                                    barEntry = new BarEntry(stepInfo.getDayInt(), stepInfo.getUserStepCount(), stepInfo);
                                    entryList.add(barEntry);
                                }
                            }
                        }
                    }

                    // The run still open after the loop becomes the last data set.
                    if (entryList.size() > 0) {
                        BarDataSet barDataSet = new BarDataSet(entryList, "");
                        barDataSet.setDrawValues(false);
                        barDataSet.setHighLightColor(Color.rgb(242, 146, 33));
                        barDataSet.setColor(Color.rgb(253, 198, 131));
                        barDataSets.add(barDataSet);
                    }

                    if (barDataSets.size() > 0) {
                        // The axis spans the whole month plus half a day, matching the 0.5
                        // minimum.
                        barChart.getXAxis().setAxisMaximum(DateUtil.getDaysOfMonth(selectedYear, selectedMonth) + 0.5f);

                        YAxis yAxis = barChart.getAxisLeft();
                        // The left axis is hidden, but its range still sets the bar heights.
                        yAxis.setAxisMaximum(maxStepCount);
                        float axisMinValue = 0;
                        // For counts from 3000 to 8000, the axis runs from 2900 to 8000. If all
                        // days are equal, or the lowest count is 100 or less, the axis starts at
                        // 0.
                        if (maxStepCount != minStepCount && minStepCount > 100) {
                            axisMinValue = minStepCount - 100;
                        }
                        yAxis.setAxisMinimum(axisMinValue);

                        BarData barData = new BarData(barDataSets);
                        // A width of 0.66 leaves a gap between bars of neighbouring days.
                        barData.setBarWidth(0.66f);
                        barChart.setData(barData);

                        Matrix m = new Matrix();
                        // The 3x horizontal scale shows about a third of the month at once, and
                        // the user pans to see the rest.
                        m.postScale(3f, 1f);
                        barChart.getViewPortHandler().refresh(m, barChart, false);
                        barChart.invalidate();
                    }
                } else {
                    // A null or empty list shows the same placeholders as a cleared selection.
                    stepText.setText("----");
                    percentText.setText("---%");
                    distanceText.setText("--");
                    consumeText.setText("--");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_arrow_left:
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
                if (selectedMonth > 12) {
                    selectedYear++;
                    selectedMonth = 1;
                }
                if (selectedYear == currentYear && selectedMonth == currentMonth) {
                    arrowRight.setVisibility(View.GONE);
                }
                arrowLeft.setVisibility(View.VISIBLE);
                break;
        }

        yearText.setText(String.valueOf(selectedYear));
        monthText.setText(String.valueOf(selectedMonth));
        // Only the chart is cleared; the summary keeps the previous month's values until the reply
        // replaces them.
        barChart.clear();

        List<Object> params = new ArrayList<>(2);
        params.add(application.getCurrentUserId());
        // The month is zero-padded, so month 3 gives "-03" and month 11 gives "-11".
        params.add(selectedMonth < 10 ? (selectedYear + "-0" + selectedMonth) : (selectedYear + "-" + selectedMonth));
        requestDefault(220, params);
    }
}
