/*
 * Lists growth value records; each row shows the event, the value gained, the resulting total, and
 * the record's date and time. onCreateViewHolder and onBindViewHolder delegate to
 * createRecordHolder and bindRecordHolder, which inflate the row layout and fill it from the
 * GrowthRecordInfo at the same index.
 */
package com.quasanor.VRSport.adapter.find;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.find.GrowthRecordInfo;
import com.quasanor.VRSport.util.DateUtil2;
import com.solrolin.framework.BaseActivity;

import java.util.List;

/**
 * Adapter for the list of growth value records.
 */

public class GrowthRecordAdapter extends RecyclerView.Adapter{

    private BaseActivity activity;
    private List<GrowthRecordInfo> records;

    public GrowthRecordAdapter(BaseActivity activity, List<GrowthRecordInfo> records) {
        this.activity = activity;
        this.records = records;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, and its size is the row count.
        return records.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecordHolder((ViewHolderImpl) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView only hands a
        // holder back to the position it was created for and never reuses it for another row.
        return position;
    }

    public ViewHolderImpl createRecordHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_growth_record, parent, false);
        return new ViewHolderImpl(v);
    }

    public void bindRecordHolder(ViewHolderImpl holder, int position) {
        // A null entry is skipped, which leaves that row as inflated.
        GrowthRecordInfo r = records.get(position);
        if (r != null) {
            // Alternate row background colours
            if (position % 2 == 0) {
                holder.rootView.setBackgroundColor(Color.parseColor("#FAFAFA"));
            } else {
                holder.rootView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            holder.eventText.setText(r.getGrowthEvent());
            // The income is always prefixed with a plus sign, so 5 shows as "+5".
            holder.incomeText.setText("+" + r.getIncomeValue());
            holder.growthText.setText(r.getNewGrowthValue() + "");
            // The same creation timestamp is formatted twice: the date goes to one text view and
            // the hour and minute to another.
            holder.yearMonthText.setText(DateUtil2.formatDotDate(r.getCreateDate().getTimeMillis()));
            holder.timeText.setText(DateUtil2.formatHourMinute(r.getCreateDate().getTimeMillis()));
        }
    }

    public class ViewHolderImpl extends RecyclerView.ViewHolder {

        private View rootView;

        private TextView yearMonthText, timeText, eventText, incomeText, growthText;

        private ViewHolderImpl(View itemView) {
            super(itemView);
            rootView = itemView;
            yearMonthText = (TextView) itemView.findViewById(R.id.tv_yearandmonth);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            eventText = (TextView) itemView.findViewById(R.id.tv_growthEvent);
            incomeText = (TextView) itemView.findViewById(R.id.tv_incomeValue);
            growthText = (TextView) itemView.findViewById(R.id.tv_newGrowthValue);
        }
    }
}
