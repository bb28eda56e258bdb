/*
 * Shows one night's sleep: a per-minute bar chart of sleep stages, totals and stage percentages, a
 * morning pulse, and a heart rate line chart that the arrow button swaps in. refreshTitle takes
 * SleepInfo and HeartRateInfo from the fragment arguments and fills in whatever is missing, either
 * from the band service through Messenger messages handled by SleepHandler or from requests 212
 * and 214 answered in onMessageReceived. When both are missing, heart rate is fetched first and
 * sleep is requested once it arrives. Most paths end by deriving morningPulse from the heart
 * reading at the last sleep segment's end, then calling updateSleepViews and updateHeartRateChart
 * in that order.
 */
package com.quasanor.VRSport.fragment.health;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.bean.SleepInfo;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.health.HeartRateInfo;
import com.quasanor.VRSport.httpbean.health.HttpSleepInfo;
import com.quasanor.VRSport.util.BandManager;
import com.quasanor.VRSport.util.DateUtil;
import com.quasanor.VRSport.util.NetworkUtil;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.solrolin.framework.BaseFragment;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SleepFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout sleepHistoryLayout;
    private RelativeLayout barChartTimeLayout;
    private RelativeLayout lineChartRateLayout;

    private BarChart sleepBarChart;
    private LineChart heartRateChart;
    private ImageView arrowImage;

    private LinearLayout sleepRangeLayout;

    private TextView titleText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView maxHeartRateText;
    private TextView minHeartRateText;
    private TextView totalHourText;
    private TextView totalMinuteText;
    private TextView morningPulseText;
    private TextView resultPercentText;
    private TextView resultHourText;
    private TextView resultMinuteText;
    private TextView lightPercentText;
    private TextView lightHourText;
    private TextView lightMinuteText;
    private TextView soberPercentText;
    private TextView soberMinuteText;
    private TextView sleepRangeText;

    /**
     * True while the heart rate chart is the visible one; toggled by the arrow and checked before
     * the heart rate layout is shown.
     */
    private boolean showLineChart;
    /**
     * Set after the -1 registration message with this fragment's reply messenger is sent, so later
     * refreshes do not register again.
     */
    private boolean registered;
    private SharedPreferences prefs;
    private BandManager serviceHelper;
    private SleepInfo sleepInfo;
    private HeartRateInfo heartRateInfo;
    /**
     * Title text in MM/dd form; restored when the view switches back from the heart rate chart.
     */
    private String dateText;
    /**
     * Date string from the arguments, used both as the request date for past records and to build
     * dateText.
     */
    private String recordDate;

    /**
     * Stage percentages from the last updateSleepViews run with a non-zero denominator; passed on
     * to SleepPercentFragment.
     */
    private int resultPercent;
    private int lightPercent;
    private int soberPercent;
    /**
     * Heart reading at the end of the last sleep segment; stays at its previous or argument value
     * when that reading is outside 31..199.
     */
    private int morningPulse;

    /**
     * Passed as replyTo to the band service so its answers reach SleepHandler on this fragment's
     * thread.
     */
    private Messenger messenger;

    /**
     * Holds the fragment only weakly, because the Messenger wrapping it is handed to the band
     * service; once the fragment is collected, messages are dropped.
     */
    private static class SleepHandler extends Handler {
        private WeakReference<SleepFragment> fragmentRef;

        private SleepHandler(SleepFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SleepFragment fragment = fragmentRef.get();
            if (null == fragment) {
                return;
            }

            // Codes not handled here are ignored.
            switch (msg.what) {
                // sleep info sent by the service
                case 14:
                    fragment.sleepInfo = (SleepInfo) msg.obj;
                    // The morning pulse is only derived when heart data is already present and
                    // there is at least one segment.
                    if(fragment.heartRateInfo != null && fragment.sleepInfo != null && fragment.sleepInfo.getSegments() != null && fragment.sleepInfo.getSegments().size() > 0) {
                        SleepInfo.SleepStage heartStage = fragment.sleepInfo.getSegments().get(fragment.sleepInfo.getSegments().size() - 1);
                        String[] time = heartStage.getEndTime().split(":");
                        // Converts the end time to a five-minute slot of the day, e.g. "06:37"
                        // gives 6 * 12 + 37 / 5 = 79, which is then used as the index into the
                        // heart readings.
                        int index = Integer.parseInt(time[0]) * 12 + Integer.parseInt(time[1]) / 5;
                        int pulse = fragment.heartRateInfo.getMeasureData().get(index);
                        if(pulse > 30 && pulse < 200) {
                            fragment.morningPulse = pulse;
                        }
                    }
                    // Sleep views are drawn before the heart chart, which needs the segments to be
                    // present.
                    fragment.updateSleepViews();
                    fragment.updateHeartRateChart();
                    break;
                // heart rate info sent by the service; then ask for the sleep info
                case 22:
                    fragment.heartRateInfo = (HeartRateInfo) msg.obj;
                    try {
                        // The sleep request is sent only after heart data has arrived, so case 14
                        // can already use it for the morning pulse.
                        Message sleepMsg = Message.obtain();
                        sleepMsg.what = 14;
                        fragment.serviceHelper.getBandMessenger().send(sleepMsg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Fills the totals, percentages and stage times from sleepInfo and rebuilds the stage bar
     * chart. With no sleepInfo it shows "--" everywhere and leaves the charts as they are.
     */
    private void updateSleepViews() {
        if (null == sleepInfo) {
            totalHourText.setText("--");
            totalMinuteText.setText("--");
            morningPulseText.setText("--");
            resultPercentText.setText("--");
            lightPercentText.setText("--");
            soberPercentText.setText("--");
            resultHourText.setText("--");
            resultMinuteText.setText("--");
            lightHourText.setText("--");
            lightMinuteText.setText("--");
            soberMinuteText.setText("--");
            return;
        }

        final int totalMinute = sleepInfo.getTotalSleep();
        final int resultMinute = sleepInfo.getDepthSleep();
        final int lightMinute = sleepInfo.getShallowSleep();
        final int soberMinute = sleepInfo.getWideAwake();
        final List<SleepInfo.SleepStage> segments = sleepInfo.getSegments();

        // A recordDate in yyyy-MM-dd form has its month and day characters copied into MM/dd; the
        // length check keeps substring(8, 10) in range.
        if (recordDate != null && recordDate.length() > 9) {
            dateText = recordDate.substring(5, 7) + "/" + recordDate.substring(8, 10);
        }
        titleText.setText(dateText);
        totalHourText.setText(String.valueOf(totalMinute / 60));
        totalMinuteText.setText(String.valueOf(totalMinute % 60));
        // Display accepts 31..254, which is wider than the 31..199 window used when the value is
        // derived.
        if (morningPulse < 255 && morningPulse > 30) {
            morningPulseText.setText(String.valueOf(morningPulse));
        } else {
            morningPulseText.setText("--");
        }
        // The denominator counts awake minutes too. Example: 400 total, 20 awake, 100 deep, 300
        // light gives 420, so deep is 23.8 rounded to 24 and light is 71.4 rounded to 71.
        int totalSleep = totalMinute + soberMinute;
        // When the sum is zero, the percent texts and fields keep whatever values they held
        // before.
        if (0 != totalSleep) {
            resultPercent = new BigDecimal(resultMinute * 100f / totalSleep).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            lightPercent = new BigDecimal(lightMinute * 100f / totalSleep).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            // without awake time, everything that is not deep sleep counts as light sleep
            if(soberMinute == 0) {
                lightPercent = 100 - resultPercent;
            }
            // Awake takes the remainder, so the three shown numbers always add to 100; in the
            // example above it is 100 - 24 - 71 = 5.
            soberPercent = 100 - resultPercent - lightPercent;
            resultPercentText.setText(String.valueOf(resultPercent));
            lightPercentText.setText(String.valueOf(lightPercent));
            soberPercentText.setText(String.valueOf(soberPercent));
        }
        resultHourText.setText(String.valueOf(resultMinute / 60));
        resultMinuteText.setText(String.valueOf(resultMinute % 60));
        lightHourText.setText(String.valueOf(lightMinute / 60));
        lightMinuteText.setText(String.valueOf(lightMinute % 60));
        soberMinuteText.setText(String.valueOf(soberMinute));

        if (segments != null && segments.size() > 0) {
            startTimeText.setText(segments.get(0).getStartTime());
            endTimeText.setText(segments.get(segments.size() - 1).getEndTime());
            // Running x position: each segment adds one bar per minute of its duration, and the
            // next segment starts right after it. A 30-minute segment starting at index 0 fills x
            // 0..29, and the next one starts at 30.
            int index = 0;
            List<BarEntry> light = new ArrayList<>();
            List<BarEntry> deep = new ArrayList<>();
            List<BarEntry> sober = new ArrayList<>();
            for (SleepInfo.SleepStage item : segments) {
                int duration = DateUtil.getMinutesBetween(item.getStartTime(), item.getEndTime());
                // Type 1 is light and type 2 is deep; any other type is drawn as awake.
                switch (item.getType()) {
                    // light sleep
                    case 1:
                        for (int i = 0; i < duration; i++) {
                            // Light and awake bars are 3 high and deep bars are 2, against a y
                            // axis fixed to 0..3. Each entry carries the "start~end" label that
                            // the selection listener shows.
                            light.add(new BarEntry(index + i, 3, item.getStartTime() + "~" + item.getEndTime()));
                        }
                        break;
                    // deep sleep
                    case 2:
                        for (int i = 0; i < duration; i++) {
                            deep.add(new BarEntry(index + i, 2, item.getStartTime() + "~" + item.getEndTime()));
                        }
                        break;
                    default:
                        for (int i = 0; i < duration; i++) {
                            sober.add(new BarEntry(index + i, 3, item.getStartTime() + "~" + item.getEndTime()));
                        }
                        break;
                }
                index += duration;
            }

            // Data sets are added only for stages that have bars, so the chart never gets an empty
            // set.
            List<IBarDataSet> setList = new ArrayList<>(3);
            if (light.size() > 0) {
                BarDataSet lightDataSet = new BarDataSet(light, getString(R.string.light_sleep));
                lightDataSet.setDrawValues(false);
                lightDataSet.setHighLightColor(Color.rgb(195, 174, 239));
                lightDataSet.setColor(Color.rgb(195, 174, 239));
                setList.add(lightDataSet);
            }
            if (deep.size() > 0) {
                BarDataSet deepDataSet = new BarDataSet(deep, getString(R.string.deep_sleep));
                deepDataSet.setDrawValues(false);
                deepDataSet.setHighLightColor(Color.rgb(122, 72, 229));
                deepDataSet.setColor(Color.rgb(122, 72, 229));
                setList.add(deepDataSet);
            }
            if (sober.size() > 0) {
                BarDataSet soberDataSet = new BarDataSet(sober, getString(R.string.sober));
                soberDataSet.setDrawValues(false);
                soberDataSet.setHighLightColor(Color.rgb(255, 211, 76));
                soberDataSet.setColor(Color.rgb(255, 211, 76));
                setList.add(soberDataSet);
            }

            BarData barData = new BarData(setList);
            // A width of 1 makes neighbouring one-minute bars touch, so each segment reads as a
            // solid block.
            barData.setBarWidth(1f);
            barData.setDrawValues(false);
            sleepBarChart.setData(barData);
            sleepBarChart.invalidate();
        }
    }

    private void updateHeartRateChart() {
        if (heartRateInfo == null || sleepInfo == null) {
            lineChartRateLayout.setVisibility(View.INVISIBLE);
            return;
        }
        if (sleepInfo.getSegments() == null || sleepInfo.getSegments().size() < 1) {
            lineChartRateLayout.setVisibility(View.INVISIBLE);
            return;
        }
        List<Entry> entries = new ArrayList<>();
        List<ILineDataSet> rateDataSets = new ArrayList<>();
        // Max and min start at zero; max only changes on valid readings, so it stays 0 when none
        // are valid.
        int max = 0;
        int min = 0;
        for (int i = 0; i < heartRateInfo.getMeasureData().size(); i++) {
            List<Integer> measureData = heartRateInfo.getMeasureData();
            Integer pulse = measureData.get(i);
            // The first reading has no predecessor, so it only seeds the line and the max/min when
            // valid.
            if (i == 0) {
                if (pulse < 255 && pulse > 30) {
                    entries.add(new Entry(i, pulse));
                    max = min = pulse;
                }
                continue;
            }
            if( min == 0) {
                min = pulse;
            }
            if (pulse < 255 && pulse > 30) {
                if (pulse > max) {
                    max = pulse;
                }
                if (pulse < min) {
                    min = pulse;
                }
            }
            Integer lastPulse = measureData.get(i - 1);
            // The last reading closes the current line; a line with a single point is not drawn.
            if (i == measureData.size() - 1) {
                if (pulse < 255 && pulse > 30) {
                    entries.add(new Entry(i, pulse));
                }
                if (entries.size() > 1) {
                    LineDataSet lineDataSet = new LineDataSet(entries, "");
                    lineDataSet.setCubicIntensity(0.05f);
                    lineDataSet.setDrawValues(false);
                    lineDataSet.setDrawCircles(false);
                    lineDataSet.setHighlightEnabled(false);
                    lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                    lineDataSet.setColor(Color.rgb(109, 209, 207));
                    rateDataSets.add(lineDataSet);
                }
                continue;
            }
            if (lastPulse < 255 && lastPulse > 30) { //lastPulse有效
                if (pulse < 255 && pulse > 30) {//current有效
                    entries.add(new Entry(i, pulse));
                } else {
                    // The lookahead is what decides between bridging one gap and ending the line;
                    // i + 1 is in range because the last index was handled above.
                    Integer nextPulse = measureData.get(i + 1);
                    if (nextPulse > 254 || nextPulse < 31) { //nextPulse无效
                        if (entries.size() > 1) {
                            LineDataSet lineDataSet = new LineDataSet(entries, "");
                            lineDataSet.setCubicIntensity(0.05f);
                            lineDataSet.setDrawValues(false);
                            lineDataSet.setDrawCircles(false);
                            lineDataSet.setHighlightEnabled(false);
                            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                            lineDataSet.setColor(Color.rgb(109, 209, 207));
                            rateDataSets.add(lineDataSet);
                            // The finished data set keeps the list it was given, so a new list is
                            // started instead of clearing that one.
                            entries = new ArrayList<>();
                        } else {
                            entries.clear();
                        }
                        continue;
                    }
                }
            } else {
                if (pulse < 255 && pulse > 30) {
                    entries.add(new Entry(i, pulse));
                }
            }
        }

        // The layout with the max/min labels is shown only while the heart chart is the active
        // view; otherwise it stays as set by onClick.
        if (rateDataSets.size() > 0) {
            LineData rateLineData = new LineData(rateDataSets);
            heartRateChart.setData(rateLineData);
            heartRateChart.invalidate();
            if (showLineChart) {
                lineChartRateLayout.setVisibility(View.VISIBLE);
            }
        } else {
            lineChartRateLayout.setVisibility(View.INVISIBLE);
        }

        // Written even when no line was drawn, so the labels can show 0.
        maxHeartRateText.setText(String.valueOf(max));
        minHeartRateText.setText(String.valueOf(min));
    }

    /**
     * Binds the views, wires the click targets, and sets up both charts so they show only their
     * data, without axes, legends, descriptions or vertical zoom.
     */
    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        setRightIcon(R.drawable.tag_help, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Passes 0 minutes when no sleep data is loaded.
                int sleepMinute = sleepInfo == null ? 0 : sleepInfo.getTotalSleep();
                bundle.putInt("sleepMinute", sleepMinute);
                activity.startFragmentWithArgs(SleepTimeFragment.class, bundle);
            }
        });

        sleepBarChart = (BarChart) findView(R.id.barChart);
        heartRateChart = (LineChart) findView(R.id.lineChart);
        arrowImage = (ImageView) findView(R.id.img_arrow);
        titleText = (TextView) findView(R.id.tv_title);
        startTimeText = (TextView) findView(R.id.tv_start_time);
        endTimeText = (TextView) findView(R.id.tv_end_time);
        maxHeartRateText = (TextView) findView(R.id.tv_heart_rate_max);
        minHeartRateText = (TextView) findView(R.id.tv_heart_rate_min);
        totalHourText = (TextView) findView(R.id.tv_total_hour);
        totalMinuteText = (TextView) findView(R.id.tv_total_minute);
        morningPulseText = (TextView) findView(R.id.tv_morning_pulse);
        resultPercentText = (TextView) findView(R.id.tv_result_percent);
        resultHourText = (TextView) findView(R.id.tv_result_hour);
        resultMinuteText = (TextView) findView(R.id.tv_result_minute);
        lightPercentText = (TextView) findView(R.id.tv_light_percent);
        lightHourText = (TextView) findView(R.id.tv_light_hour);
        lightMinuteText = (TextView) findView(R.id.tv_light_minute);
        soberPercentText = (TextView) findView(R.id.tv_sober_percent);
        soberMinuteText = (TextView) findView(R.id.tv_sober_minute);
        sleepRangeText = (TextView) findView(R.id.tv_sleep_range);
        sleepRangeLayout = (LinearLayout) findView(R.id.ly_sleep_range);
        barChartTimeLayout = (RelativeLayout) findView(R.id.ly_bar_chart_time);
        lineChartRateLayout = (RelativeLayout) findView(R.id.ly_line_chart_rate);
        sleepHistoryLayout = (RelativeLayout) findView(R.id.ly_sleep_history);

        // Default title from the current day; updateSleepViews replaces it with recordDate when
        // that is long enough.
        dateText = new SimpleDateFormat("MM/dd", Locale.CHINA).format(new Date(System.currentTimeMillis()));
        titleText.setText(dateText);

        arrowImage.setOnClickListener(this);
        sleepHistoryLayout.setOnClickListener(this);

        serviceHelper = BandManager.getInstance();
        // One messenger per fragment instance, reused for registration, reply routing and the -2
        // message in onDestroy.
        messenger = new Messenger(new SleepHandler(this));
        prefs = getDefaultPrefs();

        RelativeLayout sleepPercentLayout = (RelativeLayout) findView(R.id.ly_sleep_percent);
        RelativeLayout morningPluseLayout = (RelativeLayout) findView(R.id.ly_morning_pulse);
        sleepPercentLayout.setOnClickListener(this);
        morningPluseLayout.setOnClickListener(this);

        XAxis lineXAxis = heartRateChart.getXAxis();
        lineXAxis.setAxisMinimum(0);
        lineXAxis.setEnabled(false);
        heartRateChart.setNoDataText(getString(R.string.no_heart_rate_data));
        heartRateChart.setViewPortOffsets(0, 0, 0, 0);
        heartRateChart.getAxisLeft().setEnabled(false);
        heartRateChart.getAxisRight().setEnabled(false);
        heartRateChart.getLegend().setEnabled(false);
        heartRateChart.setDoubleTapToZoomEnabled(false);
        heartRateChart.setScaleYEnabled(false);
        //隐藏description
        Description description = new Description();
        description.setText("");
        heartRateChart.setDescription(description);

        YAxis barLeft = sleepBarChart.getAxisLeft();
        barLeft.setDrawTopYLabelEntry(false);
        barLeft.setDrawZeroLine(false);
        // Fixing the axis at 0..3 with no extra space makes light and awake bars full height and
        // deep bars two thirds.
        barLeft.setAxisMaximum(3);
        barLeft.setAxisMinimum(0);
        barLeft.setSpaceMax(0);
        barLeft.setSpaceMin(0);
        barLeft.setDrawGridLines(false);
        barLeft.setDrawAxisLine(true);
        barLeft.setDrawLabels(false);
        barLeft.setEnabled(false);

        //关闭右侧轴
        sleepBarChart.setNoDataText(getString(R.string.no_sleep_data));
        sleepBarChart.getAxisRight().setEnabled(false);
        sleepBarChart.getXAxis().setEnabled(false);
        sleepBarChart.getLegend().setEnabled(false);
        sleepBarChart.setDoubleTapToZoomEnabled(false);
        sleepBarChart.setDragEnabled(false);
        sleepBarChart.setScaleYEnabled(false);
        sleepBarChart.setDrawValueAboveBar(false);
        sleepBarChart.setViewPortOffsets(0, 0, 0, 0);
        //隐藏description
        sleepBarChart.setDescription(description);

        // Shows the "start~end" label of the touched bar in the floating range box, skipping the
        // update when the label is unchanged.
        sleepBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            private String lastLabel = "";

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (!lastLabel.equals(e.getData())) {
                    sleepRangeText.setText((String) e.getData());
                    lastLabel = (String) e.getData();
                }
            }

            @Override
            public void onNothingSelected() {
                Log.i("SleepFragment", "Nothing selected");
            }
        });

        // Moves the floating range box so it follows the finger over the bar chart and hides it
        // when the finger lifts.
        sleepBarChart.setTouchActionListener(new ChartTouchListener.TouchActionListener() {
            private int lastX;
            private int screenWidth;
            private int halfWidth;
            private int layoutTop;
            private int layoutBottom;

            @Override
            public void touchDown(MotionEvent event) {
                // Size and vertical bounds are captured on each touch-down and reused by
                // touchMove.
                halfWidth = sleepRangeLayout.getWidth() / 2;
                layoutTop = sleepRangeLayout.getTop();
                layoutBottom = sleepRangeLayout.getBottom();
                screenWidth = getResources().getDisplayMetrics().widthPixels;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sleepRangeLayout.getLayoutParams();
                // Centres the box on the touch point, clamped to the range 0 to screenWidth -
                // halfWidth.
                int layoutLeft = (int) event.getX() - halfWidth;
                if (layoutLeft < 0) {
                    layoutLeft = 0;
                }
                if (layoutLeft > screenWidth - halfWidth) {
                    layoutLeft = screenWidth - halfWidth;
                }
                params.setMarginStart(layoutLeft);
                sleepRangeLayout.setLayoutParams(params);
                sleepRangeLayout.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams textParams = sleepRangeText.getLayoutParams();
                // Pins the text view to its measured size the first time, so that changing range
                // labels keep the box a fixed width while it is dragged.
                if (textParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    textParams.width = sleepRangeText.getWidth();
                    textParams.height = sleepRangeText.getHeight();
                    sleepRangeText.setLayoutParams(textParams);
                }
            }

            @Override
            public void touchMove(MotionEvent event) {
                int x = (int) event.getX();
                // Moves that would push the box past either screen edge, or that repeat the last
                // x, are ignored.
                if (x == lastX || x - halfWidth < 0 || x + halfWidth > screenWidth) {
                    return;
                }
                // Positions the box directly with layout() during the drag instead of changing
                // layout params.
                sleepRangeLayout.layout(x - halfWidth, layoutTop,
                        x + halfWidth, layoutBottom);
                lastX = x;
            }

            @Override
            public void touchUp() {
                sleepRangeLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.sleep);
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            // heart rate info request
            case 212:
                BaseResponse response = (BaseResponse) msg.obj;
                // Only the first HeartRateInfo in the response list is used; an empty or missing
                // list clears it.
                if (null != response && null != response.getMsg() && ((List) response.getMsg()).size() > 0) {
                    heartRateInfo = ((List<HeartRateInfo>) response.getMsg()).get(0);
                } else {
                    heartRateInfo = null;
                }
                // With sleep data already present, the views are redrawn right away; otherwise
                // sleep is requested and drawing waits for the 214 response.
                if (sleepInfo != null) {
                    break;
                }
                // Sleep is requested for the same date as the heart rate.
                String date = getArgs().getBoolean("isToday", false) ? new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis())) : recordDate;
                List<Object> params = new ArrayList<>(2);
                params.add(prefs.getString("userId", ""));
                params.add(date);
                requestDefault(214, params);
                // Returns rather than breaks, so nothing is drawn until the sleep response
                // arrives.
                return;
            // sleep info request
            case 214:
                BaseResponse sleepResponse = (BaseResponse) msg.obj;
                // Reads getMsg without first checking the response itself for null, unlike case
                // 212.
                if (null == sleepResponse.getMsg() || !(((List) sleepResponse.getMsg()).size() > 0)) {
                    sleepInfo = null;
                } else {
                    sleepInfo = new SleepInfo(((List<HttpSleepInfo>) sleepResponse.getMsg()).get(0));
                    if(heartRateInfo != null && sleepInfo.getSegments() != null && sleepInfo.getSegments().size() > 0) {
                        SleepInfo.SleepStage heartStage = sleepInfo.getSegments().get(sleepInfo.getSegments().size() - 1);
                        String[] time = heartStage.getEndTime().split(":");
                        // Same five-minute slot lookup as in SleepHandler, e.g. an end time of
                        // "07:02" maps to slot 84.
                        int index = Integer.parseInt(time[0]) * 12 + Integer.parseInt(time[1]) / 5;
                        int pulse = heartRateInfo.getMeasureData().get(index);
                        if(pulse > 30 && pulse < 200) {
                            morningPulse = pulse;
                        }
                    }
                }
                break;
            default:
                return;
        }
        updateSleepViews();
        updateHeartRateChart();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_health_sleep;
    }

    @Override
    protected int getBackgroundColor() {
        // Opaque light grey in ARGB form.
        return 0xfff5f5f5;
    }

    @Override
    public void refreshTitle() {
        sleepBarChart.clear();
        heartRateChart.clear();
        startTimeText.setText("");
        endTimeText.setText("");
        maxHeartRateText.setText("");
        minHeartRateText.setText("");
        // Hidden until updateHeartRateChart has a line to show and the heart chart is active.
        lineChartRateLayout.setVisibility(View.INVISIBLE);

        boolean needToday = getArgs().getBoolean("isToday", false);
        sleepInfo = getArgs().getParcelable("sleepInfo");
        heartRateInfo = getArgs().getParcelable("HeartRateInfo");
        morningPulse = getArgs().getInt("morningPulse", 0);
        recordDate = getArgs().getString("recordDate", "");

        if (null != heartRateInfo) {
            if (sleepInfo == null) {
                // today's data is asked from the service while it is available
                if (needToday && serviceHelper.isBandConnected()) {
                    try {
                        // The service has to know the reply messenger before any request, so
                        // registration goes first and happens once per instance.
                        if (!registered) {
                            Message registerMessage = Message.obtain();
                            registerMessage.what = -1;
                            registerMessage.replyTo = messenger;
                            serviceHelper.getBandMessenger().send(registerMessage);
                            registered = true;
                        }
                        Message msg = Message.obtain();
                        msg.what = 14;
                        serviceHelper.getBandMessenger().send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if (NetworkUtil.isNetworkAvailable(activity)) {
                    String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis()));
                    List<Object> params = new ArrayList<>(2);
                    params.add(prefs.getString("userId", ""));
                    // The date sent is today for the live view and recordDate for a past record.
                    params.add(needToday ? date : recordDate);
                    requestDefault(214, params);
                } else {
                    updateSleepViews();
                    updateHeartRateChart();
                }
            } else {
                updateSleepViews();
                updateHeartRateChart();
            }
        } else {
            // today's data is asked from the service while it is available
            if (needToday && serviceHelper.isBandConnected()) {
                try {
                    if (!registered) {
                        Message registerMessage = Message.obtain();
                        registerMessage.what = -1;
                        registerMessage.replyTo = messenger;
                        serviceHelper.getBandMessenger().send(registerMessage);
                        registered = true;
                    }
                    Message msg = Message.obtain();
                    // Asks for heart rate first; SleepHandler case 22 then requests sleep.
                    msg.what = 22;
                    serviceHelper.getBandMessenger().send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                if (NetworkUtil.isNetworkAvailable(activity)) {
                    String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis()));
                    List<Object> params = new ArrayList<>(2);
                    params.add(prefs.getString("userId", ""));
                    if (needToday) {
                        params.add(date);
                    } else {
                        params.add(recordDate);
                    }
                    requestDefault(212, params);
                } else {
                    // Offline without heart data, only the sleep part is drawn and the heart chart
                    // stays cleared.
                    updateSleepViews();
                }
            }
        }

        // The history entry is offered only on today's view.
        if (needToday) {
            sleepHistoryLayout.setVisibility(View.VISIBLE);
        } else {
            sleepHistoryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.ly_sleep_history:
                activity.startFragment(SleepHistoryFragment.class);
                break;
            // Swaps between the two charts, matching the title, arrow icon and time/rate label
            // rows to the visible chart.
            case R.id.img_arrow:
                showLineChart = !showLineChart;
                if (showLineChart) {
                    heartRateChart.setVisibility(View.VISIBLE);
                    sleepBarChart.setVisibility(View.INVISIBLE);
                    barChartTimeLayout.setVisibility(View.INVISIBLE);
                    if (heartRateInfo == null) {
                        lineChartRateLayout.setVisibility(View.INVISIBLE);
                    } else {
                        lineChartRateLayout.setVisibility(View.VISIBLE);
                    }
                    titleText.setText(getString(R.string.sleep_heart_rate));
                    arrowImage.setImageResource(R.drawable.narrow_left_double);
                } else {
                    sleepBarChart.setVisibility(View.VISIBLE);
                    heartRateChart.setVisibility(View.INVISIBLE);
                    // Assumes getSegments is non-null whenever sleepInfo is set.
                    if (sleepInfo != null && sleepInfo.getSegments().size() > 0) {
                        barChartTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        barChartTimeLayout.setVisibility(View.INVISIBLE);
                    }
                    lineChartRateLayout.setVisibility(View.INVISIBLE);
                    titleText.setText(dateText);
                    arrowImage.setImageResource(R.drawable.narrow_right_double);
                }
                break;
            case R.id.ly_sleep_percent:
                bundle = new Bundle();
                // Values are passed as ready-made strings such as "24%".
                bundle.putString("resultPercent", resultPercent + "%");
                bundle.putString("lightPercent", lightPercent + "%");
                bundle.putString("soberPercent", soberPercent + "%");
                activity.startFragmentWithArgs(SleepPercentFragment.class, bundle);
                break;
            case R.id.ly_morning_pulse:
                bundle = new Bundle();
                // Sends 0 when no sleep is loaded, even if morningPulse holds an older value.
                if (null == sleepInfo) {
                    bundle.putInt("morningPulse", 0);
                } else {
                    bundle.putInt("morningPulse", morningPulse);
                }
                activity.startFragmentWithArgs(MorningPulseFragment.class, bundle);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The -2 message carries the same reply messenger that was used for registration, and is
        // sent only while the service messenger exists.
        if (serviceHelper.getBandMessenger() != null) {
            try {
                Message msg = Message.obtain();
                msg.what = -2;
                msg.replyTo = messenger;
                serviceHelper.getBandMessenger().send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
