/*
 * Lists body-weight records between a header chart and a bottom add-button row. Position 0 is the
 * header, positions 1 to n show history rows via records.get(size - position), and position n + 1
 * is the bottom row. getItemCount, getItemViewType and onBindViewHolder must agree on that layout.
 * The header splits the records into runs of consecutive days and plots each run of two or more as
 * its own orange line, with the x axis running from day 1 to the number of days in the first
 * record's month. The add button's listener is captured when the bottom holder is created, so
 * setClickListener has to come first.
 */
package com.quasanor.VRSport.adapter.health;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.health.WeightInfo;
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

import java.util.ArrayList;
import java.util.List;

public class WeightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<WeightInfo> records;
    private View.OnClickListener clickListener;
    /**
     * Compile-time constants, which lets onCreateViewHolder use them as case labels; history rows
     * use the literal 2.
     */
    private final int headViewType = 0;
    private final int bottomViewType = 1;
    private int screenWidth;

    public WeightAdapter(Context context, List<WeightInfo> records) {
        this.records = records;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    public int getItemCount() {
        // Header plus bottom row, so an empty list still gives two items: header at 0 and bottom
        // at 1.
        return records.size() + 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            //头部
            HeadViewHolder headViewHolder = (HeadViewHolder) holder;
            if (records.size() > 0) {
                List<Entry> entries = new ArrayList<>();
                List<ILineDataSet> dataSets = new ArrayList<>();
                // Records are taken as sorted by ascending day within one month. With days 1, 2,
                // 3, 5, 7, 8, the gap before 5 turns [1, 2, 3] into a line, the gap before 7 drops
                // the lone 5, and [7, 8] becomes a line on the last record.
                for (int i = 0; i < records.size(); i++) {
                    WeightInfo info = records.get(i);
                    Entry entry;
                    if (i == 0) {
                        // getBodyWeight is a string parsed with Float.parseFloat, which throws
                        // NumberFormatException if it is not a number.
                        entry = new Entry(info.getDayInt(), Float.parseFloat(info.getBodyWeight()));
                        entries.add(entry);
                    } else {
                        WeightInfo lastInfo = records.get(i - 1);
                        // A day exactly one after the previous record's day continues the run; a
                        // repeated day or any gap starts a new run.
                        if (info.getDayInt() == lastInfo.getDayInt() + 1) {
                            entry = new Entry(info.getDayInt(), Float.parseFloat(info.getBodyWeight()));
                            entries.add(entry);
                        } else {
                            // Only runs of two or more points become a data set, so a single
                            // isolated day is never plotted.
                            if (entries.size() > 1) {
                                LineDataSet dataSet = new LineDataSet(entries, "");
                                dataSet.setDrawValues(false);
                                dataSet.setDrawCircleHole(false);
                                dataSet.setCircleRadius(2f);
                                dataSet.setCircleColor(Color.rgb(241, 146, 33));
                                dataSet.setColor(Color.rgb(241, 146, 33));
                                dataSets.add(dataSet);
                                // The finished run's list is left with its data set and a new list
                                // starts with the current record.
                                entries = new ArrayList<>();
                                entry = new Entry(info.getDayInt(), Float.parseFloat(info.getBodyWeight()));
                                entries.add(entry);
                            } else {
                                entries.clear();
                                entry = new Entry(info.getDayInt(), Float.parseFloat(info.getBodyWeight()));
                                entries.add(entry);
                            }
                        }
                    }
                    // The last record fills the header text and flushes the open run, which no
                    // later gap would close.
                    if (i == records.size() - 1) {
                        headViewHolder.weightText.setText(info.getBodyWeight());
                        headViewHolder.weightDateText.setText(info.getRecordDate());
                        headViewHolder.historyTitleText.setVisibility(View.VISIBLE);
                        if (entries.size() > 1) {
                            LineDataSet dataSet = new LineDataSet(entries, "");
                            dataSet.setDrawValues(false);
                            dataSet.setDrawCircleHole(false);
                            dataSet.setCircleRadius(2f);
                            dataSet.setCircleColor(Color.rgb(241, 146, 33));
                            dataSet.setColor(Color.rgb(241, 146, 33));
                            dataSets.add(dataSet);
                        }
                    }
                }

                if (dataSets.size() > 0) {
                    // X axis ends at the number of days in the first record's month, so all
                    // records are expected to fall in that month.
                    headViewHolder.chart.getXAxis().setAxisMaximum(DateUtil.getDaysOfMonth(records.get(0).getYearInt(), records.get(0).getMonthInt()));
                    headViewHolder.chart.setData(new LineData(dataSets));
                    headViewHolder.chart.invalidate();
                } else {
                    // No run reached two points, so the chart is cleared and shows its no-data
                    // text, while the header still shows the latest weight.
                    headViewHolder.chart.clear();
                }
            } else {
                // 如果集合中没有值
                headViewHolder.chart.clear();
                // Empty list: a dash stands in for the weight and the history title is hidden.
                headViewHolder.weightText.setText("-");
                headViewHolder.weightDateText.setText("");
                headViewHolder.historyTitleText.setVisibility(View.GONE);
            }
        } else if (position == records.size() + 1) {
            //底部
        } else {
            //历史
            WeightInfo info = records.get(records.size() - position);
            // Position 1 reads the last record and position n reads records.get(0); the header
            // offset of 1 cancels the minus one of the reverse index.
            HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
            // Dashes in the record date become slashes for display.
            historyHolder.dateText.setText(info.getRecordDate().replace('-', '/'));
            historyHolder.timeText.setText(info.getTime());
            historyHolder.weightText.setText(info.getBodyWeight());
            historyHolder.percentText.setText(info.getDifferFromYesterday());
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return headViewType;
        } else if (position == records.size() + 1) {
            return bottomViewType;
        }
        // Every position between the header and the bottom row is a history row.
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case headViewType:
                View headView = inflater.inflate(R.layout.item_health_weight_head, parent, false);
                return new HeadViewHolder(headView);
            case bottomViewType:
                View bottomView = inflater.inflate(R.layout.item_health_weight_bottom, parent, false);
                return new AddViewHolder(bottomView);
            default:
                View defaultView = inflater.inflate(R.layout.item_health_weight_history, parent, false);
                return new HistoryViewHolder(defaultView);
        }
    }

    private class HeadViewHolder extends RecyclerView.ViewHolder {
        private LineChart chart;
        private TextView weightText;
        private TextView weightDateText;
        private TextView historyTitleText;

        private HeadViewHolder(View itemView) {
            super(itemView);
            chart = (LineChart) itemView.findViewById(R.id.lineChart);
            weightText = (TextView) itemView.findViewById(R.id.tv_weight);
            weightDateText = (TextView) itemView.findViewById(R.id.tv_weight_date);
            historyTitleText = (TextView) itemView.findViewById(R.id.tv_history_title);
            //设置控件的宽高
            ViewGroup.LayoutParams layoutParams = chart.getLayoutParams();
            layoutParams.width = screenWidth;
            // Chart keeps a 53:20 width-to-height ratio; e.g. 1080 px wide gives 21600 / 53f =
            // 407.5, cast to 407 px tall.
            layoutParams.height = (int) (screenWidth * 20 / 53f);
            chart.setLayoutParams(layoutParams);
            XAxis xAxis = chart.getXAxis();
            // Starts at 1, matching the getDayInt x values that days of the month use.
            xAxis.setAxisMinimum(1);
            xAxis.setDrawAxisLine(false);//设置不展示x轴线条
            xAxis.setDrawGridLines(false);//不展示x轴的格网线
            xAxis.setTextColor(Color.rgb(241, 146, 33));
            xAxis.setAxisLineColor(Color.rgb(241, 146, 33));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int day = (int) value;
                    // Only whole-number axis positions get a label, so fractional steps between
                    // days stay blank.
                    if (day == value) {
                        return String.valueOf(day);
                    }
                    return "";
                }
            });

            YAxis axisLeft = chart.getAxisLeft();
            axisLeft.setLabelCount(2);
            axisLeft.setDrawAxisLine(false);
            axisLeft.setTextColor(Color.rgb(241, 146, 33));
            axisLeft.setGridColor(Color.rgb(241, 146, 33));
            // Text shown after chart.clear(), when the list is empty or no run has two points.
            chart.setNoDataText(itemView.getContext().getString(R.string.no_weight_data));
            chart.setViewPortOffsetTop(0);
            chart.setDragEnabled(false);
            chart.setScaleEnabled(false);
            chart.setDoubleTapToZoomEnabled(false);
            chart.getAxisRight().setEnabled(false);
            chart.getLegend().setEnabled(false);

            Description desc = new Description();
            desc.setText("");
            chart.setDescription(desc);
        }
    }

    private class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText;
        private TextView timeText;
        private TextView weightText;
        private TextView percentText;

        private HistoryViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            weightText = (TextView) itemView.findViewById(R.id.tv_weight);
            percentText = (TextView) itemView.findViewById(R.id.tv_percent);
        }
    }

    private class AddViewHolder extends RecyclerView.ViewHolder {

        private AddViewHolder(View itemView) {
            super(itemView);
            ImageView addImage = (ImageView) itemView.findViewById(R.id.img_add_weight);
            // Checked once at creation, so setClickListener must run before the bottom row is
            // first created.
            if (clickListener != null) {
                addImage.setOnClickListener(clickListener);
            }
        }
    }
}
