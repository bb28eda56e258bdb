/*
 * Shows one user's heart-rate history for a chosen month as a list of daily records plus a line
 * chart of the first record's samples. initViews builds the month header, list and chart, then
 * sends request 212 with the user id. onMessageReceived appends the returned records to
 * heartRates, the list the adapter was built with, labels the first record's date, redraws the
 * chart and refreshes the list. The arrow clicks move the displayed month, clear the list and
 * chart, and send request 212 again with a "yyyy-MM" month. drawChart sorts the samples into
 * heart-rate zones and splits the line into colored segments, cutting it wherever it crosses a
 * zone boundary.
 */
package com.quasanor.VRSport.fragment.health;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.health.HeartRateHistoryAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.health.HeartRateInfo;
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
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for both month arrows; replies to requests arrive through
 * onMessageReceived with what set to 212.
 */
public class HeartRateHistoryFragment extends BaseFragment implements View.OnClickListener{

    /**
     * yearText and monthText show displayYear and displayMonth; dateText shows the date of the
     * first record in the current reply.
     */
    private TextView yearText, monthText, dateText;

    private ImageView arrowRight, arrowLeft;

    private LineChart lineChart;

    /**
     * Today in yyyy-MM-dd form, set once in initViews. It is compared by string equality with each
     * record's getRecordDate, so a record counts as today only if its date string uses exactly
     * this format.
     */
    private String todayDate;

    private HeartRateHistoryAdapter adapter;

    private BaseApplication app;

    /**
     * Year and 1-based month of the device clock when the views were built. They stay fixed for
     * the fragment's life and mark the month past which the right arrow is hidden.
     */
    private int currentYear, currentMonth;

    /**
     * Month shown in the header and sent with each request. It starts equal to the current month
     * and onClick moves it one month at a time.
     */
    private int displayYear, displayMonth;

    /**
     * Handed to the adapter in initViews and afterwards changed only in place with addAll and
     * clear, each followed by notifyDataSetChanged. Index 0 is the record drawChart plots.
     */
    private List<HeartRateInfo> heartRates;

    /**
     * Zones assigned in drawChart: EMPTY for samples outside 31..254, DEFAULT up to 100, WARM_UP
     * 101..120, BURN_FAT 121..140, STAMINA 141..160 and LIMIT 161..254. The boundary values 100,
     * 120, 140 and 160 are the y values where segments are cut.
     */
    private enum HeartRateType{
        EMPTY, DEFAULT, WARM_UP, BURN_FAT, STAMINA, LIMIT
    }

    /**
     * Creates the list before initViews builds the adapter on it, so later replies can be appended
     * to the same instance.
     */
    public HeartRateHistoryFragment() {
        heartRates = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_health_heart_rate_history;
    }

    @Override
    protected int getBackgroundColor() {
        // Opaque light grey in ARGB form.
        return 0xfff0f0f0;
    }

    @Override
    public String getTitle() {
        return getString(R.string.heart_rate_history);
    }

    @Override
    public void refreshTitle() {

    }

