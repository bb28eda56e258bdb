/*
 * Shows one row per sleep record, newest first. Each row has a date label, the total sleep in
 * hours and minutes, and a bar chart of the night's stages. Adapter position p reads
 * records.get(size - p - 1), and the click callback converts the adapter position back the same
 * way, so listeners receive the record index. Each holder configures its chart once in its
 * constructor, and bindHolder only replaces the chart data, adding one bar per minute of each
 * detail segment. The item listener is read when a holder is constructed, so
 * setOnItemClickListener must be called before rows are created.
 */
package com.quasanor.VRSport.adapter.health;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.httpbean.health.HttpSleepInfo;
import com.quasanor.VRSport.util.DateUtil;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SleepHistoryAdapter extends RecyclerView.Adapter {

    private List<HttpSleepInfo> records;
    private OnItemClickListener itemClickListener;

    public SleepHistoryAdapter(List<HttpSleepInfo> records) {
        this.records = records;
    }

    @Override
    public int getItemCount() {
        // One row per record, with no header or footer.
        return records.size();
    }

    /**
     * Every view type gets the same layout; viewType is ignored.
     */
    public SleepChartViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_health_sleep_history, parent, false);
        return new SleepChartViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SleepChartViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }



    class SleepChartViewHolder extends RecyclerView.ViewHolder {

        private TextView dateText;
        private TextView hourText;
        private TextView minuteText;
        private BarChart chart;
        /**
         * Today's date as MM/dd, fixed when the holder is built. bindHolder compares record dates
         * against it, so a holder still in use after midnight keeps comparing against the day it
         * was created.
         */
        private String today;

        private SleepChartViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            hourText = (TextView) itemView.findViewById(R.id.tv_sleep_hour);
            minuteText = (TextView) itemView.findViewById(R.id.tv_sleep_minute);
            chart = (BarChart) itemView.findViewById(R.id.barChart);
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.CHINA);
            today = sdf.format(new Date(System.currentTimeMillis()));
            YAxis axisLeft = chart.getAxisLeft();
            axisLeft.setDrawTopYLabelEntry(false);
            // The range 0 to 3 matches the bar heights used in bindHolder: 3 for awake and light
            // sleep, 2 for deep sleep.
            axisLeft.setAxisMaximum(3);
            axisLeft.setAxisMinimum(0);
            axisLeft.setDrawGridLines(false);
            axisLeft.setDrawLabels(false);
            axisLeft.setEnabled(false);
            chart.setTouchEnabled(false);
            chart.getAxisRight().setEnabled(false);
            chart.getXAxis().setEnabled(false);
            chart.getLegend().setEnabled(false);
            chart.setDoubleTapToZoomEnabled(false);
            chart.setDragEnabled(false);
            chart.setScaleEnabled(false);
            chart.setDrawValueAboveBar(false);
            // Zero offsets let the bars fill the whole chart view, since every axis, label and
            // legend is turned off.
            chart.setViewPortOffsets(0, 0, 0, 0);

            Description desc = new Description();
            desc.setText("");
            chart.setDescription(desc);
            // Checked only here, so a listener set after this holder was created is never attached
            // to its row.
            if (itemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Converts the adapter position back to a record index, mirroring
                        // bindHolder; with 5 records, row 0 reports index 4.
                        itemClickListener.onItemClick(v, records.size() - getAdapterPosition() - 1);
                    }
                });
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public void bindHolder(SleepChartViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        // Reverse mapping puts the last record of the list at the top; e.g. with 5 records,
        // position 0 reads index 4 and position 4 reads index 0.
        HttpSleepInfo sleepInfo = records.get(records.size() - position - 1);
        //设置时间显示
        if (sleepInfo.getMonthAndDayString().equals(holder.today)) {
            holder.dateText.setText(context.getString(R.string.last_night));
        } else {
            holder.dateText.setText(sleepInfo.getMonthAndDayString());
        }
        // Total minutes split into hours and remainder, e.g. 450 minutes shows 7 and 30.
        holder.hourText.setText(String.valueOf(sleepInfo.getTotalSleepTimeMinute() / 60));
        holder.minuteText.setText(String.valueOf(sleepInfo.getTotalSleepTimeMinute() % 60));

        List<BarEntry> lightSleep = new ArrayList<>();
        List<BarEntry> deepSleep = new ArrayList<>();
        List<BarEntry> sober = new ArrayList<>();
        // Running x position in minutes; each segment's bars start where the previous recognized
        // segment ended, so segments line up end to end in list order.
        int key = 0;
        //添加图表数据
        for (HttpSleepInfo.SleepDetailInfo sleepDetail : sleepInfo.getDetailedList()) {
            // One bar is added per minute of the segment, so a 90-minute segment adds 90 entries
            // with x from key to key + 89.
            int timeBetweenMinute = DateUtil.getMinutesBetween(sleepDetail.getStartTime(), sleepDetail.getEndTime());
            switch (sleepDetail.getType()) {
                case 0:
                    //清醒
                    for (int i = 0; i < timeBetweenMinute; i++) {
                        // Only awake bars carry the segment's start~end text as entry data.
                        BarEntry barEntry = new BarEntry(key + i, 3, sleepDetail.getStartTime() + "~" + sleepDetail.getEndTime());
                        sober.add(barEntry);
                    }
                    key += timeBetweenMinute;
                    break;
                case 1:
                    //浅睡
                    for (int i = 0; i < timeBetweenMinute; i++) {
                        BarEntry barEntry = new BarEntry(key + i, 3);
                        lightSleep.add(barEntry);
                    }
                    key += timeBetweenMinute;
                    break;
                case 2:
                    //深睡
                    for (int i = 0; i < timeBetweenMinute; i++) {
                        BarEntry barEntry = new BarEntry(key + i, 2);
                        deepSleep.add(barEntry);
                    }
                    key += timeBetweenMinute;
                    break;
                // Other types add no bars and do not advance key, so the next segment starts right
                // where the last recognized one ended.
                default:
                    break;
            }
        }

        List<IBarDataSet> list = new ArrayList<>(3);
        // Empty lists are skipped so no empty data set reaches the chart; if all three are empty,
        // BarData gets an empty list.
        if (lightSleep.size() > 0) {
            BarDataSet lightDataSet = new BarDataSet(lightSleep, context.getString(R.string.light_sleep));
            lightDataSet.setDrawValues(false);
            lightDataSet.setHighLightColor(Color.rgb(195, 174, 239));
            lightDataSet.setColor(Color.rgb(195, 174, 239));
            list.add(lightDataSet);
        }
        if (deepSleep.size() > 0) {
            BarDataSet deepDataSet = new BarDataSet(deepSleep, context.getString(R.string.deep_sleep));
            deepDataSet.setDrawValues(false);
            deepDataSet.setHighLightColor(Color.rgb(122, 72, 229));
            deepDataSet.setColor(Color.rgb(122, 72, 229));
            list.add(deepDataSet);
        }
        if (sober.size() > 0) {
            BarDataSet soberDataSet = new BarDataSet(sober, context.getString(R.string.sober));
            soberDataSet.setDrawValues(false);
            soberDataSet.setHighLightColor(Color.rgb(255, 211, 76));
            soberDataSet.setColor(Color.rgb(255, 211, 76));
            list.add(soberDataSet);
        }
        BarData barData = new BarData(list);
        // A width of 1 equals the one-minute x spacing, so neighbouring bars touch and a run of
        // minutes reads as a solid block.
        barData.setBarWidth(1);
        barData.setDrawValues(false);//设置不展示值
        holder.chart.setData(barData);
        // Forces a redraw, since the same chart instance is reused across binds.
        holder.chart.invalidate();
    }

}
