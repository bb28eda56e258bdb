/*
 * Shows one day's heart-rate samples as a line chart colored by zone, with the minutes spent in
 * each zone as numbers and as bars of proportional width, a morning-pulse card and, for today's
 * view, a row that opens the history screen. The record comes from the "HeartRateInfo" argument
 * or, when that is absent, from a request keyed by the stored user id and today's date, whose
 * reply arrives in onMessageReceived. Drawing needs both the record and the measured width of the
 * reference bar. So refreshChart runs from whichever of onMessageReceived, refreshTitle or
 * onGlobalLayout finds both ready, and layoutReady and pendingRefresh cover a reply that arrives
 * before layout.
 */
package com.quasanor.VRSport.fragment.health;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.health.HeartRateInfo;
import com.quasanor.VRSport.util.NetworkUtil;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 心率Fragment
 */
public class HeartRateFragment extends BaseFragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Zones that refreshChart assigns to each sample: EMPTY for 30 or less or for 255 and above,
     * DEFAULT up to 100, WARM_UP 101 to 120, BURN_FAT 121 to 140, STAMINA 141 to 160 and LIMIT
     * above 160. Only the four zones from WARM_UP up add to the minute totals; EMPTY samples are
     * never plotted.
     */
    private enum HeartRateType {
        EMPTY, DEFAULT, WARM_UP, BURN_FAT, STAMINA, LIMIT
    }

    /**
     * Request code passed to requestDefault and matched against Message.what in onMessageReceived
     * and onErrorMessage, so only replies to this request change the fragment's state.
     */
    private static final int REQUEST_HEART_RATE = 212;

    /**
     * Record being shown. It is set from the arguments in refreshTitle or from the first element
     * of the response list, and read by refreshChart and onResume.
     */
    private HeartRateInfo heartRateInfo;

    private RelativeLayout hasMorningPulseLayout;

    private TextView dateText;

    private TextView heartRateText;
    private TextView heartRateTimeText;

    private TextView warmUpMinuteText;
    private TextView burnFatMinuteText;
    private TextView staminaMinuteText;
    private TextView limitMinuteText;

    private TextView morningPulseText;

    private TextView noMorningPulseText;
    private RelativeLayout heartRateHistoryLayout;

    private LineChart lineChart;

    /**
     * Reference bar whose measured width is the full length that the four zone bars are scaled
     * against; its global-layout callback is what marks the layout as ready.
     */
    private View standardView;
    private View warmUpView;
    private View burnFatView;
    private View staminaView;
    private View limitView;

    /**
     * Width in pixels of standardView, read once in onGlobalLayout. It stays zero until then,
     * which is why every call to refreshChart waits for layoutReady.
     */
    private int viewWidth;

    /**
     * True once onGlobalLayout has measured standardView; refreshChart is called only after this
     * is set.
     */
    private boolean layoutReady;

    /**
     * Set when the response arrives before layout has been measured, so that onGlobalLayout draws
     * the chart then and the data is not left undrawn.
     */
    private boolean pendingRefresh;

    /**
     * Morning pulse read from the "morningPulse" argument, where 0 means none was recorded and the
     * empty-state text is shown instead. It is passed on to MorningPulseFragment when its row is
     * tapped.
     */
    private int morningPulse;

    private SharedPreferences preferences;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_health_heart_rate;
    }

    @Override
    protected int getBackgroundColor() {
        // Opaque light gray, written in ARGB form with a full alpha byte.
        return 0xfff5f5f5;
    }

    /**
     * Binds the views, wires the two clickable rows to onClick and sets up the chart axes once.
     * The chart data itself is filled later by refreshChart, and only after layout, because the
     * bar widths depend on a measured width.
     */
    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);

        lineChart = (LineChart) findView(R.id.lineChart);

        dateText = (TextView) findView(R.id.tv_date);

        heartRateText = (TextView) findView(R.id.tv_heart_rate);
        heartRateTimeText = (TextView) findView(R.id.tv_heart_rate_time);

        warmUpMinuteText = (TextView) findView(R.id.tv_warm_up_minute);
        burnFatMinuteText = (TextView) findView(R.id.tv_burn_fat_minute);
        staminaMinuteText = (TextView) findView(R.id.tv_stamina_minute);
        limitMinuteText = (TextView) findView(R.id.tv_limit_minute);

        morningPulseText = (TextView) findView(R.id.tv_morning_pulse);

        noMorningPulseText = (TextView) findView(R.id.tv_no_morning_pulse);

        standardView = findView(R.id.view_standard);
        warmUpView = findView(R.id.view_warm_up);
        burnFatView = findView(R.id.view_burn_fat);
        staminaView = findView(R.id.view_stamina);
        limitView = findView(R.id.view_limit);

        hasMorningPulseLayout = (RelativeLayout) findView(R.id.ly_has_morning_pulse);

        heartRateHistoryLayout = (RelativeLayout) findView(R.id.ly_heart_rate_history);
        heartRateHistoryLayout.setOnClickListener(this);
        ((RelativeLayout) findView(R.id.ly_morning_pulse)).setOnClickListener(this);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setLabelCount(3);
        // The range 0 to 287 holds 288 slots, one per sample index at 5 minutes each, which covers
        // exactly one day of 1440 minutes.
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(287);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.rgb(241, 146, 33));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Only whole indexes get a label. For example index 150 is 750 minutes, which
                // formats as "12:30", and the last index 287 gives "23:55"; fractional axis values
                // return an empty label.
                int index = (int) value;
                if (index == value) {
                    // one sample every 5 minutes
                    int totalMinutes = index * 5;
                    int hour = totalMinutes / 60;
                    int minute = totalMinutes % 60;
                    // Hours and minutes are padded to two digits by hand, so 9 hours and 5 minutes
                    // becomes "09:05".
                    return (hour < 10 ? ("0" + hour) : hour) + ":" + (minute < 10 ? ("0" + minute) : minute);
                }
                return "";
            }
        });

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setLabelCount(3);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextColor(Color.rgb(241, 146, 33));
        leftAxis.setGridColor(Color.rgb(241, 146, 33));
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Same rule as on the x axis: whole values print as plain integers and any
                // fractional tick prints nothing.
                int entry = (int) value;
                if (entry == value) {
                    return String.valueOf(entry);
                }
                return "";
            }
        });

        // Text the chart shows while it holds no data, which is the case after it is cleared when
        // refreshChart then builds no data sets.
        lineChart.setNoDataText(getString(R.string.no_heart_rate_data));
        lineChart.setViewPortOffsetTop(0);
        // The right axis and the legend are turned off; the zone colors alone tell the pieces
        // apart.
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getLegend().setEnabled(false);

        // An empty Description keeps the chart library from drawing its default description label.
        Description description = new Description();
        description.setText("");
        lineChart.setDescription(description);

        // The bar's width is not known yet during initViews; onGlobalLayout reads it once
        // standardView has been laid out.
        standardView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Source of the "userId" value sent with the heart-rate request in refreshTitle.
        preferences = getDefaultPrefs();
    }

    /**
     * Builds one colored piece of the chart line. The low cubic intensity keeps each curve close
     * to the straight lines between points, which is what the crossing-point math in refreshChart
     * assumes. Values, circles and highlighting are off so that only the line is drawn.
     */
    private LineDataSet createDataSet(int color, List<Entry> entries) {
        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setLineWidth(3f);
        dataSet.setCubicIntensity(0.05f);
        dataSet.setDrawValues(false);
        dataSet.setDrawCircles(false);
        dataSet.setHighlightEnabled(false);
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setColor(color);
        dataSet.setCircleColor(color);
        return dataSet;
    }

    /**
     * Keeps a second request from being sent while one is in flight. It is set in refreshTitle and
     * cleared by both the success reply and the error reply.
     */
    private boolean requesting;

    @Override
    public void onErrorMessage(Message msg) {
        // On a failed request only the in-flight flag is cleared, so the next refreshTitle can try
        // again. The chart keeps whatever it showed before.
        if (msg.what == REQUEST_HEART_RATE) {
            requesting = false;
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.heart_rate);
    }

    @Override
    public void onMessageReceived(Message msg) {
        // Takes the first element of the response list as the day's record. A missing or empty
        // list leaves heartRateInfo unchanged and draws nothing. If the layout has not been
        // measured yet, the draw is deferred through pendingRefresh to onGlobalLayout.
        if (msg.what == REQUEST_HEART_RATE) {
            final BaseResponse heartRates = (BaseResponse) msg.obj;
            // The payload must be a List whose elements are HeartRateInfo; the raw casts are not
            // checked at compile time.
            if (heartRates != null && heartRates.getMsg() != null && ((List) heartRates.getMsg()).size() > 0) {
                heartRateInfo = (HeartRateInfo) ((List) heartRates.getMsg()).get(0);
                if (layoutReady) {
                    refreshChart();
                } else {
                    pendingRefresh = true;
                }
            }
            // Cleared whether or not the reply held data, so a later refreshTitle may send the
            // request again.
            requesting = false;
        }
    }

    @Override
    public void refreshTitle() {
        // Refreshes the screen from its arguments. Without a "HeartRateInfo" argument it requests
        // today's record, but only when no request is pending and the network is up. With the
        // argument it redraws at once if the layout is ready, and otherwise leaves the draw to
        // onGlobalLayout. It then sets the morning-pulse card and the history row from the
        // arguments. heartRateInfo is overwritten on every call, so a record loaded by an earlier
        // request is replaced by null when the arguments carry none.
        heartRateInfo = getArgs().getParcelable("HeartRateInfo");
        if (heartRateInfo == null && !requesting && NetworkUtil.isNetworkAvailable(activity)) {
            requesting = true;
            List<Object> paramlist = new ArrayList<>(2);
            // Parameters go in this order: the stored user id, or an empty string when none is
            // stored, then the date.
            paramlist.add(preferences.getString("userId", ""));
            // The date is today by the device clock, formatted as a four-digit year, two-digit
            // month and two-digit day joined by hyphens.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            paramlist.add(formatter.format(new Date(System.currentTimeMillis())));
            requestDefault(REQUEST_HEART_RATE, paramlist);
        } else if (layoutReady && heartRateInfo != null) {
            // Clearing first removes the previous data sets. If the new record then yields none,
            // the chart stays empty and shows its no-data text.
            lineChart.clear();
            refreshChart();
        }
        morningPulse = getArgs().getInt("morningPulse", 0);
        // Zero, which is also the default when the argument is missing, shows the empty-state text
        // and hides the value layout.
        if (morningPulse == 0) {
            noMorningPulseText.setVisibility(View.VISIBLE);
            hasMorningPulseLayout.setVisibility(View.INVISIBLE);
        } else {
            noMorningPulseText.setVisibility(View.INVISIBLE);
            hasMorningPulseLayout.setVisibility(View.VISIBLE);
            morningPulseText.setText(String.valueOf(morningPulse));
        }

        // The history entry appears only in today's view; a missing "isToday" argument counts as
        // today.
        if (getArgs().getBoolean("isToday", true)) {
            heartRateHistoryLayout.setVisibility(View.VISIBLE);
        } else {
            heartRateHistoryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The history row opens HeartRateHistoryFragment with no arguments,
        // and the morning-pulse row passes the current morningPulse to MorningPulseFragment.
        switch (v.getId()) {
            case R.id.ly_heart_rate_history: {
                activity.startFragment(HeartRateHistoryFragment.class);
                break;
            }
            case R.id.ly_morning_pulse: {
                Bundle bundle = new Bundle();
                bundle.putInt("morningPulse", morningPulse);
                activity.startFragmentWithArgs(MorningPulseFragment.class, bundle);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onGlobalLayout() {
        // Runs only once, because the listener removes itself first and later layout passes do not
        // redraw. It records the bar width and marks the layout as ready. It then draws if a
        // response was deferred or a record already came from the arguments; otherwise it waits
        // for onMessageReceived.
        standardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        viewWidth = standardView.getWidth();
        layoutReady = true;
        if (pendingRefresh) {
            pendingRefresh = false;
        } else if (heartRateInfo == null) {
            return;
        }
        refreshChart();
    }

    /**
     * Draws the whole day from heartRateInfo, which must be non-null, and sizes the bars from
     * viewWidth. Samples are one per 5 minutes, plotted at x equal to their index. Neighbouring
     * valid samples in the same zone go into one open piece. When two neighbours lie in different
     * zones, the line between them is cut at each zone boundary it crosses, so each finished piece
     * is a separate data set in one zone color. A single invalid sample between two valid ones is
     * bridged over; a longer gap ends the open piece.
     */
    private void refreshChart() {
        // For a past day the header shows the record's date and blanks the newest-reading fields.
        boolean isToday = getArgs().getBoolean("isToday", true);
        if (isToday) {
            dateText.setText(getString(R.string.today));
            heartRateText.setText(heartRateInfo.getNewestHeartRate());
            heartRateTimeText.setText(heartRateInfo.getNewestHeartRateTime(activity));
        } else {
            dateText.setText(heartRateInfo.getRecordDate());
            heartRateText.setText("");
            heartRateTimeText.setText("");
        }

        // One color per zone. EMPTY has no color of its own and falls back to defaultColor when it
        // is the previous sample's zone.
        int defaultColor = Color.rgb(109, 209, 207);
        int warmUpColor = Color.rgb(254, 199, 27);
        int burnFatColor = Color.rgb(244, 167, 74);
        int staminaColor = Color.rgb(244, 131, 21);
        int limitColor = Color.rgb(244, 94, 21);

        // dataEntries is the piece still being built; dataSets collects finished pieces in the
        // order they are drawn.
        List<Entry> dataEntries = new ArrayList<>();
        List<ILineDataSet> dataSets = new ArrayList<>();

        int warmUpMinute = 0;
        int burnFatMinute = 0;
        int staminaMinute = 0;
        int limitMinute = 0;

        List<Integer> datas = this.heartRateInfo.getMeasureData();
        for (int i = 0; i < datas.size(); i++) {
            int current = datas.get(i);
            HeartRateType currentType;
            // Invalid values are 30 or less and 255 and above. For example 85 is DEFAULT, 120 is
            // still WARM_UP and 161 is LIMIT. Each sample in a zone above DEFAULT adds 5 minutes
            // to that zone's total, whether or not it is drawn.
            if (current >= 255 || current <= 30) {
                currentType = HeartRateType.EMPTY;
            } else if (current <= 100) {
                currentType = HeartRateType.DEFAULT;
            } else if (current <= 120) {
                currentType = HeartRateType.WARM_UP;
                warmUpMinute += 5;
            } else if (current <= 140) {
                currentType = HeartRateType.BURN_FAT;
                burnFatMinute += 5;
            } else if (current <= 160) {
                currentType = HeartRateType.STAMINA;
                staminaMinute += 5;
            } else {
                currentType = HeartRateType.LIMIT;
                limitMinute += 5;
            }

            // The first sample only starts the first piece, and only if it is valid, because there
            // is no earlier point to compare it with.
            if (i == 0) {
                if (current < 255 && current > 30) {
                    dataEntries.add(new Entry(i, current));
                }
                continue;
            }

            // The previous sample's zone selects the case below and sets preColor, the color of
            // the piece that the current sample may close.
            int previous = datas.get(i - 1);
            HeartRateType preType;
            int preColor;
            if (previous >= 255 || previous <= 30) {
                preType = HeartRateType.EMPTY;
                preColor = defaultColor;
            } else if (previous <= 100) {
                preType = HeartRateType.DEFAULT;
                preColor = defaultColor;
            } else if (previous <= 120) {
                preType = HeartRateType.WARM_UP;
                preColor = warmUpColor;
            } else if (previous <= 140) {
                preType = HeartRateType.BURN_FAT;
                preColor = burnFatColor;
            } else if (previous <= 160) {
                preType = HeartRateType.STAMINA;
                preColor = staminaColor;
            } else {
                preType = HeartRateType.LIMIT;
                preColor = limitColor;
            }

            // Four cases follow: both samples valid; previous valid and current invalid before the
            // last index; previous valid and current invalid at the last index; and previous
            // invalid with current valid. When both are invalid nothing happens.
            if (previous < 255 && previous > 30) {
                if (current < 255 && current > 30) {
                    // Same zone: the point simply extends the open piece.
                    if (preType == currentType) {
                        dataEntries.add(new Entry(i, current));
                    } else {
                        // Split the line where it crosses a zone boundary so each part gets its zone color
                        float nx;
                        // On the line from (i-1, previous) to (i, current), boundary Y is crossed
                        // at x = (Y - (previous*i - current*(i-1))) / (current - previous). For i
                        // = 10, previous 90, current 110 and Y = 100 this gives (100 + 90) / 20 =
                        // 9.5, halfway between the samples.
                        float ny;
                        // The open piece ends at the first boundary crossed and takes the previous
                        // zone's color. Each zone skipped entirely between the two samples gets a
                        // two-point piece in its own color, running between consecutive crossings.
                        // For example 110 to 150 closes the WARM_UP piece at 120 and adds a
                        // BURN_FAT piece from 120 to 140; the new STAMINA piece then starts at
                        // 140.
                        switch (preType) {
                            case WARM_UP:
                                // From WARM_UP, a move to DEFAULT is a fall across 100; any other
                                // zone means a rise across 120, then 140 and 160 as needed.
                                if (currentType == HeartRateType.DEFAULT) {
                                    nx = (100f - (previous * i - current * (i - 1))) / (current - previous);
                                    ny = 100;
                                    dataEntries.add(new Entry(nx, ny));
                                    dataSets.add(createDataSet(preColor, dataEntries));
                                } else {
                                    nx = (120f - (previous * i - current * (i - 1))) / (current - previous);
                                    ny = 120;
                                    dataEntries.add(new Entry(nx, ny));
                                    dataSets.add(createDataSet(preColor, dataEntries));
                                    if (currentType != HeartRateType.BURN_FAT) {
                                        List<Entry> crossEntries = new ArrayList<>(2);
                                        crossEntries.add(new Entry(nx, ny));
                                        nx = (140f - (previous * i - current * (i - 1))) / (current - previous);
                                        ny = 140;
                                        crossEntries.add(new Entry(nx, ny));
                                        dataSets.add(createDataSet(burnFatColor, crossEntries));
                                        if (currentType == HeartRateType.LIMIT) {
                                            crossEntries = new ArrayList<>(2);
                                            crossEntries.add(new Entry(nx, ny));
                                            nx = (160f - (previous * i - current * (i - 1))) / (current - previous);
                                            ny = 160;
                                            crossEntries.add(new Entry(nx, ny));
                                            dataSets.add(createDataSet(staminaColor, crossEntries));
                                        }
                                    }
                                }
                                break;
                            case BURN_FAT:
                                // BURN_FAT lies between zones on both sides, so the direction
                                // comes from comparing the samples. A rise crosses 140 and, on the
                                // way into LIMIT, also 160; a fall crosses 120 and, on the way
                                // into DEFAULT, also 100.
                                if (previous < current) {
                                    nx = (140f - (previous * i - current * (i - 1))) / (current - previous);
                                    ny = 140;
                                    dataEntries.add(new Entry(nx, ny));
                                    dataSets.add(createDataSet(preColor, dataEntries));
                                    if (currentType == HeartRateType.LIMIT) {
                                        List<Entry> crossEntries = new ArrayList<>(2);
                                        crossEntries.add(new Entry(nx, ny));
                                        nx = (160f - (previous * i - current * (i - 1))) / (current - previous);
                                        ny = 160;
                                        crossEntries.add(new Entry(nx, ny));
                                        dataSets.add(createDataSet(staminaColor, crossEntries));
                                    }
                                } else {
                                    nx = (120f - (previous * i - current * (i - 1))) / (current - previous);
                                    ny = 120;
                                    dataEntries.add(new Entry(nx, ny));
                                    dataSets.add(createDataSet(preColor, dataEntries));
                                    if (currentType == HeartRateType.DEFAULT) {
                                        List<Entry> crossEntries = new ArrayList<>(2);
                                        crossEntries.add(new Entry(nx, ny));
                                        nx = (100f - (previous * i - current * (i - 1))) / (current - previous);
                                        ny = 100;
                                        crossEntries.add(new Entry(nx, ny));
                                        dataSets.add(createDataSet(warmUpColor, crossEntries));
                                    }
                                }
                                break;
                            case STAMINA:
                                // From STAMINA only LIMIT lies above. Every other zone is a fall
                                // across 140, continuing across 120 and 100 as needed.
                                if (currentType == HeartRateType.LIMIT) {
                                    nx = (160f - (previous * i - current * (i - 1))) / (current - previous);
                                    ny = 160;
                                    dataEntries.add(new Entry(nx, ny));
                                    dataSets.add(createDataSet(preColor, dataEntries));
                                } else {
                                    nx = (140f - (previous * i - current * (i - 1))) / (current - previous);
                                    ny = 140;
                                    dataEntries.add(new Entry(nx, ny));
                                    dataSets.add(createDataSet(preColor, dataEntries));
                                    if (currentType != HeartRateType.BURN_FAT) {
                                        List<Entry> crossEntries = new ArrayList<>(2);
                                        crossEntries.add(new Entry(nx, ny));
                                        nx = (120f - (previous * i - current * (i - 1))) / (current - previous);
                                        ny = 120;
                                        crossEntries.add(new Entry(nx, ny));
                                        dataSets.add(createDataSet(burnFatColor, crossEntries));
                                        if (currentType == HeartRateType.DEFAULT) {
                                            crossEntries = new ArrayList<>(2);
                                            crossEntries.add(new Entry(nx, ny));
                                            nx = (100f - (previous * i - current * (i - 1))) / (current - previous);
                                            ny = 100;
                                            crossEntries.add(new Entry(nx, ny));
                                            dataSets.add(createDataSet(warmUpColor, crossEntries));
                                        }
                                    }
                                }
                                break;
                            case LIMIT:
                                // From LIMIT every change is a fall across 160, continuing down
                                // through 140, 120 and 100 until the current zone is reached.
                                nx = (160f - (previous * i - current * (i - 1))) / (current - previous);
                                ny = 160;
                                dataEntries.add(new Entry(nx, ny));
                                dataSets.add(createDataSet(preColor, dataEntries));
                                if (currentType != HeartRateType.STAMINA) {
                                    List<Entry> crossEntries = new ArrayList<>(2);
                                    crossEntries.add(new Entry(nx, ny));
                                    nx = (140f - (previous * i - current * (i - 1))) / (current - previous);
                                    ny = 140;
                                    crossEntries.add(new Entry(nx, ny));
                                    dataSets.add(createDataSet(staminaColor, crossEntries));
                                    if (currentType != HeartRateType.BURN_FAT) {
                                        crossEntries = new ArrayList<>(2);
                                        crossEntries.add(new Entry(nx, ny));
                                        nx = (120f - (previous * i - current * (i - 1))) / (current - previous);
                                        ny = 120;
                                        crossEntries.add(new Entry(nx, ny));
                                        dataSets.add(createDataSet(burnFatColor, crossEntries));
                                        if (currentType != HeartRateType.WARM_UP) {
                                            crossEntries = new ArrayList<>(2);
                                            crossEntries.add(new Entry(nx, ny));
                                            nx = (100f - (previous * i - current * (i - 1))) / (current - previous);
                                            ny = 100;
                                            crossEntries.add(new Entry(nx, ny));
                                            dataSets.add(createDataSet(warmUpColor, crossEntries));
                                        }
                                    }
                                }
                                break;
                            default:
                                // With both samples valid, this branch is reached only from
                                // DEFAULT, so every change is a rise across 100 and onward through
                                // the higher boundaries.
                                nx = (100f - (previous * i - current * (i - 1))) / (current - previous);
                                ny = 100;
                                dataEntries.add(new Entry(nx, ny));
                                dataSets.add(createDataSet(preColor, dataEntries));
                                if (currentType != HeartRateType.WARM_UP) {
                                    List<Entry> crossEntries = new ArrayList<>(2);
                                    crossEntries.add(new Entry(nx, ny));
                                    nx = (120f - (previous * i - current * (i - 1))) / (current - previous);
                                    ny = 120;
                                    crossEntries.add(new Entry(nx, ny));
                                    dataSets.add(createDataSet(warmUpColor, crossEntries));
                                    if (currentType != HeartRateType.BURN_FAT) {
                                        crossEntries = new ArrayList<>(2);
                                        crossEntries.add(new Entry(nx, ny));
                                        nx = (140f - (previous * i - current * (i - 1))) / (current - previous);
                                        ny = 140;
                                        crossEntries.add(new Entry(nx, ny));
                                        dataSets.add(createDataSet(burnFatColor, crossEntries));
                                        if (currentType != HeartRateType.STAMINA) {
                                            crossEntries = new ArrayList<>(2);
                                            crossEntries.add(new Entry(nx, ny));
                                            nx = (160f - (previous * i - current * (i - 1))) / (current - previous);
                                            ny = 160;
                                            crossEntries.add(new Entry(nx, ny));
                                            dataSets.add(createDataSet(staminaColor, crossEntries));
                                        }
                                    }
                                }
                                break;
                        }

                        // The new piece starts at the last crossing, so it joins the finished
                        // pieces without a gap, and then takes the current sample.
                        dataEntries = new ArrayList<>();
                        dataEntries.add(new Entry(nx, ny));
                        dataEntries.add(new Entry(i, current));
                    }

                    // At the last index the open piece is closed in the current zone's color; at
                    // earlier indexes it stays open for the next sample.
                    if (i == datas.size() - 1) {
                        switch (currentType) {
                            case WARM_UP:
                                dataSets.add(createDataSet(warmUpColor, dataEntries));
                                break;
                            case BURN_FAT:
                                dataSets.add(createDataSet(burnFatColor, dataEntries));
                                break;
                            case STAMINA:
                                dataSets.add(createDataSet(staminaColor, dataEntries));
                                break;
                            case LIMIT:
                                dataSets.add(createDataSet(limitColor, dataEntries));
                                break;
                            default:
                                dataSets.add(createDataSet(defaultColor, dataEntries));
                                break;
                        }
                    }
                } else if (i != datas.size() - 1) {
                    // Current sample is invalid: bridge it when the next sample is valid
                    int next = datas.get(i + 1);
                    // Only a valid next sample is bridged. The invalid sample at i is then
                    // skipped, and the line runs from i - 1 straight to i + 1.
                    if (next <= 254 && next >= 31) {
                        HeartRateType nextType;
                        if (next >= 255 || next <= 30) {
                            nextType = HeartRateType.EMPTY;
                        } else if (next <= 100) {
                            nextType = HeartRateType.DEFAULT;
                        } else if (next <= 120) {
                            nextType = HeartRateType.WARM_UP;
                        } else if (next <= 140) {
                            nextType = HeartRateType.BURN_FAT;
                        } else if (next <= 160) {
                            nextType = HeartRateType.STAMINA;
                        } else {
                            nextType = HeartRateType.LIMIT;
                        }

                        // Same zone across the gap: the piece extends straight to i + 1. The point
                        // is added now, and the next iteration skips adding it again.
                        if (preType == nextType) {
                            dataEntries.add(new Entry(i + 1, next));
                        } else {
                            float nx;
                            float ny;
                            // The crossings lie on the line from (i-1, previous) to (i+1, next),
                            // which spans two steps, so each constant is twice the boundary: x =
                            // (2Y - (previous*(i+1) - next*(i-1))) / (next - previous). For i =
                            // 10, previous 90 and next 130, 200 gives (200 + 180) / 40 = 9.5 and
                            // 240 gives 10.5. The branches mirror the adjacent case, using
                            // nextType.
                            switch (preType) {
                                case WARM_UP:
                                    if (nextType == HeartRateType.DEFAULT) {
                                        nx = (200f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                        ny = 100;
                                        dataEntries.add(new Entry(nx, ny));
                                        dataSets.add(createDataSet(preColor, dataEntries));
                                    } else {
                                        nx = (240f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                        ny = 120;
                                        dataEntries.add(new Entry(nx, ny));
                                        dataSets.add(createDataSet(preColor, dataEntries));
                                        if (nextType != HeartRateType.BURN_FAT) {
                                            List<Entry> crossEntries = new ArrayList<>(2);
                                            crossEntries.add(new Entry(nx, ny));
                                            nx = (280f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                            ny = 140;
                                            crossEntries.add(new Entry(nx, ny));
                                            dataSets.add(createDataSet(burnFatColor, crossEntries));
                                            if (nextType == HeartRateType.LIMIT) {
                                                crossEntries = new ArrayList<>(2);
                                                crossEntries.add(new Entry(nx, ny));
                                                nx = (320f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                                ny = 160;
                                                crossEntries.add(new Entry(nx, ny));
                                                dataSets.add(createDataSet(staminaColor, crossEntries));
                                            }
                                        }
                                    }
                                    break;
                                case BURN_FAT:
                                    if (previous < next) {
                                        nx = (280f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                        ny = 140;
                                        dataEntries.add(new Entry(nx, ny));
                                        dataSets.add(createDataSet(preColor, dataEntries));
                                        if (nextType == HeartRateType.LIMIT) {
                                            List<Entry> crossEntries = new ArrayList<>(2);
                                            crossEntries.add(new Entry(nx, ny));
                                            nx = (320f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                            ny = 160;
                                            crossEntries.add(new Entry(nx, ny));
                                            dataSets.add(createDataSet(staminaColor, crossEntries));
                                        }
                                    } else {
                                        nx = (240f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                        ny = 120;
                                        dataEntries.add(new Entry(nx, ny));
                                        dataSets.add(createDataSet(preColor, dataEntries));
                                        if (nextType == HeartRateType.DEFAULT) {
                                            List<Entry> crossEntries = new ArrayList<>(2);
                                            crossEntries.add(new Entry(nx, ny));
                                            nx = (200f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                            ny = 100;
                                            crossEntries.add(new Entry(nx, ny));
                                            dataSets.add(createDataSet(warmUpColor, crossEntries));
                                        }
                                    }
                                    break;
                                case STAMINA:
                                    if (nextType == HeartRateType.LIMIT) {
                                        nx = (320f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                        ny = 160;
                                        dataEntries.add(new Entry(nx, ny));
                                        dataSets.add(createDataSet(preColor, dataEntries));
                                    } else {
                                        nx = (280f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                        ny = 140;
                                        dataEntries.add(new Entry(nx, ny));
                                        dataSets.add(createDataSet(preColor, dataEntries));
                                        if (nextType != HeartRateType.BURN_FAT) {
                                            List<Entry> crossEntries = new ArrayList<>(2);
                                            crossEntries.add(new Entry(nx, ny));
                                            nx = (240f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                            ny = 120;
                                            crossEntries.add(new Entry(nx, ny));
                                            dataSets.add(createDataSet(burnFatColor, crossEntries));
                                            if (nextType == HeartRateType.DEFAULT) {
                                                crossEntries = new ArrayList<>(2);
                                                crossEntries.add(new Entry(nx, ny));
                                                nx = (200f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                                ny = 100;
                                                crossEntries.add(new Entry(nx, ny));
                                                dataSets.add(createDataSet(warmUpColor, crossEntries));
                                            }
                                        }
                                    }
                                    break;
                                case LIMIT:
                                    nx = (320f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                    ny = 160;
                                    dataEntries.add(new Entry(nx, ny));
                                    dataSets.add(createDataSet(preColor, dataEntries));
                                    if (nextType != HeartRateType.STAMINA) {
                                        List<Entry> crossEntries = new ArrayList<>(2);
                                        crossEntries.add(new Entry(nx, ny));
                                        nx = (280f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                        ny = 140;
                                        crossEntries.add(new Entry(nx, ny));
                                        dataSets.add(createDataSet(staminaColor, crossEntries));
                                        if (nextType != HeartRateType.BURN_FAT) {
                                            crossEntries = new ArrayList<>(2);
                                            crossEntries.add(new Entry(nx, ny));
                                            nx = (240f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                            ny = 120;
                                            crossEntries.add(new Entry(nx, ny));
                                            dataSets.add(createDataSet(burnFatColor, crossEntries));
                                            if (nextType != HeartRateType.WARM_UP) {
                                                crossEntries = new ArrayList<>(2);
                                                crossEntries.add(new Entry(nx, ny));
                                                nx = (200f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                                ny = 100;
                                                crossEntries.add(new Entry(nx, ny));
                                                dataSets.add(createDataSet(warmUpColor, crossEntries));
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    nx = (200f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                    ny = 100;
                                    dataEntries.add(new Entry(nx, ny));
                                    dataSets.add(createDataSet(preColor, dataEntries));
                                    if (nextType != HeartRateType.WARM_UP) {
                                        List<Entry> crossEntries = new ArrayList<>(2);
                                        crossEntries.add(new Entry(nx, ny));
                                        nx = (240f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                        ny = 120;
                                        crossEntries.add(new Entry(nx, ny));
                                        dataSets.add(createDataSet(warmUpColor, crossEntries));
                                        if (nextType != HeartRateType.BURN_FAT) {
                                            crossEntries = new ArrayList<>(2);
                                            crossEntries.add(new Entry(nx, ny));
                                            nx = (280f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                            ny = 140;
                                            crossEntries.add(new Entry(nx, ny));
                                            dataSets.add(createDataSet(burnFatColor, crossEntries));
                                            if (nextType != HeartRateType.STAMINA) {
                                                crossEntries = new ArrayList<>(2);
                                                crossEntries.add(new Entry(nx, ny));
                                                nx = (320f - (previous * (i + 1) - next * (i - 1))) / (next - previous);
                                                ny = 160;
                                                crossEntries.add(new Entry(nx, ny));
                                                dataSets.add(createDataSet(staminaColor, crossEntries));
                                            }
                                        }
                                    }
                                    break;
                            }

                            // As above, the new piece starts at the last crossing and then takes
                            // the sample at i + 1.
                            dataEntries = new ArrayList<>();
                            dataEntries.add(new Entry(nx, ny));
                            dataEntries.add(new Entry(i + 1, next));
                        }

                        // When i + 1 is the last index, the final iteration skips that point
                        // because it was already added here, so the piece is closed now in the
                        // next sample's zone color.
                        if (i == datas.size() - 2) {
                            switch (nextType) {
                                case WARM_UP:
                                    dataSets.add(createDataSet(warmUpColor, dataEntries));
                                    break;
                                case BURN_FAT:
                                    dataSets.add(createDataSet(burnFatColor, dataEntries));
                                    break;
                                case STAMINA:
                                    dataSets.add(createDataSet(staminaColor, dataEntries));
                                    break;
                                case LIMIT:
                                    dataSets.add(createDataSet(limitColor, dataEntries));
                                    break;
                                default:
                                    dataSets.add(createDataSet(defaultColor, dataEntries));
                                    break;
                            }
                        }
                    } else if (dataEntries.size() > 1) {
                        dataSets.add(createDataSet(preColor, dataEntries));
                        dataEntries = new ArrayList<>();
                    } else {
                        dataEntries.clear();
                    }
                } else if (dataEntries.size() > 1) {
                    dataSets.add(createDataSet(preColor, dataEntries));
                }
            } else if (current < 255 && current > 30) {
                // skipped when the point was already added while bridging the gap at i - 1
                if (i < 2 || datas.get(i - 2) > 254 || datas.get(i - 2) < 31) {
                    // Starts or extends the open piece after a gap; at i = 1 there is no earlier
                    // sample that could have bridged to it.
                    dataEntries.add(new Entry(i, current));
                }
            }
        }

        // Totals are in minutes at 5 per sample, so a full day spent in one zone would show 1440.
        warmUpMinuteText.setText(String.valueOf(warmUpMinute));
        burnFatMinuteText.setText(String.valueOf(burnFatMinute));
        staminaMinuteText.setText(String.valueOf(staminaMinute));
        limitMinuteText.setText(String.valueOf(limitMinute));

        // The scale is the largest zone total rounded up to a whole hour. Totals of 95, 40, 0 and
        // 10 give 120, so the warm-up bar is 95/120 of viewWidth and the fat-burn bar a third of
        // it. A total that is already a whole hour, such as 60, stays as it is.
        int showMinute = 0;
        if (warmUpMinute > showMinute) {
            showMinute = warmUpMinute;
        }
        if (burnFatMinute > showMinute) {
            showMinute = burnFatMinute;
        }
        if (staminaMinute > showMinute) {
            showMinute = staminaMinute;
        }
        if (limitMinute > showMinute) {
            showMinute = limitMinute;
        }
        if (showMinute % 60 != 0) {
            showMinute = (showMinute / 60 + 1) * 60;
        }
        ViewGroup.LayoutParams params = warmUpView.getLayoutParams();
        // When every total is 0, showMinute stays 0 and 0 / 0f is NaN, which the int cast turns
        // into 0, so all four bars get zero width.
        params.width = (int) (warmUpMinute / (float) showMinute * viewWidth);
        warmUpView.setLayoutParams(params);

        params = burnFatView.getLayoutParams();
        params.width = (int) (burnFatMinute / (float) showMinute * viewWidth);
        burnFatView.setLayoutParams(params);

        params = staminaView.getLayoutParams();
        params.width = (int) (staminaMinute / (float) showMinute * viewWidth);
        staminaView.setLayoutParams(params);

        params = limitView.getLayoutParams();
        params.width = (int) (limitMinute / (float) showMinute * viewWidth);
        limitView.setLayoutParams(params);

        // With no data sets the chart is left as it was. On the refreshTitle path it has just been
        // cleared, so it shows the no-data text.
        if (dataSets.size() > 0) {
            LineData data = new LineData(dataSets);
            lineChart.setData(data);
            lineChart.invalidate();
        }
    }

    /**
     * Set by onPause so that onResume can tell a return to this screen from its first display.
     */
    private boolean paused;

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the first resume, because refreshChart sets these labels. On later resumes only
        // the newest-reading labels are rewritten from the cached data, and only for today.
        if (paused) {
            paused = false;
            // The newest-reading labels are rewritten only when a record is cached and the view is
            // for today, matching what refreshChart shows for past days.
            if (heartRateInfo != null && getArgs().getBoolean("isToday", true)) {
                heartRateText.setText(heartRateInfo.getNewestHeartRate());
                heartRateTimeText.setText(heartRateInfo.getNewestHeartRateTime(activity));
            }
        }
    }
}