    /**
     * Every view field used by onMessageReceived and onClick (adapter, dateText, lineChart, the
     * arrows) is assigned here before the first request goes out, so a reply always finds them
     * set.
     */
    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);

        arrowLeft = (ImageView) findView(R.id.img_arrow_left);
        arrowRight = (ImageView) findView(R.id.img_arrow_right);
        yearText = (TextView) findView(R.id.tv_year);
        monthText = (TextView) findView(R.id.tv_month);
        dateText = (TextView) findView(R.id.tv_date);

        arrowLeft.setOnClickListener(this);
        arrowRight.setOnClickListener(this);

        // Today's date as a yyyy-MM-dd string with a fixed locale; for example the fifth of March
        // formats with "-03-05" at the end.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long l = System.currentTimeMillis();
        Date date = new Date(l);
        todayDate = dateFormat.format(date);

        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1..12, the form used by the header and
        // the request string.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        displayYear = currentYear;
        displayMonth = currentMonth;

        yearText.setText(String.valueOf(currentYear));
        monthText.setText(String.valueOf(currentMonth));

        // Hides the left arrow only when both the year and the month are at or below the
        // hard-coded limit. onClick repeats the same test after each step back.
        if(displayYear <= 2017 && displayMonth <= 8){
            arrowLeft.setVisibility(View.GONE);
        }

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        // Declares that adapter changes never resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HeartRateHistoryAdapter(heartRates);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The position indexes heartRates directly, the same list the adapter displays.
                // The record's date string is compared with todayDate to tell the next screen
                // whether this is today's record.
                boolean isToday = heartRates.get(position).getRecordDate().equals(todayDate);
                // Bundle keys are plain string literals, so the side that reads them must use the
                // same spelling.
                bundle.putBoolean("isToday", isToday);
                bundle.putParcelable("HeartRateInfo", heartRates.get(position));
                activity.startFragmentWithArgs(HeartRateFragment.class, bundle);
            }
        });
        recyclerView.setAdapter(adapter);

        lineChart = (LineChart) findView(R.id.lineChart);
        // x is the sample's index in the record's measure data, and the axis is fixed to 0..287
        // however many samples the record has.
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setLabelCount(3);
        xAxis.setAxisMinimum(0);
        // one sample every five minutes over a day
        xAxis.setAxisMaximum(287);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.rgb(241, 146, 33));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Turns an index on the x axis into a time-of-day label.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int temp = (int) value;
                // Only whole-number axis values get a label; any position that falls between two
                // indexes fails this test and gets an empty string.
                if(temp == value){
                    value = 5 * temp;
                    temp = (int) value;
                    int min, sec;
                    // min ends up as the hour and sec as the minute of the day. Index 144 becomes
                    // 720 minutes, and 720/60 = 12 with 720%60 = 0, so the label reads 12:00;
                    // index 287 gives 1435 minutes and reads 23:55.
                    min = temp / 60;
                    sec = temp % 60;
                    String a, b;
                    // Both parts are padded to two digits, so 9 hours 5 minutes reads 09:05.
                    if(min < 10){
                        a = "0" + min;
                    }else{
                        a = String.valueOf(min);
                    }
                    if(sec < 10){
                        b = "0" + sec;
                    }else{
                        b = String.valueOf(sec);
                    }
                    return a + ":" + b;
                }
                return "";
            }
        });

        // The left axis is the only y axis shown; it uses the same orange as the x-axis labels for
        // its text and grid lines.
        YAxis yAxisLeft = lineChart.getAxisLeft();
        yAxisLeft.setLabelCount(3);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setTextColor(Color.rgb(241, 146, 33));
        yAxisLeft.setGridColor(Color.rgb(241, 146, 33));
        yAxisLeft.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int heartRate = (int) value;
                // Same whole-number test as on the x axis, so heart-rate labels never show
                // fractions.
                if(heartRate == value){
                    return String.valueOf(heartRate);
                }
                return "";
            }
        });

        // This text is shown whenever the chart holds no data, for example after onClick clears it
        // and before a non-empty reply is drawn.
        lineChart.setNoDataText(getString(R.string.no_heart_rate_history_data));
        // Draws the chart content flush with the top edge of the view.
        lineChart.setViewPortOffsetTop(0);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getLegend().setEnabled(false);

        // An empty Description replaces the chart's default description label.
        Description description = new Description();
        description.setText("");
        lineChart.setDescription(description);

        // Kept so onClick can send the current user id with each month request.
        app = (BaseApplication) activity.getApplication();

        // The first request passes an empty second parameter instead of a month. Its reply is
        // handled by case 212 in onMessageReceived, the same as the month requests.
        List<Object> params = new ArrayList<>(2);
        // Parameter order is user id first, then the month string.
        params.add(app.getCurrentUserId());
        params.add("");
        requestDefault(212, params);
    }

    /**
     * Wraps one segment's entries in a single-color smooth line with no dots, value labels or
     * highlighting. Every segment drawChart closes passes through here, so segment styling is
     * changed in this one place.
     */
    private LineDataSet createLineDataSet(int color, List<Entry> values){
        LineDataSet lineDataSet = new LineDataSet(values, "");
        lineDataSet.setLineWidth(3);
        // A low cubic intensity keeps the curve close to the straight lines between points, which
        // are the lines the boundary cut points are computed on.
        lineDataSet.setCubicIntensity(0.05f);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setColor(color);
        lineDataSet.setCircleColor(color);
        return lineDataSet;
    }

    /**
     * Turns the first record's measure data into colored segments. Sample index is x and the rate
     * is y. values collects the open segment; each time it is closed it becomes one data set,
     * colored by the zone it runs through. heartRates must be non-empty, which onMessageReceived
     * checks before calling this.
     */
    private void drawChart(){
        // One color per zone; EMPTY has none because invalid samples are never drawn.
        int defaultColor = Color.rgb(109, 209, 207);
        int warmUpColor = Color.rgb(254, 199, 27);
        int burnFatColor = Color.rgb(244, 167, 74);
        int staminaColor = Color.rgb(244, 131, 21);
        int limitColor = Color.rgb(244, 94, 21);

        // values is the open segment still being extended; lineDataSets holds the closed, already
        // colored segments.
        List<Entry> values = new ArrayList<>();
        List<ILineDataSet> lineDataSets = new ArrayList<>();

        // Only the first record is plotted, whatever the month's reply contains.
        HeartRateInfo heartRateInfo = heartRates.get(0);

        for(int i = 0; i < heartRateInfo.getMeasureData().size(); i++){
            List<Integer> datas = heartRateInfo.getMeasureData();

            Integer heartRate = datas.get(i);
            HeartRateType heartRateType;

            // A sample is valid only from 31 to 254 inclusive, so 0 and 255 are both EMPTY.
            if(heartRate < 255 && heartRate > 30){

                // Thresholds are tested from low to high. For example, 130 passes >100 and >120
                // but not >140, so it is BURN_FAT.
                if(heartRate > 100){
                    if(heartRate > 120){
                        if(heartRate > 140){
                            if(heartRate > 160){
                                heartRateType = HeartRateType.LIMIT;
                            }else{
                                heartRateType = HeartRateType.STAMINA;
                            }
                        }else{
                            heartRateType = HeartRateType.BURN_FAT;
                        }
                    }else{
                        heartRateType = HeartRateType.WARM_UP;
                    }
                }else{
                    heartRateType = HeartRateType.DEFAULT;
                }

            }else{
                heartRateType = HeartRateType.EMPTY;
            }

            // The first sample has nothing to compare with, so it only opens the segment, and only
            // if it is valid.
            if(i == 0){
                if(heartRate < 255 && heartRate > 30){
                    values.add(new Entry(i, heartRate));
                }
                continue;
            }

            // The previous sample is classified the same way. startValueColor is the color used
            // for a segment closed at this step, because an open segment always runs in the
            // previous sample's zone. When the previous sample is EMPTY, the branch just below
            // returns to the loop before startValueColor is read.
            int lastIndex = i - 1;
            Integer lastHeartRate = datas.get(lastIndex);
            HeartRateType lastHeartTate;
            int startValueColor;

            if(lastHeartRate < 255 && lastHeartRate > 30){

                if(lastHeartRate > 100){
                    if(lastHeartRate > 120){
                        if(lastHeartRate > 140){
                            if(lastHeartRate > 160){
                                lastHeartTate = HeartRateType.LIMIT;
                                startValueColor = limitColor;
                            }else{
                                lastHeartTate = HeartRateType.STAMINA;
                                startValueColor = staminaColor;
                            }
                        }else{
                            lastHeartTate = HeartRateType.BURN_FAT;
                            startValueColor = burnFatColor;
                        }
                    }else{
                        lastHeartTate = HeartRateType.WARM_UP;
                        startValueColor = warmUpColor;
                    }
                }else{
                    lastHeartTate = HeartRateType.DEFAULT;
                    startValueColor = defaultColor;
                }

            }else{
                lastHeartTate = HeartRateType.EMPTY;
                startValueColor = defaultColor;
            }

            // Previous sample invalid: a valid current sample opens a new segment, and an invalid
            // one adds nothing.
            if(!(lastHeartRate < 255 && lastHeartRate > 30)){
                if(heartRate < 255 && heartRate > 30){
                    if(i >= 2){
                        // If the sample two back was valid, the gap at i-1 was already bridged on
                        // the previous iteration, which added this sample as j; adding it again
                        // would duplicate the point.
                        if(datas.get(i - 2) <= 254 && datas.get(i - 2) >= 31){
                            continue;
                        }
                    }
                    values.add(new Entry(i, heartRate));
                }
                continue;
            }

            // Previous sample valid, current sample invalid. The line either bridges this single
            // gap to the next sample or ends here.
            if(!(heartRate < 255 && heartRate > 30)){

                // A next sample exists only when i is not the last index.
                if(i != datas.size() - 1){
                    int j = i + 1;
                    Integer nextHeartRate = datas.get(j);

                    if(nextHeartRate <= 254 && nextHeartRate >= 31){
                        HeartRateType nextHeartTate;

                        // Same zone thresholds, applied to the sample after the gap.
                        if(nextHeartRate < 255 && nextHeartRate > 30){
                            if(nextHeartRate > 100){
                                if(nextHeartRate > 120){
                                    if(nextHeartRate > 140){
                                        if(nextHeartRate > 160){
                                            nextHeartTate = HeartRateType.LIMIT;
                                        }else{
                                            nextHeartTate = HeartRateType.STAMINA;
                                        }
                                    }else{
                                        nextHeartTate = HeartRateType.BURN_FAT;
                                    }
                                }else{
                                    nextHeartTate = HeartRateType.WARM_UP;
                                }
                            }else{
                                nextHeartTate = HeartRateType.DEFAULT;
                            }
                        }else{
                            nextHeartTate = HeartRateType.EMPTY;
                        }

                        // Same zone on both sides of the gap: the open segment is extended
                        // straight to j and the invalid sample is skipped.
                        if(lastHeartTate == nextHeartTate){
                            values.add(new Entry(j, nextHeartRate));
                        }else{
                            // bridge the invalid sample: split the line from the previous to the next
                            // sample at each zone boundary it crosses (the step between them is 2)
                            int offset = lastHeartRate * j - nextHeartRate * lastIndex;
                            // slope is never zero here, since values in different zones cannot be
                            // equal.
                            int slope = nextHeartRate - lastHeartRate;
                            float growth;
                            float crossValue;

                            // Each case cuts the open segment at the first boundary in the
                            // direction of travel and closes it in the previous zone's color. It
                            // then adds a two-point piece for each further zone passed through and
                            // stops before the next sample's zone, leaving growth and crossValue
                            // at the last cut point.
                            switch (lastHeartTate){
                                case WARM_UP:
                                    // From WARM_UP, a DEFAULT target means the line goes down
                                    // through 100; any other target means it goes up through 120.
                                    if(nextHeartTate == HeartRateType.DEFAULT){
                                        growth = (200.0f - offset) / slope;
                                        values.add(new Entry(growth, 100));
                                        lineDataSets.add(createLineDataSet(startValueColor, values));
                                        crossValue = 100;
                                    }else{
                                        growth = (240.0f - offset) / slope;
                                        values.add(new Entry(growth, 120));
                                        lineDataSets.add(createLineDataSet(startValueColor, values));
                                        crossValue = 120;

                                        if(nextHeartTate != HeartRateType.BURN_FAT){
                                            values = new ArrayList<>(2);

                                            values.add(new Entry(growth, 120));
                                            growth = (280.0f - offset) / slope;
                                            values.add(new Entry(growth, 140));
                                            lineDataSets.add(createLineDataSet(burnFatColor, values));
                                            crossValue = 140;

                                            if(nextHeartTate == HeartRateType.LIMIT){
                                                values = new ArrayList<>(2);

                                                values.add(new Entry(growth, 140));
                                                growth = (320.0f - offset) / slope;
                                                values.add(new Entry(growth, 160));
                                                lineDataSets.add(createLineDataSet(staminaColor, values));
                                                crossValue = 160;
                                            }
                                        }
                                    }

                                    break;

                                case BURN_FAT:
                                    // BURN_FAT has zones on both sides, so the direction is read
                                    // from the two values rather than from the target zone.
                                    if(lastHeartRate < nextHeartRate){
                                        growth = (280.0f - offset) / slope;
                                        values.add(new Entry(growth, 140));
                                        lineDataSets.add(createLineDataSet(startValueColor, values));
                                        crossValue = 140;

                                        if(nextHeartTate == HeartRateType.LIMIT){
                                            values = new ArrayList<>(2);

                                            values.add(new Entry(growth, 140));
                                            growth = (320.0f - offset) / slope;
                                            values.add(new Entry(growth, 160));
                                            lineDataSets.add(createLineDataSet(staminaColor, values));
                                            crossValue = 160;
                                        }
                                    }else{
                                        growth = (240.0f - offset) / slope;
                                        values.add(new Entry(growth, 120));
                                        lineDataSets.add(createLineDataSet(startValueColor, values));
                                        crossValue = 120;

                                        if(nextHeartTate == HeartRateType.DEFAULT){
                                            values = new ArrayList<>(2);

                                            values.add(new Entry(growth, 120));
                                            growth = (200.0f - offset) / slope;
                                            values.add(new Entry(growth, 100));
                                            lineDataSets.add(createLineDataSet(warmUpColor, values));
                                            crossValue = 100;
                                        }
                                    }
                                    break;

                                case STAMINA:
                                    if(nextHeartTate == HeartRateType.LIMIT){
                                        growth = (320.0f - offset) / slope;
                                        values.add(new Entry(growth, 160));
                                        lineDataSets.add(createLineDataSet(startValueColor, values));
                                        crossValue = 160;
                                    }else{
                                        growth = (280.0f - offset) / slope;
                                        values.add(new Entry(growth, 140));
                                        lineDataSets.add(createLineDataSet(startValueColor, values));
                                        crossValue = 140;

                                        if(nextHeartTate != HeartRateType.BURN_FAT){
                                            values = new ArrayList<>(2);

                                            values.add(new Entry(growth, 140));
                                            growth = (240.0f - offset) / slope;
                                            values.add(new Entry(growth, 120));
                                            lineDataSets.add(createLineDataSet(burnFatColor, values));
                                            crossValue = 120;

                                            if(nextHeartTate == HeartRateType.DEFAULT){
                                                values = new ArrayList<>(2);

                                                values.add(new Entry(growth, 120));
                                                growth = (200.0f - offset) / slope;
                                                values.add(new Entry(growth, 100));
                                                lineDataSets.add(createLineDataSet(warmUpColor, values));
                                                crossValue = 100;
                                            }
                                        }
                                    }

                                    break;

                                // From LIMIT the line can only go down, so each boundary from 160
                                // down to the target zone is cut in turn.
                                case LIMIT:
                                    growth = (320.0f - offset) / slope;
                                    values.add(new Entry(growth, 160));
                                    lineDataSets.add(createLineDataSet(startValueColor, values));
                                    crossValue = 160;

                                    if(nextHeartTate != HeartRateType.STAMINA){
                                        values = new ArrayList<>(2);

                                        values.add(new Entry(growth, 160));
                                        growth = (280.0f - offset) / slope;
                                        values.add(new Entry(growth, 140));
                                        lineDataSets.add(createLineDataSet(staminaColor, values));
                                        crossValue = 140;

                                        if(nextHeartTate != HeartRateType.BURN_FAT){
                                            values = new ArrayList<>(2);

                                            values.add(new Entry(growth, 140));
                                            growth = (240.0f - offset) / slope;
                                            values.add(new Entry(growth, 120));
                                            lineDataSets.add(createLineDataSet(burnFatColor, values));
                                            crossValue = 120;

                                            if(nextHeartTate != HeartRateType.WARM_UP){
                                                values = new ArrayList<>(2);

                                                values.add(new Entry(growth, 120));
                                                growth = (200.0f - offset) / slope;
                                                values.add(new Entry(growth, 100));
                                                lineDataSets.add(createLineDataSet(warmUpColor, values));
                                                crossValue = 100;
                                            }
                                        }
                                    }

                                    break;

                                // Reached only for DEFAULT, because an EMPTY previous sample
                                // returned to the loop earlier; from DEFAULT the line can only go
                                // up.
                                default:
                                    growth = (200.0f - offset) / slope;
                                    values.add(new Entry(growth, 100));
                                    lineDataSets.add(createLineDataSet(startValueColor, values));
                                    crossValue = 100;

                                    if(nextHeartTate != HeartRateType.WARM_UP){
                                        values = new ArrayList<>(2);

                                        values.add(new Entry(growth, 100));
                                        growth = (240.0f - offset) / slope;
                                        values.add(new Entry(growth, 120));
                                        lineDataSets.add(createLineDataSet(warmUpColor, values));
                                        crossValue = 120;

                                        if(nextHeartTate != HeartRateType.BURN_FAT){
                                            values = new ArrayList<>(2);

                                            values.add(new Entry(growth, 120));
                                            growth = (280.0f - offset) / slope;
                                            values.add(new Entry(growth, 140));
                                            lineDataSets.add(createLineDataSet(burnFatColor, values));
                                            crossValue = 140;

                                            if(nextHeartTate != HeartRateType.STAMINA){
                                                values = new ArrayList<>(2);

                                                values.add(new Entry(growth, 140));
                                                growth = (320.0f - offset) / slope;
                                                values.add(new Entry(growth, 160));
                                                lineDataSets.add(createLineDataSet(staminaColor, values));
                                                crossValue = 160;
                                            }
                                        }
                                    }

                                    break;
                            }

                            // Opens the next segment from the last cut point to the sample after
                            // the gap; its color is chosen only when it is later closed.
                            values = new ArrayList<>();
                            values.add(new Entry(growth, crossValue));
                            values.add(new Entry(j, nextHeartRate));
                        }

                        // When j is the last index, iteration j stops at the sample-two-back test,
                        // so the segment holding j has to be closed here, in j's zone color.
                        if(i == datas.size() - 2){
                            int color = nextHeartTate == HeartRateType.DEFAULT ? defaultColor :
                                    nextHeartTate == HeartRateType.WARM_UP ? warmUpColor :
                                            nextHeartTate == HeartRateType.BURN_FAT ? burnFatColor :
                                                    nextHeartTate == HeartRateType.STAMINA ? staminaColor : limitColor;
                            lineDataSets.add(createLineDataSet(color, values));
                        }
                    }else{
                        // Two invalid samples in a row end the line: a segment with at least two
                        // points is closed, and a lone point is dropped.
                        if(values.size() > 1){
                            lineDataSets.add(createLineDataSet(startValueColor, values));
                            // The list handed to the data set is left untouched and a new one is
                            // started.
                            values = new ArrayList<>();
                        }else{
                            values.clear();
                        }
                    }
                }else{
                    // The last sample is invalid, so the open segment is closed if it has at least
                    // two points.
                    if(values.size() > 1){
                        lineDataSets.add(createLineDataSet(startValueColor, values));
                    }
                }

            }else{

                // When the zone is unchanged, the sample is simply appended to the open segment
                // below.
                if(lastHeartTate != heartRateType){
                    // split the line at each zone boundary crossed between the previous and this sample
                    int offset = lastHeartRate * i - heartRate * lastIndex;
                    // Never zero here, since two values in different zones cannot be equal.
                    int slope = heartRate - lastHeartRate;
                    float growth;
                    float crossValue;

                    // Mirrors the switch for the bridged gap, using the single-step boundaries
                    // 100, 120, 140 and 160.
                    switch (lastHeartTate){
                        case WARM_UP:
                            if(heartRateType == HeartRateType.DEFAULT){
                                growth = (100.0f - offset) / slope;
                                values.add(new Entry(growth, 100));
                                lineDataSets.add(createLineDataSet(startValueColor, values));
                                crossValue = 100;
                            }else{
                                growth = (120.0f - offset) / slope;
                                values.add(new Entry(growth, 120));
                                lineDataSets.add(createLineDataSet(startValueColor, values));
                                crossValue = 120;

                                if(heartRateType != HeartRateType.BURN_FAT){
                                    values = new ArrayList<>(2);

                                    values.add(new Entry(growth, 120));
                                    growth = (140.0f - offset) / slope;
                                    values.add(new Entry(growth, 140));
                                    lineDataSets.add(createLineDataSet(burnFatColor, values));
                                    crossValue = 140;

                                    if(heartRateType == HeartRateType.LIMIT){
                                        values = new ArrayList<>(2);

                                        values.add(new Entry(growth, 140));
                                        growth = (160.0f - offset) / slope;
                                        values.add(new Entry(growth, 160));
                                        lineDataSets.add(createLineDataSet(staminaColor, values));
                                        crossValue = 160;
                                    }
                                }
                            }

                            break;

                        case BURN_FAT:
                            // Direction for BURN_FAT is read from the values, since it has zones
                            // both above and below.
                            if(lastHeartRate < heartRate){
                                growth = (140.0f - offset) / slope;
                                values.add(new Entry(growth, 140));
                                lineDataSets.add(createLineDataSet(startValueColor, values));
                                crossValue = 140;

                                if(heartRateType == HeartRateType.LIMIT){
                                    values = new ArrayList<>(2);

                                    values.add(new Entry(growth, 140));
                                    growth = (160.0f - offset) / slope;
                                    values.add(new Entry(growth, 160));
                                    lineDataSets.add(createLineDataSet(staminaColor, values));
                                    crossValue = 160;
                                }
                            }else{
                                growth = (120.0f - offset) / slope;
                                values.add(new Entry(growth, 120));
                                lineDataSets.add(createLineDataSet(startValueColor, values));
                                crossValue = 120;

                                if(heartRateType == HeartRateType.DEFAULT){
                                    values = new ArrayList<>(2);

                                    values.add(new Entry(growth, 120));
                                    growth = (100.0f - offset) / slope;
                                    values.add(new Entry(growth, 100));
                                    lineDataSets.add(createLineDataSet(warmUpColor, values));
                                    crossValue = 100;
                                }
                            }
                            break;

                        case STAMINA:
                            if(heartRateType == HeartRateType.LIMIT){
                                growth = (160.0f - offset) / slope;
                                values.add(new Entry(growth, 160));
                                lineDataSets.add(createLineDataSet(startValueColor, values));
                                crossValue = 160;
                            }else{
                                growth = (140.0f - offset) / slope;
                                values.add(new Entry(growth, 140));
                                lineDataSets.add(createLineDataSet(startValueColor, values));
                                crossValue = 140;

                                if(heartRateType != HeartRateType.BURN_FAT){
                                    values = new ArrayList<>(2);

                                    values.add(new Entry(growth, 140));
                                    growth = (120.0f - offset) / slope;
                                    values.add(new Entry(growth, 120));
                                    lineDataSets.add(createLineDataSet(burnFatColor, values));
                                    crossValue = 120;

                                    if(heartRateType == HeartRateType.DEFAULT){
                                        values = new ArrayList<>(2);

                                        values.add(new Entry(growth, 120));
                                        growth = (100.0f - offset) / slope;
                                        values.add(new Entry(growth, 100));
                                        lineDataSets.add(createLineDataSet(warmUpColor, values));
                                        crossValue = 100;
                                    }
                                }
                            }

                            break;

                        // LIMIT can only be left downwards.
                        case LIMIT:
                            growth = (160.0f - offset) / slope;
                            values.add(new Entry(growth, 160));
                            lineDataSets.add(createLineDataSet(startValueColor, values));
                            crossValue = 160;

                            if(heartRateType != HeartRateType.STAMINA){
                                values = new ArrayList<>(2);

                                values.add(new Entry(growth, 160));
                                growth = (140.0f - offset) / slope;
                                values.add(new Entry(growth, 140));
                                lineDataSets.add(createLineDataSet(staminaColor, values));
                                crossValue = 140;

                                if(heartRateType != HeartRateType.BURN_FAT){
                                    values = new ArrayList<>(2);

                                    values.add(new Entry(growth, 140));
                                    growth = (120.0f - offset) / slope;
                                    values.add(new Entry(growth, 120));
                                    lineDataSets.add(createLineDataSet(burnFatColor, values));
                                    crossValue = 120;

                                    if(heartRateType != HeartRateType.WARM_UP){
                                        values = new ArrayList<>(2);

                                        values.add(new Entry(growth, 120));
                                        growth = (100.0f - offset) / slope;
                                        values.add(new Entry(growth, 100));
                                        lineDataSets.add(createLineDataSet(warmUpColor, values));
                                        crossValue = 100;
                                    }
                                }
                            }

                            break;

                        // Reached only for DEFAULT, because EMPTY samples never get this far; the
                        // line can only go up.
                        default:
                            growth = (100.0f - offset) / slope;
                            values.add(new Entry(growth, 100));
                            lineDataSets.add(createLineDataSet(startValueColor, values));
                            crossValue = 100;

                            if(heartRateType != HeartRateType.WARM_UP){
                                values = new ArrayList<>(2);

                                values.add(new Entry(growth, 100));
                                growth = (120.0f - offset) / slope;
                                values.add(new Entry(growth, 120));
                                lineDataSets.add(createLineDataSet(warmUpColor, values));
                                crossValue = 120;

                                if(heartRateType != HeartRateType.BURN_FAT){
                                    values = new ArrayList<>(2);

                                    values.add(new Entry(growth, 120));
                                    growth = (140.0f - offset) / slope;
                                    values.add(new Entry(growth, 140));
                                    lineDataSets.add(createLineDataSet(burnFatColor, values));
                                    crossValue = 140;

                                    if(heartRateType != HeartRateType.STAMINA){
                                        values = new ArrayList<>(2);

                                        values.add(new Entry(growth, 140));
                                        growth = (160.0f - offset) / slope;
                                        values.add(new Entry(growth, 160));
                                        lineDataSets.add(createLineDataSet(staminaColor, values));
                                        crossValue = 160;
                                    }
                                }
                            }

                            break;
                    }

                    // The new open segment starts exactly at the last cut point, so neighboring
                    // segments meet with no visible gap.
                    values = new ArrayList<>();
                    values.add(new Entry(growth, crossValue));
                }

                values.add(new Entry(i, heartRate));

                // The last sample closes the open segment in its own zone color. The ternary chain
                // falls through to limitColor only for LIMIT, since EMPTY samples never reach
                // here.
                if(i == datas.size() - 1){
                    int color = heartRateType == HeartRateType.DEFAULT ? defaultColor :
                            heartRateType == HeartRateType.WARM_UP ? warmUpColor :
                                    heartRateType == HeartRateType.BURN_FAT ? burnFatColor :
                                            heartRateType == HeartRateType.STAMINA ? staminaColor : limitColor;
                    lineDataSets.add(createLineDataSet(color, values));
                }
            }
        }

        // If no segment was closed, the chart's data is left as it was; after onClick's clear,
        // that means the no-data text stays visible.
        if(lineDataSets.size() > 0){
            // invalidate is needed after setData for the new segments to be drawn.
            lineChart.setData(new LineData(lineDataSets));
            lineChart.invalidate();
        }
    }

    /**
     * Handles the reply to both the first request and the month requests, which share the code
     * 212.
     */
    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what){
            case 212:
                // msg.obj is expected to be a BaseResponse whose getMsg returns a list of
                // HeartRateInfo. The casts are unchecked, so any other type fails with a
                // ClassCastException.
                BaseResponse response = (BaseResponse) msg.obj;
                if(response != null && response.getMsg() != null){
                    // An empty month returns before the date label, the chart or the list are
                    // touched, so they keep the state onClick left them in.
                    if(((List<HeartRateInfo>)response.getMsg()).size() == 0){
                        return;
                    }
                    // Appends rather than replaces. The list is empty beforehand only because it
                    // is freshly constructed or cleared in onClick.
                    heartRates.addAll((Collection<HeartRateInfo>) response.getMsg());
                    // The date label always describes the first record, the one drawChart plots:
                    // "today" when its date string equals todayDate, otherwise its month and day.
                    if(heartRates.get(0).getRecordDate().equals(todayDate)){
                        dateText.setText(getString(R.string.today));
                    }else{
                        dateText.setText(heartRates.get(0).getMonthAndDayString());
                    }

                    // drawChart reads index 0, which the size check above guarantees exists.
                    drawChart();
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Only the two arrows are registered with this listener; either click steps the month, resets
     * the views and requests the new month.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_arrow_left:
                // Stepping back from month 1 gives 0, which wraps to month 12 of the previous
                // year.
                displayMonth--;
                if(displayMonth < 1){
                    displayYear--;
                    displayMonth = 12;
                }
                // Same limit test as in initViews: the left arrow disappears once both year and
                // month are at or below it.
                if(displayYear <= 2017 && displayMonth <= 8){
                    arrowLeft.setVisibility(View.GONE);
                }
                // After stepping back there is always a later month, so the right arrow is shown
                // again.
                arrowRight.setVisibility(View.VISIBLE);
                break;

            case R.id.img_arrow_right:
                // Stepping forward from month 12 wraps to month 1 of the next year.
                displayMonth++;
                if(displayMonth > 12){
                    displayYear++;
                    displayMonth = 1;
                }
                // Reaching the clock's current month hides the right arrow, so the display cannot
                // move past it.
                if(displayYear == currentYear && displayMonth == currentMonth){
                    arrowRight.setVisibility(View.GONE);
                }
                arrowLeft.setVisibility(View.VISIBLE);
                break;
        }

        yearText.setText(String.valueOf(displayYear));
        monthText.setText(String.valueOf(displayMonth));

        // Chart and list are emptied before the request, so the old month is not shown while
        // waiting and the reply is appended to an empty list.
        lineChart.clear();
        heartRates.clear();
        adapter.notifyDataSetChanged();

        List<Object> params = new ArrayList<>(2);
        params.add(app.getCurrentUserId());
        // The month is zero-padded, so month 3 is sent as the year followed by "-03" and month 11
        // as the year followed by "-11".
        params.add(displayMonth < 10 ? (displayYear + "-0" + displayMonth) : (displayYear + "-" + displayMonth));
        requestDefault(212, params);
    }
}
