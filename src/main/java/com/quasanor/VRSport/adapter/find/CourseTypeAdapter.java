/*
 * Shows a row of course category labels, each a third of the host activity's screen width wide.
 * The selected label is highlighted with the theme color and a visible indicator. The selection
 * starts at index 0 and changes only when a different label is tapped. That tap refreshes the old
 * and new rows and then notifies an optional listener.
 */
package com.quasanor.VRSport.adapter.find;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.solrolin.framework.BaseFragment;

import java.util.List;

public class CourseTypeAdapter extends RecyclerView.Adapter {
    private BaseFragment fragment;
    private List<String> labels;
    /**
     * Both start at 0, so the first label is selected at the start. previousPosition exists only
     * so a tap can refresh the row it deselects.
     */
    private int previousPosition,selectedPosition;
    private OnItemClickListener onItemClickListener;

    public CourseTypeAdapter(BaseFragment fragment,List<String> labels){
        this.labels = labels;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }

    public TypeHolder createHolder(ViewGroup viewGroup, int i){
        return new TypeHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_course_type,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindTypeHolder((TypeHolder) viewHolder,i);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void bindTypeHolder(TypeHolder holder, int position){
        // Unselected rows use INVISIBLE rather than GONE, so the indicator still takes up its
        // space and every label keeps the same layout.
        if(position == selectedPosition){
            holder.labelText.setTextColor(ContextCompat.getColor(fragment.getHostActivity(),R.color.theme_color));
            holder.indicatorView.setVisibility(View.VISIBLE);
        }else {
            holder.labelText.setTextColor(0xffc2c2c2);
            holder.indicatorView.setVisibility(View.INVISIBLE);
        }
        holder.labelText.setText(labels.get(position));
    }

    class TypeHolder extends RecyclerView.ViewHolder{
        private TextView labelText;
        private View indicatorView;

        private TypeHolder(View itemView) {
            super(itemView);

            labelText = (TextView) itemView.findViewById(R.id.tv_label);
            indicatorView = itemView.findViewById(R.id.view_indicator);

            // The params come from inflating with the parent, so they exist at this point. A
            // screen width of 1080 gives each label 360, so three labels span the screen.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = (int) (fragment.getHostActivity().getScreenWidth()/3.0f);
            itemView.setLayoutParams(lp);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the label that is already selected does nothing, and the listener is
                    // not called.
                    if(getAdapterPosition() == selectedPosition){
                        return;
                    }

                    // The old index is saved before it is overwritten, so both rows can be
                    // redrawn.
                    previousPosition = selectedPosition;
                    selectedPosition = getAdapterPosition();

                    // 刷新之前选中和当前点击的Item
                    notifyItemChanged(previousPosition);
                    // Each notifyItemChanged call re-runs bindTypeHolder for that row, so its
                    // color and indicator follow the new selectedPosition.
                    notifyItemChanged(selectedPosition);

                    if(onItemClickListener != null){
                        // The listener receives the newly selected position, after both rows have
                        // been refreshed.
                        onItemClickListener.onItemClick(v,getAdapterPosition());
                    }

                }
            });
        }
    }
}
