/*
 * Binds training courses to rows showing name, watch count, formatted duration and thumbnail.
 * Images are loaded through the hosting fragment. The framework callbacks delegate to the public
 * createHolder and bindViewHolder, which are typed on the nested ViewHolder. Row taps go to an
 * optional listener with the tapped view and adapter position.
 */
package com.quasanor.VRSport.adapter.find;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.httpbean.find.TrainCourseInfo;
import com.quasanor.VRSport.util.DateUtil;
import com.solrolin.framework.BaseFragment;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter {
    private BaseFragment fragment;
    private List<TrainCourseInfo> courses;
    private OnItemClickListener onItemClickListener;

    public CourseAdapter(BaseFragment fragment,List<TrainCourseInfo> courses){
        this.courses = courses;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor is kept as it is and read directly, so it must be
        // non-null. Changes to that same list appear after the owner notifies the adapter.
        return courses.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }

    public ViewHolder createHolder(ViewGroup viewGroup, int i){

        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_course,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((ViewHolder) viewHolder,i);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void bindViewHolder(ViewHolder holder, int position){
        TrainCourseInfo course = courses.get(position);

        holder.courseNameText.setText(course.getCourseName());
        // String.valueOf makes the count a String, so setText shows it as text rather than
        // treating it as a resource id.
        holder.watchCountText.setText(String.valueOf(course.getWatchCount()));
        // The video length in seconds goes to DateUtil.formatDuration along with the pattern
        // "00:00:00".
        holder.durationText.setText(DateUtil.formatDuration(course.getVideoSecond(),"00:00:00"));
        // The thumbnail path is appended to a fixed base URL and loaded by the fragment's
        // loadImage.
        fragment.loadImage("http://www.sportapp.example/vrbicycle" + course.getThumbnailPath(),holder.thumbnailImage);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView thumbnailImage;
        private TextView durationText,watchCountText,courseNameText;

        private ViewHolder(View itemView) {
            super(itemView);
            thumbnailImage = (ImageView) itemView.findViewById(R.id.img_thumbnail);
            durationText = (TextView) itemView.findViewById(R.id.tv_course_time);
            watchCountText = (TextView) itemView.findViewById(R.id.tv_watch_count);
            courseNameText = (TextView) itemView.findViewById(R.id.tv_course_name);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional. While it is unset, taps are ignored.
                    if(onItemClickListener != null){
                        onItemClickListener.onItemClick(v,getAdapterPosition());
                    }
                }
            });
        }
    }
}
