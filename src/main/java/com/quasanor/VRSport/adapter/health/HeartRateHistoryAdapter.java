package com.quasanor.VRSport.adapter.health;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.httpbean.health.HeartRateInfo;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one heart rate line chart per record and skips the first record in the list.
 */
public class HeartRateHistoryAdapter extends RecyclerView.Adapter {

    private List<HeartRateInfo> records;
    private OnItemClickListener itemClickListener;

    public HeartRateHistoryAdapter(List<HeartRateInfo> records) {
        this.records = records;
    }

    @Override
    public int getItemCount() {
        // One less than the list size, matching the position + 1 offset in bindHolder.
        return records.size() - 1;
    }

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    public HeartRateChartViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_health_heart_rate_history, parent, false);
        return new HeartRateChartViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HeartRateChartViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    class HeartRateChartViewHolder extends RecyclerView.ViewHolder {

        private TextView dateText;
        private TextView minuteText;
        private LineChart chart;

        /**
         * The chart is set up once per holder as a fixed, non-interactive view. Only the data
         * changes on bind.
         */
        private HeartRateChartViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            minuteText = (TextView) itemView.findViewById(R.id.tv_minute);
            chart = (LineChart) itemView.findViewById(R.id.lineChart);
            XAxis xAxis = chart.getXAxis();
            // The X range is fixed at 0 to 287, so each point's list index is its X value. Indices
            // past 287 fall outside the drawn range.
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(287);
            xAxis.setEnabled(false);
            chart.setTouchEnabled(false);
            chart.setDragEnabled(false);
            chart.setScaleEnabled(false);
            chart.getAxisLeft().setEnabled(false);
            chart.getAxisRight().setEnabled(false);
            chart.getLegend().setEnabled(false);
            chart.setDoubleTapToZoomEnabled(false);
            chart.setViewPortOffsetTop(0);
            // Zero offsets let the line fill the whole chart area.
            chart.setViewPortOffsets(0, 0, 0, 0);

            Description desc = new Description();
            // An empty description hides the chart's default description label.
            desc.setText("");
            chart.setDescription(desc);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set after the holders
                    // exist.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, getAdapterPosition() + 1);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * Splits the measurements into line segments. A value counts as valid only when it is 31 to
     * 254 inclusive. A single invalid value is bridged, two invalid values in a row end the
     * segment, and segments with fewer than two points are dropped. For example, [80, 0, 82, 0, 0,
     * 90, 95] gives one segment at X 0 and 2 and another at X 5 and 6.
     */
    public void bindHolder(HeartRateChartViewHolder holder, int position) {
        //position加1是为了跳过第一条数据

        HeartRateInfo record = records.get(position + 1);
        holder.dateText.setText(record.getMonthAndDayString());
        holder.minuteText.setText(record.getWarmUpTimeStr());

        List<Entry> entries = new ArrayList<>();
        List<ILineDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < record.getMeasureData().size(); i++) {
            List<Integer> measures = record.getMeasureData();
            Integer measure = measures.get(i);
            if (i == 0) {
                //第一个,只添加正常范围内的数据
                if (measure < 255 && measure > 30) {
                    entries.add(new Entry(i, measure));
                }
            } else {
                //不是第一个,获取上一个与相关联的数据,如果都是正常的数据范围内则可以添加
                Integer lastMeasure = measures.get(i - 1);
                // A list with a single value never reaches the last-item branch, so it never draws
                // a line.
                if (i != measures.size() - 1) {//不是最后一个
                    if (lastMeasure < 255 && lastMeasure > 30) {
                        if (measure < 255 && measure > 30) {
                            entries.add(new Entry(i, measure));
                        } else {
                            //判断下一条,如果下一条也不正常则结束当前线段
                            Integer nextMeasure = measures.get(i + 1);
                            // The next value is invalid as well, so the gap is too long to bridge.
                            if (nextMeasure > 254 || nextMeasure < 31) {
                                if (entries.size() > 1) {
                                    LineDataSet lineDataSet = new LineDataSet(entries, "");
                                    lineDataSet.setCubicIntensity(0.05f);
                                    lineDataSet.setDrawValues(false);//不展示数字
                                    lineDataSet.setDrawCircles(false);//不展示circle
                                    lineDataSet.setHighlightEnabled(false);//不允许点击
                                    lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                                    lineDataSet.setColor(Color.rgb(109, 209, 207));
                                    dataSets.add(lineDataSet);
                                    // A new list is started for the next segment instead of
                                    // clearing the one just passed to the data set.
                                    entries = new ArrayList<>();
                                } else {
                                    entries.clear();
                                }
                            }
                        }
                    } else {
                        // The previous value was invalid, so this valid value starts or continues
                        // a segment.
                        if (measure < 255 && measure > 30) {
                            entries.add(new Entry(i, measure));
                        }
                    }
                } else {
                    //是最后一个
                    if (measure < 255 && measure > 30) {
                        entries.add(new Entry(i, measure));
                    }
                    if (entries.size() > 1) {
                        LineDataSet lineDataSet = new LineDataSet(entries, "");
                        lineDataSet.setCubicIntensity(0.05f);
                        lineDataSet.setDrawValues(false);//不展示数字
                        lineDataSet.setDrawCircles(false);//不展示circle
                        lineDataSet.setHighlightEnabled(false);//不允许点击
                        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                        lineDataSet.setColor(Color.rgb(109, 209, 207));
                        dataSets.add(lineDataSet);
                    }
                }
            }
        }
        // If no segment has at least two points, the chart is cleared.
        if (dataSets.size() > 0) {
            holder.chart.setData(new LineData(dataSets));
            holder.chart.invalidate();
        } else {
            holder.chart.clear();
        }
    }

}
