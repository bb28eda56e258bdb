/*
 * Builds a scene home list of up to four sections: a banner of up to three scenes from sceneList,
 * then riding, rowing and running blocks of up to four scenes each. Any section whose list is null
 * or empty is left out. getCategoryType maps an adapter position to its section by skipping
 * missing ones, and both view typing and binding rely on it. fillRandomScenes draws the shown
 * scenes at random, without repeats, into SparseArrays keyed by source index. Binding fills a set
 * only when it is empty, and the another-batch click clears it to force a new draw. Clicks open
 * RouteIntroduceFragment for one scene or SortInfoFragment for a whole category through the
 * activity.
 */
package com.quasanor.VRSport.adapter;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.bean.SceneInfo;
import com.quasanor.VRSport.fragment.scene.RouteIntroduceFragment;
import com.quasanor.VRSport.fragment.scene.SortInfoFragment;
import com.quasanor.VRSport.view.ImageCycleView;
import com.solrolin.framework.BaseActivity;
import com.solrolin.framework.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 二维场景adapter
 */
public class TwoDSceneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseActivity activity;
    /**
     * Section codes returned by getCategoryType; getItemViewType folds them to 0 for the banner
     * and 1 for every block.
     */
    private final byte TYPE_BANNER = 0;
    private final byte TYPE_RIDING = 1;
    private final byte TYPE_ROWING = 2;
    private final byte TYPE_RUNNING = 3;


    /**
     * Built on the first banner bind and reused afterwards, so later binds keep the same banner
     * images and titles.
     */
    private List<String> imageUrls;
    private List<String> titles;
    private List<SceneInfo> sceneList;
    private ArrayList<SceneInfo> ridingList;
    private ArrayList<SceneInfo> rowingList;
    private ArrayList<SceneInfo> runningList;

    /**
     * Keys are indices into the source list, which lets the draw loops reject repeats with a get
     * lookup; values are the picked scenes.
     */
    private SparseArray<SceneInfo> bannerScenes;
    private SparseArray<SceneInfo> ridingScenes;
    private SparseArray<SceneInfo> rowingScenes;
    private SparseArray<SceneInfo> runningScenes;

    public TwoDSceneAdapter(BaseActivity activity, List<SceneInfo> sceneList) {
        this.activity = activity;
        this.sceneList = sceneList;
        // Capacities match the most entries each draw adds: three for the banner and four per
        // block.
        bannerScenes = new SparseArray<>(3);
        ridingScenes = new SparseArray<>(4);
        rowingScenes = new SparseArray<>(4);
        runningScenes = new SparseArray<>(4);
    }


    // 从对应列表中随机选取不重复的场景，以列表下标为key保存
    private void fillRandomScenes(byte typeKey) {
        // A new Random is made on each call, so each refill after a clear yields a fresh draw.
        Random random = new Random();
        int randomIndex;
        switch (typeKey) {
            case TYPE_BANNER:
                // Capping at the list size keeps the retry loop below from spinning forever: with
                // five scenes it draws three distinct indices, with two it draws both.
                int bandScene = sceneList.size() > 3 ? 3 : sceneList.size();
                for (int i = 0; i < bandScene; i++) {
                    // Retries until an unused index turns up; this ends because no more indices
                    // are drawn than the list holds.
                    do {
                        randomIndex = random.nextInt(sceneList.size());
                    } while (bannerScenes.get(randomIndex) != null);
                    bannerScenes.put(randomIndex, sceneList.get(randomIndex));
                }
                break;
            case TYPE_RIDING:
                for (int i = 0, size = ridingList.size() > 4 ? 4 : ridingList.size(); i < size; i++) {
                    do {
                        randomIndex = random.nextInt(ridingList.size());
                    } while (ridingScenes.get(randomIndex) != null);
                    ridingScenes.put(randomIndex, ridingList.get(randomIndex));
                }
                break;
            case TYPE_ROWING:
                for (int i = 0, size = rowingList.size() > 4 ? 4 : rowingList.size(); i < size; i++) {
                    do {
                        randomIndex = random.nextInt(rowingList.size());
                    } while (rowingScenes.get(randomIndex) != null);
                    rowingScenes.put(randomIndex, rowingList.get(randomIndex));
                }
                break;
            // Any code other than banner, riding and rowing draws from runningList, matching the
            // default branches elsewhere.
            default:
                for (int i = 0, size = runningList.size() > 4 ? 4 : runningList.size(); i < size; i++) {
                    do {
                        randomIndex = random.nextInt(runningList.size());
                    } while (runningScenes.get(randomIndex) != null);
                    runningScenes.put(randomIndex, runningList.get(randomIndex));
                }
                break;
        }
    }


    /**
     * The setters neither notify the adapter nor clear earlier draws, so a new list takes effect
     * at the next count or bind.
     */
    public void setRidingList(ArrayList<SceneInfo> ridingList) {
        this.ridingList = ridingList;
    }

    public void setRowingList(ArrayList<SceneInfo> rowingList) {
        this.rowingList = rowingList;
    }

    public void setRunningList(ArrayList<SceneInfo> runningList) {
        this.runningList = runningList;
    }


    /**
     * One holder shows a four-slot block for riding, rowing or running. Its section is recomputed
     * from the adapter position on every click, so the same holder works for whichever block it is
     * bound to.
     */
    private class SceneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView categoryView;
        private TextView useCount1;
        private TextView useCount2;
        private TextView useCount3;
        private TextView useCount4;
        private TextView sceneName1;
        private TextView sceneName2;
        private TextView sceneName3;
        private TextView sceneName4;

        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private ImageView image4;

        private SceneViewHolder(View itemView) {
            super(itemView);
            categoryView = itemView.findViewById(R.id.tv_type);
            useCount1 = itemView.findViewById(R.id.tv_use_count1);
            useCount2 = itemView.findViewById(R.id.tv_use_count2);
            useCount3 = itemView.findViewById(R.id.tv_use_count3);
            useCount4 = itemView.findViewById(R.id.tv_use_count4);
            sceneName1 = itemView.findViewById(R.id.tv_scene_name1);
            sceneName2 = itemView.findViewById(R.id.tv_scene_name2);
            sceneName3 = itemView.findViewById(R.id.tv_scene_name3);
            sceneName4 = itemView.findViewById(R.id.tv_scene_name4);

            image1 = itemView.findViewById(R.id.img1);
            image2 = itemView.findViewById(R.id.img2);
            image3 = itemView.findViewById(R.id.img3);
            image4 = itemView.findViewById(R.id.img4);

            sceneName1.setOnClickListener(this);
            sceneName2.setOnClickListener(this);
            sceneName3.setOnClickListener(this);
            sceneName4.setOnClickListener(this);

            image1.setOnClickListener(this);
            image2.setOnClickListener(this);
            image3.setOnClickListener(this);
            image4.setOnClickListener(this);

            // The third image's top margin scales with screen width: if the screen is 1080 pixels
            // and dpToPx returns 90, the margin is (int) (990 * 0.01) = 9 pixels.
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) image3.getLayoutParams();
            lp.topMargin = (int) ((activity.getScreenWidth() - DensityUtil.dpToPx(activity, 30.0F)) * 0.01);
            image3.setLayoutParams(lp);

            LinearLayout moreLayout = itemView.findViewById(R.id.ll_more);
            LinearLayout anotherBatchLayout = itemView.findViewById(R.id.ll_another_batch);
            moreLayout.setOnClickListener(this);
            anotherBatchLayout.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            Bundle bundle;
            switch (v.getId()) {
                // Clearing the block's draw and then rebinding the item makes onBindViewHolder
                // find it empty and run fillRandomScenes again for that block.
                case R.id.ll_another_batch:
                    switch (getCategoryType(getAdapterPosition())) {
                        case TYPE_RIDING:
                            ridingScenes.clear();
                            break;
                        case TYPE_ROWING:
                            rowingScenes.clear();
                            break;
                        default:
                            runningScenes.clear();
                            break;
                    }
                    notifyItemChanged(getAdapterPosition());
                    break;
                // Each name or image opens the scene in its own slot; slot n reads valueAt(n - 1),
                // the same order bindSlot used to fill it.
                case R.id.img1:
                case R.id.tv_scene_name1:

                    openSceneDetail(getCategoryType(getAdapterPosition()), 0);

                    break;
                case R.id.img2:
                case R.id.tv_scene_name2:

                    openSceneDetail(getCategoryType(getAdapterPosition()), 1);

                    break;
                case R.id.img3:
                case R.id.tv_scene_name3:

                    openSceneDetail(getCategoryType(getAdapterPosition()), 2);

                    break;
                case R.id.img4:
                case R.id.tv_scene_name4:

                    openSceneDetail(getCategoryType(getAdapterPosition()), 3);

                    break;
                // Opens the full category list, not just the four drawn scenes, with its localized
                // name.
                case R.id.ll_more:
                    bundle = new Bundle();
                    ArrayList<SceneInfo> list = null;
                    switch (getCategoryType(getAdapterPosition())) {
                        case TYPE_RIDING:
                            bundle.putString("typeName", activity.getString(R.string.riding_category));
                            list = ridingList;
                            break;
                        case TYPE_ROWING:
                            bundle.putString("typeName", activity.getString(R.string.rowing_category));
                            list = rowingList;
                            break;
                        default:
                            bundle.putString("typeName", activity.getString(R.string.running_category));
                            list = runningList;
                            break;
                    }
                    bundle.putParcelableArrayList("sceneList", list);
                    activity.startFragmentWithArgs(SortInfoFragment.class, bundle);
                    break;
            }
        }


        /**
         * valueAt follows ascending key order, the order bindSlot used to place scenes into slots,
         * so the index chosen here matches the tapped slot.
         */
        private void openSceneDetail(byte category, int index) {
            Bundle bundle = new Bundle();
            SparseArray<SceneInfo> array = null;
            switch (category) {
                case TYPE_RIDING:
                    array = ridingScenes;
                    break;
                case TYPE_ROWING:
                    array = rowingScenes;
                    break;
                default:
                    array = runningScenes;
                    break;
            }
            bundle.putParcelable("sceneInfo", array.valueAt(index));
            activity.startFragmentWithArgs(RouteIntroduceFragment.class, bundle);
        }
    }


    private class BannerViewHolder extends RecyclerView.ViewHolder {
        private ImageCycleView banner;

        /**
         * The banner is the ImageCycleView itself, created in code rather than inflated from a
         * layout.
         */
        private BannerViewHolder(ImageCycleView itemView) {
            super(itemView);
            banner = itemView;
            banner.setType((byte) 2);
            banner.setIndicatorVisible(true);
            banner.setTextVisible(true);
            banner.setImgClickListener(new ImageCycleView.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    Bundle bundle = new Bundle();
                    // The banner position indexes bannerScenes in ascending key order, the same
                    // order used to build imageUrls, so the tapped image and the opened scene
                    // agree.
                    bundle.putParcelable("sceneInfo", bannerScenes.valueAt(position));
                    activity.startFragmentWithArgs(RouteIntroduceFragment.class, bundle);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // One item per non-empty section: with sceneList and runningList filled and the other two
        // empty, the count is 2.
        return (sceneList != null && sceneList.size() > 0 ? 1 : 0)
                + (ridingList != null && ridingList.size() > 0 ? 1 : 0)
                + (rowingList != null && rowingList.size() > 0 ? 1 : 0)
                + (runningList != null && runningList.size() > 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only two holder types exist, so all three blocks share SceneViewHolder.
        return getCategoryType(position) == TYPE_BANNER ? 0 : 1;
    }

    private byte getCategoryType(int position) {
        // Each step moves the position past an absent section, turning a position among shown
        // items into a slot among all four sections. Example: no banner, riding filled, rowing
        // empty, running filled; position 1 becomes 2, stays 2 since riding is filled, then
        // becomes 3 since rowing is empty, so it resolves to running.
        if (sceneList == null || sceneList.size() == 0) position++;
        if (position >= 1 && (ridingList == null || ridingList.size() == 0)) position++;
        if (position >= 2 && (rowingList == null || rowingList.size() == 0)) position++;
        switch (position) {
            case 0:
                // The nested choices repeat the emptiness checks so position 0 still lands on the
                // first section that is present.
                return sceneList != null && sceneList.size() > 0 ? TYPE_BANNER
                        : (ridingList != null && ridingList.size() > 0 ? TYPE_RIDING
                        : (rowingList != null && rowingList.size() > 0 ? TYPE_ROWING : TYPE_RUNNING));
            case 1:
                return ridingList != null && ridingList.size() > 0 ? TYPE_RIDING
                        : (rowingList != null && rowingList.size() > 0 ? TYPE_ROWING : TYPE_RUNNING);
            case 2:
                return rowingList != null && rowingList.size() > 0 ? TYPE_ROWING : TYPE_RUNNING;
            // Positions past the rowing slot can only be running.
            default:
                return TYPE_RUNNING;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // viewType comes from getItemViewType, which returns 0 only for the banner; any other
        // value gets a block holder.
        if (viewType == TYPE_BANNER) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ImageCycleView banner = new ImageCycleView(activity);
            banner.setLayoutParams(lp);
            holder = new BannerViewHolder(banner);
        } else holder = new SceneViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_two_dimension_scene, parent, false));
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        byte type = getCategoryType(position);
        if (type == TYPE_BANNER) {
            BannerViewHolder bannerHolder = (BannerViewHolder) holder;
            // At most three scenes, matching the draw cap in fillRandomScenes.
            int bannerSize = sceneList.size() > 3 ? 3 : sceneList.size();
            if (imageUrls == null) {
                imageUrls = new ArrayList<>(bannerSize);
                titles = new ArrayList<>(bannerSize);
                // An existing draw is reused; keyAt returns indices in ascending order, so banner
                // order follows sceneList order rather than draw order.
                if (bannerScenes.size() == 0) fillRandomScenes(TYPE_BANNER);
                for (int i = 0; i < bannerSize; i++) {
                    imageUrls.add(sceneList.get(bannerScenes.keyAt(i)).getDetailedViewOne());
                    titles.add(sceneList.get(bannerScenes.keyAt(i)).getSceneName());
                }
            }
            bannerHolder.banner.setImageResources(imageUrls, new ImageCycleView.ImageLoader() {
                @Override
                public void displayImage(String imageURL, ImageView imageView) {
                    activity.loadImage(imageURL, imageView);
                }
            });
            bannerHolder.banner.setTextValueList(titles);
            bannerHolder.banner.startAutoPlay();
        } else {
            SceneViewHolder sceneHolder = (SceneViewHolder) holder;
            SparseArray<SceneInfo> array = null;
            // Each block draws its scenes on first bind and keeps them until another-batch clears
            // them, so scrolling away and back shows the same scenes.
            switch (getCategoryType(position)) {
                case TYPE_RIDING:
                    if (ridingScenes.size() == 0) fillRandomScenes(TYPE_RIDING);
                    array = ridingScenes;
                    sceneHolder.categoryView.setText(activity.getString(R.string.riding_category));
                    break;
                case TYPE_ROWING:
                    if (rowingScenes.size() == 0) fillRandomScenes(TYPE_ROWING);
                    array = rowingScenes;
                    sceneHolder.categoryView.setText(activity.getString(R.string.rowing_category));
                    break;
                default:
                    if (runningScenes.size() == 0) fillRandomScenes(TYPE_RUNNING);
                    array = runningScenes;
                    sceneHolder.categoryView.setText(activity.getString(R.string.running_category));
                    break;
            }
            // Slots one and four pass true and show the exploded view, while slots two and three
            // show the detailed view; slots beyond the drawn count get null and are hidden.
            bindSlot(sceneHolder.useCount1, sceneHolder.sceneName1, sceneHolder.image1,
                    array.size() > 0 ? array.valueAt(0) : null, true);
            bindSlot(sceneHolder.useCount2, sceneHolder.sceneName2, sceneHolder.image2,
                    array.size() > 1 ? array.valueAt(1) : null, false);
            bindSlot(sceneHolder.useCount3, sceneHolder.sceneName3, sceneHolder.image3,
                    array.size() > 2 ? array.valueAt(2) : null, false);
            bindSlot(sceneHolder.useCount4, sceneHolder.sceneName4, sceneHolder.image4,
                    array.size() > 3 ? array.valueAt(3) : null, true);
        }
    }

    private void bindSlot(TextView useCount, TextView sceneName, ImageView image, SceneInfo info,
                          boolean exploded) {
        // INVISIBLE rather than GONE keeps an empty slot's space, so the block layout holds its
        // shape when a category has fewer than four scenes.
        int visibility = info == null ? View.INVISIBLE : View.VISIBLE;
        useCount.setVisibility(visibility);
        sceneName.setVisibility(visibility);
        image.setVisibility(visibility);
        // Visibility is reset before this point on every bind because holders are recycled between
        // blocks with different scene counts.
        if (info == null) return;
        useCount.setText(info.getTraffic());
        sceneName.setText(info.getSceneName());
        activity.loadImage(exploded ? info.getExplodedView() : info.getDetailedViewOne(), image);
    }
}
