/*
 * Shows training courses in a two-column grid filtered by a horizontal strip of type ids. Init
 * sends request 152 for the types, and the first reply selects the first type and calls
 * requestCourses, which sends request 151 for pages of 20. Picking a type clears the courses and
 * restarts at the first page. The scroll listener loads more near the end while no request is
 * pending. Tapping a course sends request 153 with its id and then opens the first path in the
 * in-app video player, or the second path in a browser when the first is empty.
 */
package com.quasanor.VRSport.fragment.find;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.OnlinevideoActivity;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.find.CourseAdapter;
import com.quasanor.VRSport.adapter.find.CourseTypeAdapter;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.find.TrainCourseInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TrainCourseFragment extends BaseFragment {

    private List<String> typeList = new ArrayList<>();
    private List<TrainCourseInfo> courseList = new ArrayList<>();

    private CourseTypeAdapter typeAdapter;
    private CourseAdapter courseAdapter;
    /**
     * Holds the two-column GridLayoutManager; LoadMoreScrollListener reads the visible positions
     * from it.
     */
    private LinearLayoutManager gridLayoutManager;

    /**
     * True from sending a course request until the latest reply or error; while it is true,
     * scrolling sends nothing.
     */
    private boolean loading;
    /**
     * Counts course requests; each is sent with its count as timestamp, and a reply whose count is
     * not the latest belongs to a type no longer selected and is dropped.
     */
    private int requests;
    /**
     * The selected type id, sent as the first course parameter.
     */
    private String typeId;
    /**
     * Counts the non-empty pages appended for the current type.
     */
    private int page;

    /**
     * The parameters are type id, an empty string, page + 1 (1 right after a reset) and page size
     * "20". Bumping requests first makes every earlier reply stale.
     */
    private void requestCourses() {
        loading = true;
        requests++;
        List<Object> param = new ArrayList<>(4);
        param.add(typeId);
        param.add("");
        param.add(page + 1);
        param.add("20");
        requestWithDelay(151, requests, param);
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);

        typeAdapter = new CourseTypeAdapter(this, typeList);

        typeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                // Empties the grid before the new type's first page, so courses from two types
                // never mix.
                courseList.clear();
                courseAdapter.notifyDataSetChanged();
                typeId = typeList.get(index);
                page = 0;
                requestCourses();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView typeRecycler = findView(R.id.recycler_view_type);
        typeRecycler.setLayoutManager(linearLayoutManager);
        typeRecycler.setAdapter(typeAdapter);

        gridLayoutManager = new GridLayoutManager(activity, 2);
        courseAdapter = new CourseAdapter(this, this.courseList);

        courseAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                TrainCourseInfo info = courseList.get(index);
                List<Object> param = new ArrayList<>();
                param.add(info.getID());
                requestDefault(153, param);
                //优先使用第一地址
                if(TextUtils.isEmpty(info.getFirstPath())){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(info.getSecondPath());
                    intent.setData(uri);
                    if(activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                        showToast("你连个浏览器都没装吗？");
                    } else {
                        startActivity(intent);
                        }
                    }else{
                    Bundle bundle = new Bundle();
                    // The first path is appended to the server prefix and passed to
                    // OnlinevideoActivity as "tutorialVideoPath".
                    bundle.putString("tutorialVideoPath","http://www.bike-server.example/vrbicycle"+info.getFirstPath());
                    Intent intent = new Intent(activity, OnlinevideoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(courseAdapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());

        List<Object> param = new ArrayList<>();
        // Request 152 takes no parameters and returns the type ids.
        requestDefault(152, param);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_train_course;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfff5f5f5;
    }

    @Override
    protected void onErrorMessage(Message msg) {
        switch (msg.what) {
            case 151:
                // An error for an older request is ignored; otherwise clearing loading lets a
                // later scroll retry.
                if (((BaseResponse) msg.obj).getTimestamp() != requests) break;
                loading = false;
                break;
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.train_course);
    }

    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 151:
                if (((BaseResponse) msg.obj).getTimestamp() != requests) break;
                BaseResponse response = (BaseResponse)msg.obj;
                List<TrainCourseInfo> list = (List<TrainCourseInfo>)response.getMsg();
                // An empty page leaves page unchanged, so the next scroll near the end asks for
                // the same page again.
                if(list != null && list.size() > 0){
                    courseList.addAll(list);
                    courseAdapter.notifyDataSetChanged();
                    page++;
                }
                loading = false;
                break;
            case 152:
                BaseResponse response2 = (BaseResponse)msg.obj;
                List<String> typeList = (List<String>)response2.getMsg();
                if( typeList != null && typeList.size() > 0){
                    // The local list shadows the field, and the rows are appended to the field
                    // that the adapter holds.
                    this.typeList.addAll(typeList);
                    typeAdapter.notifyDataSetChanged();
                    // The first type returned becomes the selection, and its courses are requested
                    // at once.
                    typeId = typeList.get(0);
                    requestCourses();
                }
                break;
        }
    }

    /**
     * Loads more when scrolling stops after a downward drag with the last visible position within
     * 8 of the end. For example, with 20 courses loaded, position 12 or later triggers it.
     */
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        boolean scrollDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastCompletelyVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = gridLayoutManager.getItemCount();
                // 判断屏幕向下滚动
                if (scrollDown && (lastCompletelyVisibleItemPosition >= (totalItemCount - 8))) {
                    if (!loading) requestCourses();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A positive dy means the user dragged toward the end of the grid.
            if (dy > 0) {
                //上滑
                scrollDown = true;
            } else if (dy < 0) {
                //下滑
                scrollDown = false;
            }

        }
    }
}
