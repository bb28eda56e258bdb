package com.quasanor.VRSport.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.MusicAdapter;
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
 * 背景音乐列表
 */

public class MusicFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The same list instance is shared with MusicAdapter, so it is cleared and refilled in place
     * and the adapter is then notified. MusicListWriter reads it from its own thread.
     */
    private List<RankedItem> musicList = new ArrayList<>();
    private MusicAdapter adapter;
    private LinearLayout buttonLayout;

    /**
     * Starts false, and each tap on the right action flips it. Only the flip from true back to
     * false saves the list.
     */
    private boolean manageMode;
    /**
     * A new dialog is built by each showProgressDialog call. MusicListWriter dismisses it on each
     * path that ends with a toast.
     */
    private Dialog progressDialog;

    @Override
    public String getTitle() {
        return getString(R.string.background_music);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music;
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        });
        setRightAction(getString(R.string.manage), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageMode = !manageMode;
                // Entering manage mode reveals the add, default and remove buttons and relabels
                // the action as complete.
                if (manageMode) {
                    adapter.setEditMode(false);
                    adapter.notifyDataSetChanged();
                    buttonLayout.setVisibility(View.VISIBLE);
                    setRightText(getString(R.string.complete));
                } else {
                    // Leaving manage mode hides the buttons and restores the label. It then saves
                    // the current order on a worker thread while a progress dialog waits that a
                    // touch outside cannot close.
                    adapter.setEditMode(true);
                    adapter.notifyDataSetChanged();
                    buttonLayout.setVisibility(View.GONE);
                    setRightText(getString(R.string.manage));

                    showProgressDialog(getString(R.string.saving_data));

                    new MusicListWriter().start();
                }
            }
        });

        buttonLayout = (LinearLayout) findView(R.id.ly_button);
        RelativeLayout addLayout = (RelativeLayout) findView(R.id.ly_add);
        RelativeLayout setLayout = (RelativeLayout) findView(R.id.ly_set_default);
        RelativeLayout removeLayout = (RelativeLayout) findView(R.id.ly_remove);

        addLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        removeLayout.setOnClickListener(this);

        // The adapter holds the same musicList instance, so later changes to it appear after a
        // notify call.
        adapter = new MusicAdapter(musicList);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void refreshTitle() {
        // Clearing first keeps repeated refreshes from appending duplicates. The selection is
        // reset because positions from the old list no longer apply.
        musicList.clear();
        adapter.resetSelection();
        adapter.notifyDataSetChanged();
        new MusicLoader(activity).loadSavedMusic(new MusicLoader.PathsCallback() {
            @Override
            public void onLoaded(List<String> paths) {
                for (String path : paths) {
                    RankedItem rankedItem = new RankedItem();
                    String[] split = path.split("/");
                    rankedItem.setName(split[split.length - 1]);
                    rankedItem.setLabel(path.substring(7, path.length()));
                    musicList.add(rankedItem);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onEmpty() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_add:
                activity.startFragment(MusicAddFragment.class);
                break;
            case R.id.ly_set_default:
                adapter.commitDefault();
                break;
            case R.id.ly_remove:
                // Remove does nothing on an empty list.
                if (musicList.size() > 0) {
                    adapter.removeSelected();
                }
                break;
        }
    }

    private void showProgressDialog(String content) {
        // With a non-null root the inflater attaches the layout to that new LinearLayout and
        // returns the LinearLayout. It then serves as the dialog content, and findViewById still
        // finds tv_content inside it.
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.dialog_progress, new LinearLayout(activity));
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvContent.setText(content);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        progressDialog = new Dialog(activity, R.style.DialogStyle);
        progressDialog.setContentView(view);
        // The fullscreen flag keeps the status bar hidden while the dialog is up.
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Applies the centered, wrap-content size to the dialog window.
        progressDialog.onWindowAttributesChanged(lp);
        // Touches outside do not dismiss it, so it stays until MusicListWriter dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Runs the file I/O off the UI thread. Every dialog and toast change is posted back through
     * runOnUiThread.
     */
    private class MusicListWriter extends Thread {
        @Override
        public void run() {
            FileWriter writer;
            try {
                File sceneListFile = new File(FileUtil.getStorageDir(activity), "musicList.txt");
                // Any old file is deleted and an empty one created, so the append-mode writer
                // below starts from an empty file rather than adding to the previous list.
                if (sceneListFile.exists()) {
                    FileUtil.deleteRecursively(sceneListFile);
                }

                if (!sceneListFile.exists()) {
                    boolean newFile = sceneListFile.createNewFile();
                    if (!newFile) {
                        Log.w("MusicFragment", "The file sceneList.txt create fail!");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                showToast(getString(R.string.save_data_fail));
                            }
                        });
                        return;
                    }
                    Log.i("MusicFragment", "The file sceneList.txt has success create");
                }
                writer = new FileWriter(sceneListFile, true);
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
            // With no tracks, the fresh empty file is the result and is reported as a success.
            if (musicList.size() < 1) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        showToast(getString(R.string.save_data_success));

                    }
                });
                return;
            }

            //写入默认音乐
            StringBuilder builder = new StringBuilder()
                    .append("file://")
                    .append(musicList.get(adapter.getDefaultPosition()).getLabel())
                    .append(System.getProperty("line.separator"));
            // Each path gets the platform line separator, so every track sits on its own line with
            // the default one first.
            try {
                writer.write(builder.toString());
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // Writes the remaining tracks in list order and skips the default already written.
            // Example: three tracks with default position 1 give lines for tracks 1, 0, 2.
            for (int i = 0; i < musicList.size(); i++) {
                if (i == adapter.getDefaultPosition()) {
                    continue;
                }
                RankedItem data = musicList.get(i);
                builder = new StringBuilder()
                        .append("file://")
                        .append(data.getLabel())
                        .append(System.getProperty("line.separator"));
                try {
                    writer.write(builder.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Closing flushes the written text. A failure here is only logged, and the save still
            // reports success.
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    showToast(getString(R.string.save_data_success));
                }
            });
        }
    }
}
