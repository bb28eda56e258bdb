/*
 * Shows the user's medal wall as a three-column grid and lets the user claim medals or view their
 * details. refreshTitle and pull-to-refresh both clear the list and send request 130 for the
 * medals, and the reply refills the list. Tapping a medal whose status is "1" sends claim request
 * 131; that reply shows a toast and reloads the list through 130. Tapping any other medal opens a
 * bottom dialog with its image, name and introduction.
 */
package com.quasanor.VRSport.fragment.find;

import android.app.Dialog;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.find.MedallistAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.find.MedalInfo;
import com.quasanor.VRSport.view.SpaceItemDecoration;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 奖章墙界面
 *
 */
public class MedalFragment extends BaseFragment implements View.OnClickListener {

    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private BaseApplication app;
    private MedallistAdapter adapter;
    private ArrayList<MedalInfo> medals = new ArrayList<>();
    private SwipeRefreshLayout swipeLayout;
    /**
     * Holds the dialog last shown; every detail tap builds a new one.
     */
    private Dialog detailDialog;

    private void showMedalDialog(MedalInfo info) {
        // With a non-null root, inflate attaches the layout to the new LinearLayout and returns
        // that LinearLayout, so the lookups below search inside it.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_medal, new LinearLayout(activity));
        ImageView medalImage = (ImageView) dialogView.findViewById(R.id.img_male);
        TextView medalNameText = (TextView) dialogView.findViewById(R.id.tv_medalName);
        TextView medalDetailText = (TextView) dialogView.findViewById(R.id.tv_medalIntro);
        // The relative image path is appended to the fixed host prefix.
        activity.loadImage("http://www.sport-host.example/vrbicycle" + info.getReceivedImg(), medalImage);
        medalNameText.setText(info.getMedalName());
        medalDetailText.setText(info.getMedalIntro());
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        detailDialog = new Dialog(activity, R.style.DialogStyle);
        detailDialog.setContentView(dialogView);
        if (detailDialog.getWindow() != null) {
            detailDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The dialog is pinned to the bottom at full screen width with its height wrapping the
        // content, and the attributes are applied before show.
        WindowManager.LayoutParams params = detailDialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = dm.widthPixels;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        detailDialog.onWindowAttributesChanged(params);
        detailDialog.show();
    }

    @Override
    protected void initViews() {
        // A null listener is passed for the back icon.
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);
        app = (BaseApplication) activity.getApplication();
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        // Three medals per row.
        layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MedallistAdapter(activity, medals);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MedalInfo info = medals.get(position);
                // Status "1" sends claim request 131 for this medal's id; any other status opens
                // the detail dialog instead.
                if (info != null && info.getMedalStatus().equals("1")) {
                    List<Object> params = new ArrayList<>();
                    params.add(app.getCurrentUserId());
                    params.add(info.getId());
                    requestDefault(131, params);
                } else {
                    showMedalDialog(info);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(30, 0));
        swipeLayout = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        swipeLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeLayout.setColorSchemeResources(R.color.theme_color);
        swipeLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The grid is emptied before the request, so it stays empty until the reply
                // arrives.
                medals.clear();
                adapter.notifyDataSetChanged();
                List<Object> params = new ArrayList<>();
                params.add(app.getCurrentUserId());
                requestDefault(130, params);
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.medallist);
    }

    @Override
    public void onErrorMessage(Message msg) {
        // A failed medal list load stops the spinner too.
        if (msg.what == 130) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 130:
                BaseResponse<List<MedalInfo>> baseResponse = (BaseResponse<List<MedalInfo>>) msg.obj;
                List<MedalInfo> lists = baseResponse.getMsg();
                if (lists != null) {
                    // Clearing again in the reply means the grid holds only the latest list, even
                    // when two loads overlap.
                    medals.clear();
                    for (MedalInfo medalInfo : lists) {
                        medals.add(medalInfo);
                    }
                    adapter.notifyDataSetChanged();
                }
                // The spinner stops whether or not a list arrives.
                swipeLayout.setRefreshing(false);
                break;
            case 131:
                BaseResponse baseResponse1 = (BaseResponse) msg.obj;
                if (baseResponse1 != null) {
                    // The toast shows only when a response object is present, but the list is
                    // reloaded either way so the claimed status appears.
                    showToast("领取成功");
                }
                medals.clear();
                adapter.notifyDataSetChanged();
                List<Object> params2 = new ArrayList<>();
                params2.add(app.getCurrentUserId());
                requestDefault(130, params2);
                break;

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_medal;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xffebebeb;
    }

    @Override
    public void refreshTitle() {
        // The same steps as the pull-to-refresh handler: empty the grid, then request 130.
        medals.clear();
        adapter.notifyDataSetChanged();
        List<Object> params = new ArrayList<>();
        params.add(app.getCurrentUserId());
        requestDefault(130, params);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only a default case, so any view routed here is ignored.
        switch (viewId) {

            default:
                break;
        }
    }
}
