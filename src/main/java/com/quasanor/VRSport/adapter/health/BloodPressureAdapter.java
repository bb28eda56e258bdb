/*
 * Feeds a RecyclerView with one header row followed by one row per blood-pressure record. Position
 * 0 is always the header. Its ring layout is sized from the screen width captured in the
 * constructor, and it shows either a start prompt or the two readings stored by setReadings. Every
 * later position maps to records.get(position - 1). The click listener is attached only when a
 * header holder is built, so setClickListener must come before the list first creates that holder.
 */
package com.quasanor.VRSport.adapter.health;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.health.BloodPressureInfo;

import java.util.List;

public class BloodPressureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Latest readings shown in the header; both start at 0, so the header shows the start prompt
     * until setReadings supplies values of at least 10.
     */
    private int diastolic;
    private int systolic;

    private List<BloodPressureInfo> records;
    private View.OnClickListener clickListener;
    //屏幕的宽度
    private int screenWidth;

    public BloodPressureAdapter(Context context, List<BloodPressureInfo> records) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        this.records = records;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty record list still yields one item.
        return records.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            HeadViewHolder headViewHolder = (HeadViewHolder) holder;
            // Either reading below 10 counts as no measurement; e.g. (0, 120) shows the prompt
            // while (80, 120) shows both numbers.
            if (diastolic < 10 || systolic < 10) {
                //数值小于10时显示开始测量
                headViewHolder.startText.setVisibility(View.VISIBLE);
                headViewHolder.resultLayout.setVisibility(View.INVISIBLE);
            } else {
                headViewHolder.startText.setVisibility(View.INVISIBLE);
                headViewHolder.resultLayout.setVisibility(View.VISIBLE);
                headViewHolder.diastolicText.setText(String.valueOf(diastolic));
                headViewHolder.systolicText.setText(String.valueOf(systolic));
            }
        } else {
            DefaultViewHolder defaultViewHolder = (DefaultViewHolder) holder;
            // Shift by one because position 0 is the header, so position 1 shows records.get(0).
            BloodPressureInfo record = records.get(position - 1);
            // Shown as the getSbp value, a slash, then the getDbp value.
            defaultViewHolder.bloodPressureText.setText(String.valueOf(record.getSbp() + "/" + record.getDbp()));
            defaultViewHolder.timeText.setText(record.getDateAndTime());
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View headView = inflater.inflate(R.layout.item_health_blood_pressure_head, parent, false);
            return new HeadViewHolder(headView);
        } else {
            View defaultView = inflater.inflate(R.layout.item_health_blood_pressure_default, parent, false);
            return new DefaultViewHolder(defaultView);
        }
    }

    /**
     * Only stores the values; nothing here rebinds the header, so the new numbers appear at the
     * next bind of position 0.
     */
    public void setReadings(int diastolic, int systolic) {
        this.diastolic = diastolic;
        this.systolic = systolic;
    }

    private class HeadViewHolder extends RecyclerView.ViewHolder {
        private TextView startText;
        private TextView diastolicText;
        private TextView systolicText;
        private LinearLayout resultLayout;

        private HeadViewHolder(View itemView) {
            super(itemView);
            startText = (TextView) itemView.findViewById(R.id.tv_start_measure);
            diastolicText = (TextView) itemView.findViewById(R.id.tv_diastolic_pressure);
            systolicText = (TextView) itemView.findViewById(R.id.tv_systolic_pressure);
            resultLayout = (LinearLayout) itemView.findViewById(R.id.ly_measure_result);

            RelativeLayout bloodPressureLayout = (RelativeLayout) itemView.findViewById(R.id.ly_blood_pressure);
            // Ring is 64% of the screen width; the int product is divided by a float, e.g. 1080 px
            // gives 69120 / 100f = 691.2, cast to 691.
            int ringWidth = (int) (screenWidth * 64 / 100f);
            ViewGroup.LayoutParams params = bloodPressureLayout.getLayoutParams();
            params.width = ringWidth;
            params.height = ringWidth;
            bloodPressureLayout.setLayoutParams(params);

            ImageView insideImage = (ImageView) itemView.findViewById(R.id.img_inside);
            // Inner image is 52% of the width, 561 px on a 1080 px screen, so it is smaller than
            // the 691 px ring.
            int addWidth = (int) (screenWidth * 52 / 100f);
            ViewGroup.LayoutParams addParams = insideImage.getLayoutParams();
            addParams.width = addWidth;
            addParams.height = addWidth;
            insideImage.setLayoutParams(addParams);

            // Read at construction time, so a listener set after this holder exists is not
            // attached to it.
            if (clickListener != null) {
                insideImage.setOnClickListener(clickListener);
            }
        }
    }

    private class DefaultViewHolder extends RecyclerView.ViewHolder {
        private TextView bloodPressureText;
        private TextView timeText;

        private DefaultViewHolder(View itemView) {
            super(itemView);
            bloodPressureText = (TextView) itemView.findViewById(R.id.tv_blood_pressure);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
