/*
 * Lets the user pick songs from a scan of local music and appends the picked ones to a list file.
 * initViews builds a swipe-to-refresh list around musicList, which MusicAddAdapter shares, and
 * both a swipe and refreshTitle clear it and refill it from MusicLoader. The complete action shows
 * a progress dialog and starts SaveMusicListThread. That thread writes the checked items, then
 * goes back to the UI thread to dismiss the dialog, show a result toast and, on success, go back.
 */
package com.quasanor.VRSport.fragment;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.MusicAddAdapter;
import com.quasanor.VRSport.bean.RankedItem;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.MusicLoader;
import com.solrolin.framework.BaseFragment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择音乐
 */
public class MusicAddFragment extends BaseFragment {

    private MusicAddAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The adapter is given this same list, so changes here show up only after
     * notifyDataSetChanged.
     */
    private List<RankedItem> musicList = new ArrayList<>();

    private Dialog progressDialog;
    private MusicLoader musicScanner;

    /**
     * 显示进度弹框
     */
    private void showProgressDialog(String content){
        // Builds a centered, wrap-sized dialog that touches outside cannot cancel. Every outcome
        // of SaveMusicListThread dismisses it.
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout emptyLayout = new LinearLayout(activity);
        View progressLayout = inflater.inflate(R.layout.dialog_progress, emptyLayout);

        TextView contentTextView = (TextView) progressLayout.findViewById(R.id.tv_content);
        contentTextView.setText(content);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        progressDialog = new Dialog(activity, R.style.DialogStyle);
        progressDialog.setContentView(progressLayout);
        if(progressDialog.getWindow() != null){
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        progressDialog.onWindowAttributesChanged(params);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_swipe_list;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        setRightAction(getString(R.string.complete), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog(getString(R.string.saving_data));
                // The file work runs on its own thread, which reads the checked items straight
                // from the adapter.
                new SaveMusicListThread().start();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        // The listener uses adapter and musicScanner, which are assigned a few lines below. This
        // works because the listener runs only on a later swipe, not during initViews.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                musicList.clear();
                // Checked marks are cleared along with the list, so a rescan starts with nothing
                // selected.
                adapter.clearChecked();
                adapter.notifyDataSetChanged();
                musicScanner.scanMusic(new MusicLoader.SongsCallback() {
                    @Override
                    public void onLoaded(List<RankedItem> apps) {
                        musicList.addAll(apps);
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onEmpty() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        adapter = new MusicAddAdapter(musicList);
        musicScanner = new MusicLoader(activity);

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public String getTitle() {
        return getString(R.string.local_music);
    }

    @Override
    public void refreshTitle() {
        // Runs the same rescan as a swipe, with the spinner turned on from code.
        swipeRefreshLayout.setRefreshing(true);
        musicList.clear();
        adapter.clearChecked();
        adapter.notifyDataSetChanged();
        musicScanner.scanMusic(new MusicLoader.SongsCallback() {
            @Override
            public void onLoaded(List<RankedItem> apps) {
                musicList.addAll(apps);
                adapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onEmpty() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public int getBackgroundColor() {
        return getColor(R.color.white);
    }

    private class SaveMusicListThread extends Thread{

        @Override
        public void run() {
            FileWriter fileWriter = null;
            try {
                // The file lives in FileUtil's storage directory. If it cannot be created, failure
                // is reported and the thread stops before anything is written.
                File musicListFile = new File(FileUtil.getStorageDir(activity), "musicList.txt");
                if(!musicListFile.exists()){
                    boolean result = musicListFile.createNewFile();
                    if(result){
                        Log.i("MusicAddFragment", "The file sceneList.txt has success create");
                    }else {
                        Log.w("MusicAddFragment", "The file sceneList.txt create fail!");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                showToast(getString(R.string.save_data_fail));
                            }
                        });
                        return;
                    }
                }
                // Opened in append mode, so each save adds lines after the earlier ones; picking
                // the same song in two saves lists it twice.
                fileWriter = new FileWriter(musicListFile, true);
            }catch (IOException e){
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        showToast(getString(R.string.save_data_fail));
                    }
                });
                return;
            }
            for(RankedItem music : adapter.getCheckedMusic()){
                String appInfo = "file://" + music.getLabel() + System.getProperty("line.separator");
                try {
                    // A write error closes the writer and reports failure, and any lines written
                    // before it stay in the file.
                    fileWriter.write(appInfo);
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        fileWriter.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            showToast(getString(R.string.save_data_fail));
                        }
                    });
                    return;
                }
            }
            try {
                // Closing flushes any buffered text, so an error on close is also reported as a
                // failed save.
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        showToast(getString(R.string.save_data_fail));
                    }
                });
                return;
            }
            // Dialog and toast calls are posted through runOnUiThread because views may only be
            // touched on the UI thread. Only this success path also leaves the screen.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    showToast(getString(R.string.save_data_success));
                    activity.goBack();
                }
            });
        }
    }
}
