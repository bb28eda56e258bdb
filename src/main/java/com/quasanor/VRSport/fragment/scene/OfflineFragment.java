/*
 * Shows the scenes a user has on local storage or in download, and can start downloads for the
 * scenes linked to that user. On first display it builds a catalogue of every scene. Online, it
 * does this through a chain of server requests (63, then 61, one 62 per type, 66, 67) whose
 * results are also cached in SQLite; offline, it reads that SQLite cache. It then picks the user's
 * scenes out of the catalogue. refreshLocalList turns active download tasks and complete files on
 * disk into rows. SceneHandler applies progress, completion and removal messages from
 * SceneDownloader to those rows, so displayList and positionByName are shared by all paths and
 * must stay in step.
 */
package com.quasanor.VRSport.fragment.scene;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OfflineAdapter;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.bean.RankEntry;
import com.quasanor.VRSport.bean.SceneInfo;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.scene.GameOneInfo;
import com.quasanor.VRSport.httpbean.scene.GameRowInfo;
import com.quasanor.VRSport.httpbean.scene.GameTwoInfo;
import com.quasanor.VRSport.httpbean.scene.TwoSceneInfo;
import com.quasanor.VRSport.httpbean.scene.VRSceneInfo;
import com.quasanor.VRSport.httpbean.scene.VRSceneType;
import com.quasanor.VRSport.util.DownloadUtil;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.NetworkUtil;
import com.quasanor.VRSport.util.SQLiteManager;
import com.quasanor.VRSport.util.SceneDownloader;
import com.solrolin.framework.BaseFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineFragment extends BaseFragment {

    /**
     * Receives SceneDownloader messages on the thread that created it. It holds the fragment only
     * weakly, so a pending message does not keep a destroyed fragment alive; such messages are
     * dropped.
     */
    private static class SceneHandler extends Handler {

        private WeakReference<OfflineFragment> fragmentRef;

        private SceneHandler(OfflineFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            OfflineFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Codes used here: 2 is a progress update carrying a RankEntry, 1 marks a finished
            // file, and 0 removes a row. Both 1 and 0 carry the file name as a String.
            switch (msg.what) {
                case 2: // download progress
                    // The entry's title is the file name, which is the key into positionByName.
                    RankEntry entry = (RankEntry) msg.obj;
                    String fileName = entry.getTitle();
                    Integer pos = fragment.positionByName.get(fileName);
                    if (pos != null) {
                        int position = pos;
                        SceneInfo sceneInfo = fragment.displayList.get(position);
                        // The scene object is shared with the adapter, so these setters change
                        // what the row shows on its next bind.
                        sceneInfo.setLocalPath(entry.formatCount());
                        sceneInfo.setProgress(entry.getRank());

                        int firstVisiblePos = fragment.layoutManager.findFirstVisibleItemPosition();
                        int lastVisiblePos = fragment.layoutManager.findLastVisibleItemPosition();
                        // Only rows between firstVisiblePos and lastVisiblePos have views to
                        // update directly. Their TextView and ProgressBar are cached by file name
                        // and reused only while the row's current view still holds them.
                        if (position >= firstVisiblePos && position <= lastVisiblePos) {
                            View view = fragment.layoutManager.findViewByPosition(position);
                            TextView cachedSpeed = fragment.speedViews.get(fileName);
                            // A cached view is used only if the row's current view still contains
                            // it, because RecyclerView may have rebound that view to another row.
                            if (cachedSpeed != null && view != null && view.findViewById(R.id.tv_speed) == cachedSpeed) {
                                cachedSpeed.setText(sceneInfo.getSpeedText());
                                fragment.progressBars.get(fileName).setProgress(sceneInfo.getProgress());
                            } else {
                                // Otherwise the views are looked up again and cached under this
                                // file name for the next progress message.
                                TextView tvSpeed = (TextView) view.findViewById(R.id.tv_speed);
                                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                                if (tvSpeed != null && progressBar != null) {
                                    tvSpeed.setText(sceneInfo.getSpeedText());
                                    progressBar.setProgress(sceneInfo.getProgress());
                                    fragment.speedViews.put(fileName, tvSpeed);
                                    fragment.progressBars.put(fileName, progressBar);
                                }
                            }
                        }
                        // The row is also rebound, so off-screen rows show current progress once
                        // they scroll into view.
                        fragment.adapter.notifyItemChanged(position);
                    }
                    break;
                case 1: // download finished
                    fileName = (String) msg.obj;
                    pos = fragment.positionByName.get(fileName);
                    if (pos == null) {
                        break;
                    }
                    // Status 1 is the value refreshLocalList gives to complete files on disk.
                    fragment.displayList.get(pos).setStatus((byte) 1);
                    fragment.adapter.notifyItemChanged(pos);
                    break;
                case 0: // download removed
                    fileName = (String) msg.obj;
                    // An unknown name ends handling here without touching the list.
                    if (fragment.positionByName.get(fileName) == null) {
                        return;
                    }
                    pos = fragment.positionByName.get(fileName);
                    // The int cast picks List.remove(index) rather than remove(Object). Because
                    // every later row shifts up by one, positionByName is rebuilt from scratch
                    // below.
                    fragment.displayList.remove((int) pos);
                    fragment.adapter.notifyDataSetChanged();
                    fragment.positionByName.clear();
                    for (int i = 0; i < fragment.displayList.size(); i++) {
                        fragment.positionByName.put(fragment.displayList.get(i).getFileName(), i);
                    }
                    break;
            }
        }
    }

    /**
     * Supplies the current user id sent with requests 66 and 67.
     */
    private BaseApplication app;
    /**
     * Backed by displayList itself, so changes to that list show up after a notify call.
     */
    private OfflineAdapter adapter;
    private SceneDownloader downloadManager;
    /**
     * Catalogue of every known scene keyed by its file location file name; filled from the server
     * chain or from SQLite.
     */
    private Map<String, SceneInfo> allScenes = new HashMap<>();
    /**
     * Subset of allScenes linked to the current user by responses 66, 67 or 68; these are the
     * scenes downloadMissingScenes fetches.
     */
    private Map<String, SceneInfo> offlineScenes = new HashMap<>();
    private List<SceneInfo> displayList = new ArrayList<>();
    /**
     * File name to row index in displayList; it is rebuilt after any removal because indexes
     * shift.
     */
    private Map<String, Integer> positionByName = new HashMap<>();
    /**
     * Per-file caches of a row's speed text and progress bar, checked by SceneHandler before it
     * looks the views up again.
     */
    private Map<String, TextView> speedViews = new HashMap<>();
    private Map<String, ProgressBar> progressBars = new HashMap<>();
    private DownloadUtil downloader;
    /**
     * Set when a download was asked for before the user's scene list was ready; cleared by
     * downloadMissingScenes.
     */
    private boolean pendingDownload;
    /**
     * 0 means the catalogue is not loaded, 2 means loading is under way, and 1 means it is loaded
     * and rows can be built.
     */
    private byte loadPhase;
    private OfflineFragment.SceneHandler handler2;
    /**
     * Counts 62 responses against the number of types from response 61, so the chain continues
     * only after the last type arrives.
     */
    private int receivedTypes;
    private int totalTypes;
    /**
     * Full wake lock that keeps the screen on while this page is shown; it is acquired and
     * released by the lifecycle methods below.
     */
    private PowerManager.WakeLock wakeLock;
    private boolean managing;
    private LinearLayoutManager layoutManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public String getTitle() {
        return getString(R.string.offline_scene);
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);
        setRightAction(getString(R.string.manage), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles delete mode; every row is rebound so its delete control appears or
                // disappears.
                managing = !managing;
                adapter.setShowDelete(managing);
                adapter.notifyItemRangeChanged(0, displayList.size());
            }
        });

        layoutManager = new LinearLayoutManager(activity);
        adapter = new OfflineAdapter(activity, displayList);
        adapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Bundle bundle = new Bundle();
                // The tapped SceneInfo is cast to Parcelable and passed under "sceneInfo" to the
                // route introduction page.
                bundle.putParcelable("sceneInfo", (Parcelable) displayList.get(position));
                activity.startFragmentWithArgs(RouteIntroduceFragment.class, bundle);
            }
        });

        adapter.setDeleteListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Without a storage directory no file paths can be built, so the row is kept.
                if (FileUtil.getStorageDir(activity) == null) {
                    return;
                }
                SceneInfo scene = displayList.get(position);
                // A VR scene has three files (main, "two" and unity3D map) under vrScene; other
                // scenes have one entry under twoScene, named by base name.
                if (scene.isVr()) {
                    File source = new File(FileUtil.getStorageDir(activity) + "/vrScene", scene.getFileName());
                    File twoSource = new File(FileUtil.getStorageDir(activity) + "/vrScene/two", scene.getTwoFileName());
                    File mapSource = new File(FileUtil.getStorageDir(activity) + "/vrScene/unity3D", scene.getMapFileName());
                    FileUtil.deleteRecursively(source);
                    FileUtil.deleteRecursively(twoSource);
                    FileUtil.deleteRecursively(mapSource);
                } else {
                    File source = new File(FileUtil.getStorageDir(activity) + "/twoScene", scene.getFileBaseName());
                    FileUtil.deleteRecursively(source);
                }

                // After removal the remaining rows are rebound from this position on, so click
                // positions stay right, and positionByName is rebuilt to match the shifted
                // indexes.
                displayList.remove(position);
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                positionByName.clear();
                for (int i = 0; i < displayList.size(); i++) {
                    positionByName.put(displayList.get(i).getFileName(), i);
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        app = (BaseApplication) activity.getApplication();

        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and keyboard light on while held.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
    }

    /**
     * Only the codes of the loading chain are handled. Clearing both maps and setting loadPhase to
     * 0 makes the next refreshTitle start the catalogue load over.
     */
    @Override
    protected void onErrorMessage(Message msg) {
        // a failed request resets the loading state
        switch (msg.what) {
            case 63:
            case 61:
            case 62:
            case 66:
            case 67:
                allScenes.clear();
                offlineScenes.clear();
                loadPhase = 0;
                break;
        }
    }

    /**
     * Drives the loading chain. Each case stores its response, then either breaks to send the next
     * request at the end or returns to stop. A null payload stops the chain with loadPhase still
     * 2.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onMessageReceived(Message msg) {
        List<Object> params;
        int api;
        switch (msg.what) {
            case 63: // two scenes
                BaseResponse infoResp = (BaseResponse) msg.obj;
                if (infoResp.getMsg() != null) {
                    // The SQLite write runs on its own thread so the UI thread is not blocked;
                    // this cache is what SceneLoader reads when there is no network.
                    new Thread() {
                        @Override
                        public void run() {
                            SQLiteManager sql = new SQLiteManager(activity);
                            sql.openDatabase();
                            for (TwoSceneInfo info : (List<TwoSceneInfo>) infoResp.getMsg()) {
                                sql.saveTwoScene(info);
                            }
                            sql.close();
                        }
                    }.start();

                    // The same response also fills the in-memory catalogue right away, without
                    // waiting for the database write.
                    for (TwoSceneInfo info : (List<TwoSceneInfo>) infoResp.getMsg()) {
                        allScenes.put(info.getFileLocationFileName(), new SceneInfo(info));
                    }
                    params = new ArrayList<>();
                    // Next request: the list of VR scene types, sent with no parameters.
                    api = 61;
                } else {
                    return;
                }
                break;
            case 61: // VR scene types
                BaseResponse typeResp = (BaseResponse) msg.obj;
                List<VRSceneType> result = (List<VRSceneType>) typeResp.getMsg();
                if (result != null) {
                    // 结果
                    receivedTypes = 0;
                    // One 62 request is sent per type id. For example, three types give totalTypes
                    // 3, and the chain moves on at the third 62 response. An empty list sends
                    // nothing, so the chain stops here.
                    totalTypes = result.size();
                    for (VRSceneType type : result) {
                        List<Object> listParam = new ArrayList<>(1);
                        listParam.add(String.valueOf(type.getTypeId()));
                        requestDefault(62, listParam);
                    }
                }
                return;
            case 62: // VR scenes of one type
                BaseResponse sceneResp = (BaseResponse) msg.obj;
                // Counted before the null check, so a type with no scenes still counts toward
                // totalTypes.
                receivedTypes++;
                if (sceneResp.getMsg() != null) {
                    new Thread() {
                        @Override
                        public void run() {
                            SQLiteManager sql = new SQLiteManager(activity);
                            sql.openDatabase();
                            for (VRSceneInfo info : (List<VRSceneInfo>) sceneResp.getMsg()) {
                                sql.saveVRScene(info);
                            }
                            sql.close();
                        }
                    }.start();

                    for (VRSceneInfo info : (List<VRSceneInfo>) sceneResp.getMsg()) {
                        allScenes.put(info.getFileLocationFileName(), new SceneInfo(info));
                    }
                }

                // Only the last type response sends request 66 with the current user id.
                if (receivedTypes == totalTypes) {
                    api = 66;
                    params = new ArrayList<Object>(1);
                    params.add(app.getCurrentUserId());
                } else {
                    return;
                }
                break;
            case 66: // user's first game list
                BaseResponse refResp = (BaseResponse) msg.obj;

                if (refResp.getMsg() != null) {
                    for (GameOneInfo info : (List<GameOneInfo>) refResp.getMsg()) {
                        String fileName = info.getFileLocationFileName();
                        if (allScenes.containsKey(fileName)) {
                            // Only scenes already in the catalogue are taken; unknown file names
                            // are skipped.
                            offlineScenes.put(fileName, allScenes.get(fileName));
                        }
                    }
                } else {
                    return;
                }

                api = 67;
                params = new ArrayList<Object>(1);
                params.add(app.getCurrentUserId());
                break;
            case 67: // user's second game list
                BaseResponse selResp = (BaseResponse) msg.obj;
                if (selResp.getMsg() != null) {
                    for (GameTwoInfo info : (List<GameTwoInfo>) selResp.getMsg()) {
                        String fileName = info.getFileLocationFileName();
                        // Names already added from response 66 are not replaced.
                        if (allScenes.containsKey(fileName) && !offlineScenes.containsKey(fileName)) {
                            offlineScenes.put(fileName, allScenes.get(fileName));
                        }
                    }
                    // The catalogue and user list are ready. A waiting download request is served
                    // first, so the rows built afterwards include the new tasks.
                    loadPhase = 1;
                    if (pendingDownload) {
                        downloadMissingScenes();
                        refreshLocalList();
                    } else {
                        refreshLocalList();
                    }
                }
                return;
            // Handled like 67 but not requested by this class; it adds matching scenes to the user
            // list and finishes loading the same way.
            case 68: // user's game relations
                BaseResponse addRefResp = (BaseResponse) msg.obj;
                if (addRefResp.getMsg() != null) {
                    for (GameRowInfo info : (List<GameRowInfo>) addRefResp.getMsg()) {
                        String fileName = info.getFileLocationFileName();
                        if (allScenes.containsKey(fileName)) {
                            offlineScenes.put(fileName, allScenes.get(fileName));
                        }
                    }
                    loadPhase = 1;
                    if (pendingDownload) {
                        downloadMissingScenes();
                        refreshLocalList();
                    } else {
                        refreshLocalList();
                    }
                }
                return;
            default:
                return;
        }

        // Sends the request chosen by the case that broke out of the switch.
        requestDefault(api, params);
    }

    /**
     * Called when the page is shown; what it does depends on loadPhase and on the
     * "wantDownloadGame" argument.
     */
    @Override
    public void refreshTitle() {
        wakeLock.acquire();
        switch (loadPhase) {
            case 0:
                // first load, prepare all scenes
                loadPhase = 2;
                if (NetworkUtil.isNetworkAvailable(activity)) {
                    requestDefault(63, new ArrayList<Object>());
                } else {
                    // Offline, the catalogue comes from the SQLite cache, and SceneLoader finishes
                    // with loadPhase 1.
                    new SceneLoader().start();
                }
                break;
            case 1:
                // Rows are rebuilt from scratch, so the row list, index map and view caches are
                // all cleared together.
                displayList.clear();
                positionByName.clear();
                speedViews.clear();
                progressBars.clear();
                adapter.notifyDataSetChanged();
                Bundle bundle = getArgs();
                if (bundle.getBoolean("wantDownloadGame", false)) {
                    if (NetworkUtil.isNetworkAvailable(activity)) {
                        // An empty user list means 66 and 67 have not filled it yet. These
                        // requests are sent, and the response to 67 does the download and refresh,
                        // so this call returns early.
                        if (offlineScenes.size() == 0) {
                            pendingDownload = true;
                            List<Object> params = new ArrayList<>(1);
                            params.add(app.getCurrentUserId());
                            requestDefault(66, params);
                            return;
                        }
                        downloadMissingScenes();
                    } else {
                        showToast(getString(R.string.please_connect_network));
                    }
                }
                refreshLocalList();
                break;
            case 2:
                // While loading, the download wish is only recorded and is carried out when
                // response 67 or 68 arrives.
                bundle = getArgs();
                if (bundle.getBoolean("wantDownloadGame", false)) {
                    if (NetworkUtil.isNetworkAvailable(activity)) {
                        pendingDownload = true;
                    } else {
                        showToast(getString(R.string.please_connect_network));
                    }
                }
                break;
        }
    }

    /**
     * Starts downloads for the user's scenes that are neither already being downloaded nor present
     * on disk. For each one it fetches the exploded view image first, then the scene through
     * SceneDownloader.
     */
    private void downloadMissingScenes() {
        if (FileUtil.getStorageDir(activity) == null) {
            return;
        }
        for (SceneInfo scene : offlineScenes.values()) {
            if (SceneDownloader.getTasks().containsKey(scene.getFileName())) {
                continue;
            }

            // A scene whose file already exists is skipped, so calling this again does not
            // download it twice.
            File sceneFile = FileUtil.getVrSceneFile(activity, scene.getFileName());
            if (sceneFile != null && sceneFile.exists()) {
                continue;
            }

            if (downloader == null) {
                downloader = new DownloadUtil(activity);
            }
            if (downloadManager == null) {
                downloadManager = SceneDownloader.getInstance();
            }
            if (handler2 == null) {
                handler2 = new OfflineFragment.SceneHandler(this);
            }
            // Progress, completion and removal messages for these tasks go to this fragment's
            // handler.
            downloadManager.setHandler(handler2);
            // explode view
            try {
                // The name is URL-encoded because it is put into the path of the image URL.
                String encodeName = URLEncoder.encode(scene.getExplodedViewName(), "UTF-8");
                String url = "http://www.files.example/vrbicycle/file_img/" + encodeName;
                downloader.download(url, scene.getExplodedViewName());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // scene
            downloadManager.download(activity, scene);
        }
        // Reached only when storage exists; the early return above leaves the flag set.
        pendingDownload = false;
    }

    /**
     * Appends rows without clearing them first: first the active download tasks with status 2,
     * then complete files found under vrScene and twoScene with status 1. positionByName is
     * updated for each row added.
     */
    private void refreshLocalList() {
        // Active tasks come first so their progress can be shown, and the handler is attached
        // again in case this fragment instance is new.
        if (SceneDownloader.isDownloading()) {
            if (downloadManager == null) {
                downloadManager = SceneDownloader.getInstance();
            }
            if (handler2 == null) {
                handler2 = new OfflineFragment.SceneHandler(this);
            }
            downloadManager.setHandler(handler2);

            Collection<SceneInfo> activeTasks = SceneDownloader.getTasks().values();
            for (SceneInfo task : activeTasks) {
                task.setStatus((byte) 2);
                displayList.add(task);
                positionByName.put(task.getFileName(), displayList.size() - 1);
            }
        }

        if (FileUtil.getStorageDir(activity) != null) {
            File sceneDir;
            // Each file name under vrScene is looked up directly in the catalogue.
            sceneDir = new File(FileUtil.getStorageDir(activity) + "vrScene/");
            File[] sceneList = sceneDir.listFiles();
            if (sceneList != null) {
                for (File scene : sceneList) {
                    SceneInfo info = allScenes.get(scene.getName());
                    // Files still downloading are already listed as tasks, and files not in the
                    // catalogue cannot be shown, so both are skipped.
                    if (SceneDownloader.getTasks().containsKey(scene.getName()) || info == null) {
                        continue;
                    }
                    // A size that differs from the catalogue's file size counts as incomplete, and
                    // all three of that scene's files are deleted instead of listed.
                    if (scene.length() != info.getFileSize()) {
                        File sceneFileValue = new File(FileUtil.getStorageDir(activity) + "/vrScene", info.getFileName());
                        File twoSceneFileValue = new File(FileUtil.getStorageDir(activity) + "/vrScene/two", info.getTwoFileName());
                        File mapSceneFileValue = new File(FileUtil.getStorageDir(activity) + "/vrScene/unity3D", info.getMapFileName());
                        FileUtil.deleteRecursively(sceneFileValue);
                        FileUtil.deleteRecursively(twoSceneFileValue);
                        FileUtil.deleteRecursively(mapSceneFileValue);
                    } else {
                        info.setStatus((byte) 1);
                        displayList.add(info);
                        positionByName.put(scene.getName(), displayList.size() - 1);
                    }
                }
            }

            // twoScene entries are named without an extension, so ".mp4" is appended for lookup:
            // an entry "abc" is looked up as "abc.mp4".
            sceneDir = new File(FileUtil.getStorageDir(activity) + "twoScene/");
            sceneList = sceneDir.listFiles();
            if (sceneList != null) {
                for (File scene : sceneList) {
                    SceneInfo info = allScenes.get(scene.getName() + ".mp4");
                    if (SceneDownloader.getTasks().containsKey(scene.getName() + ".mp4") || info == null) {
                        continue;
                    }
                    if (scene.length() != info.getFileSize()) {
                        File sceneFileValue = new File(FileUtil.getStorageDir(activity) + "/twoScene", info.getFileBaseName());
                        FileUtil.deleteRecursively(sceneFileValue);
                    } else {
                        info.setStatus((byte) 1);
                        displayList.add(info);
                        positionByName.put(info.getFileName(), displayList.size() - 1);
                    }
                }
            }
        }

        // One full notify covers every row added above.
        adapter.notifyDataSetChanged();
    }

    /**
     * Offline catalogue load: it reads both scene tables from SQLite on a background thread, then
     * fills allScenes and builds the rows on the UI thread.
     */
    private class SceneLoader extends Thread {

        @Override
        public void run() {
            SQLiteManager sql = new SQLiteManager(activity);
            sql.openDatabase();
            final List<TwoSceneInfo> infos = sql.getTwoScenes();
            final List<VRSceneInfo> infos2 = sql.getVRScenes();
            sql.close();
            // allScenes, loadPhase and the adapter are changed only on the UI thread, the same
            // thread that runs onMessageReceived and SceneHandler.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (infos != null) {
                        for (TwoSceneInfo info : infos) {
                            allScenes.put(info.getFileLocationFileName(), new SceneInfo(info));
                        }
                    }

                    if (infos2 != null) {
                        for (VRSceneInfo info2 : infos2) {
                            allScenes.put(info2.getFileLocationFileName(), new SceneInfo(info2));
                        }
                    }

                    // The user list stays empty in this path, so only rows for tasks and files on
                    // disk are built.
                    loadPhase = 1;
                    refreshLocalList();
                }
            });
        }
    }

    /**
     * Releases the wake lock when this page is hidden; the isHeld check avoids releasing a lock
     * that is not held.
     */
    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * The screen may turn off again while the page is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Takes the wake lock again on return, unless it is still held.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }
}
