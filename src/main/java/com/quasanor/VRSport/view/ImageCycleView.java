/*
 * Shows a horizontally swiping, endlessly looping image carousel with a row of page dots and an
 * optional caption above them, moving forward one page every 2000 ms while auto-play is on.
 * setImageResources builds the dots and installs an adapter whose page count is Integer.MAX_VALUE,
 * so every page position is reduced modulo the URL count before it picks an image, and modulo the
 * caption or dot count before it picks those. Touching the pager or an image pauses auto-play and
 * releasing resumes it. The shared playing flag and the single Handler keep at most one auto-play
 * step pending. setType picks a page transformer and, for type 2, the side insets of pages built
 * after it.
 */
package com.quasanor.VRSport.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.solrolin.framework.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 无限轮播控件
 */
public class ImageCycleView extends RelativeLayout {

    /**
     * Built in initView; its generated id is what the dot row and, through it, the caption are
     * positioned against.
     */
    private MyViewPager viewPager;
    /**
     * One dot per URL, rebuilt on every non-empty setImageResources; onPageSelected indexes it by
     * position modulo its size.
     */
    private List<ImageView> indicators = new ArrayList<ImageView>();
    /**
     * Null until a non-empty list is set; the auto-play step and setTextValueList both test it for
     * null.
     */
    private List<String> imageUrls;
    private LinearLayout indicatorLayout;
    private TextView textView;
    /**
     * Captions are matched to pages by position modulo their own count, so a list shorter than the
     * URL list repeats.
     */
    private List<String> textValues;
    private Handler handler = new Handler();
    /**
     * True between startAutoPlay and stopAutoPlay; autoPlayTask posts itself again only while it
     * is set.
     */
    private boolean playing;
    private OnItemClickListener itemClickListener;
    private Context context;
    /**
     * Holds 0, 1 or 2 as stored by setType; only 2 changes how page layouts are built.
     */
    private byte type;

    public ImageCycleView(Context context) {
        super(context);
        initView(context);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Ids are generated at runtime so the RelativeLayout rules below can refer to the pager
        // and to the dot row.
        int viewPagerId = generateViewId();
        viewPager = new MyViewPager(context);
        viewPager.setId(viewPagerId);
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // Pressing pauses auto-play; release or cancel restarts it, so the 2000 ms countdown
        // starts again from zero.
        viewPager.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                stopAutoPlay();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                startAutoPlay();
                                break;
                        }
                        // Returning false leaves the event to the pager itself, so swiping still
                        // works.
                        return false;
                    }
                }
        );
        addView(viewPager, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int indicatorId = generateViewId();
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setGravity(Gravity.CENTER);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setId(indicatorId);
        RelativeLayout.LayoutParams indParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indParams.addRule(CENTER_HORIZONTAL);
        // Anchors the dot row 10 dp above the pager's bottom edge, over the image.
        indParams.addRule(ALIGN_BOTTOM, viewPagerId);
        indParams.bottomMargin = DensityUtil.dpToPx(context, 10.0F);
        addView(indicatorLayout, indParams);

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(17.0f);
        RelativeLayout.LayoutParams indParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indParams2.addRule(CENTER_HORIZONTAL);
        // Places the caption 10 dp above the dot row, which is why the dot row needs an id.
        indParams2.addRule(ABOVE, indicatorId);
        indParams2.bottomMargin = DensityUtil.dpToPx(context, 10.0F);
        addView(textView, indParams2);
    }

    /**
     * Each run moves one page forward and, while playing, posts itself again 2000 ms later; with
     * no URLs it only reposts.
     */
    private Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (imageUrls != null) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
            if (playing) {
                handler.postDelayed(this, 2000);
            }
        }
    };

    public void startAutoPlay() {
        // Removing any pending run first keeps at most one queued, so repeated calls do not make
        // the carousel advance faster.
        stopAutoPlay();
        playing = true;
        handler.postDelayed(autoPlayTask, 2000);
    }

    /**
     * A null or empty list hides the whole view and keeps the previous list and adapter; otherwise
     * the dots and adapter are replaced and the pager starts at page 1.
     */
    public void setImageResources(List<String> imageUrls, ImageLoader imageLoader) {
        if (imageUrls != null && imageUrls.size() > 0) {
            setVisibility(VISIBLE);
            this.imageUrls = imageUrls;
            indicatorLayout.removeAllViews();
            indicators.clear();

            for (int i = 0; i < imageUrls.size(); i++) {
                int size = DensityUtil.dpToPx(context, 20.0F);
                ImageView indicator = new ImageView(context);
                indicator.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each dot is 20 dp wide and 4/38 of that high: at 3 px per dp that is 60 px by
                // (int) (240 / 38.0) = 6 px. Every dot but the first gets a 4 dp left gap.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, (int) (size * 4 / 38.0F));
                if (i != 0) {
                    params.leftMargin = DensityUtil.dpToPx(context, 4.0F);
                }
                // Dot 1 starts focused, matching setCurrentItem(1) below, which shows image 1 %
                // size: the second image when there are two or more.
                indicator.setImageResource(i == 1 ? R.drawable.banner_dot_focus : R.drawable.banner_dot_normal);
                indicators.add(indicator);
                indicatorLayout.addView(indicator, params);
            }
            viewPager.setAdapter(new LoopPagerAdapter(imageLoader));
            viewPager.setCurrentItem(1);
        } else {
            setVisibility(GONE);
        }
    }

    public void setIndicatorVisible(boolean visible) {
        indicatorLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Safe to call with nothing pending; clearing playing also stops a run that is already
     * executing from posting itself again.
     */
    public void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(autoPlayTask);
    }

    public void setTextVisible(boolean visible) {
        textView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 图片点击回调接口
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, View imageView);
    }

    /**
     * 轮播图片加载接口
     */
    public interface ImageLoader {
        public void displayImage(String imageURL, ImageView imageView);
    }

    public void setImgClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Shows the caption for the current page, or the first caption before any URLs are set. A null
     * or empty list hides the caption and leaves the stored list unchanged; a later non-empty list
     * shows it again.
     */
    public void setTextValueList(List<String> texts) {
        if (texts != null && texts.size() > 0) {
            textView.setVisibility(View.VISIBLE);
            // With no URLs set yet the first caption is shown; otherwise the current page modulo
            // the caption count is used, e.g. page 7 with 3 captions shows caption 1.
            textView.setText(texts.get(imageUrls == null ? 0 : viewPager.getCurrentItem() % texts.size()));
            this.textValues = texts;
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (textValues != null) {
                textView.setText(textValues.get(position % textValues.size()));
            }
            // Page 13 with 5 images gives dot 3, the same index the adapter used for that page's
            // image.
            int index = position % indicators.size();
            // Focuses the newly selected dot and resets every other dot.
            for (int i = 0; i < indicators.size(); i++) {
                indicators.get(i).setImageResource(i == index ? R.drawable.banner_dot_focus : R.drawable.banner_dot_normal);
            }
        }
    }

    /**
     * Carries the image index, already reduced modulo the URL count, to the registered listener;
     * it does nothing when none is registered.
     */
    private class ItemClickListener implements OnClickListener {
        private int position;

        private ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, v);
            }
        }
    }

    /**
     * Destroyed page layouts go into recycledLayouts and are reused by the next instantiateItem,
     * which relies on the ImageView being child 0 of each layout.
     */
    private class LoopPagerAdapter extends PagerAdapter {

        private List<RelativeLayout> recycledLayouts = new ArrayList<RelativeLayout>();
        private ImageLoader imageLoader;

        private LoopPagerAdapter(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the unbounded pager position to 0..size-1; setImageResources only installs this
            // adapter after checking the list is non-empty.
            position = position % imageUrls.size();
            RelativeLayout itemView;
            ImageView image;
            if (recycledLayouts.isEmpty()) {
                image = new ImageView(context);
                image.setAdjustViewBounds(true);
                image.setOnTouchListener(new DimTouchListener());
                itemView = new RelativeLayout(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // The type is read only when a layout is first built, and recycled layouts keep
                // the margins they were built with, so setType must come before setImageResources
                // to affect every page.
                if (type == 2) {
                    layoutParams.leftMargin = DensityUtil.dpToPx(context, 15.0F);
                    layoutParams.rightMargin = DensityUtil.dpToPx(context, 15.0F);
                }
                itemView.addView(image, layoutParams);
            } else {
                itemView = recycledLayouts.remove(0);
                image = (ImageView) itemView.getChildAt(0);
            }
            // A recycled image gets a new click listener so its clicks report the index of the
            // image it now shows.
            image.setOnClickListener(new ItemClickListener(position));
            imageLoader.displayImage(imageUrls.get(position), image);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Only RelativeLayouts, the type instantiateItem returns, are kept for reuse.
            if (object instanceof RelativeLayout) {
                recycledLayouts.add((RelativeLayout) object);
            }
        }

        private class DimTouchListener implements OnTouchListener {

            /**
             * In the 4x5 ColorMatrix row layout each of red, green and blue keeps its value minus
             * 50 while alpha is unchanged, which darkens the image while it is pressed.
             */
            final float[] dimMatrix = {
                    1f, 0, 0, 0, -50,
                    0, 1f, 0, 0, -50,
                    0, 0, 1f, 0, -50,
                    0, 0, 0, 1, 0
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView image = (ImageView) v;
                // Returns true for every event, so the image fires its own click with performClick
                // on release, and pauses and resumes auto-play itself. Cancel clears the dim
                // without restarting auto-play.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        image.setColorFilter(new ColorMatrixColorFilter(dimMatrix));
                        stopAutoPlay();
                        break;
                    case MotionEvent.ACTION_UP:
                        image.clearColorFilter();
                        startAutoPlay();
                        image.performClick();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        image.clearColorFilter();
                        break;
                }
                return true;
            }
        }
    }


    /**
     * Type 1 scales side pages. Type 2 uses a -30 dp page margin so neighbouring pages overlap and
     * draws them in reverse order. Any other value stores 0 and leaves a transformer or margin set
     * earlier in place.
     */
    public void setType(byte type) {
        switch (type) {
            case 1:
                this.type = 1;
                viewPager.setPageTransformer(false, new ScalePageTransformer());
                break;
            case 2:
                this.type = 2;
                viewPager.setPageMargin(DensityUtil.dpToPx(context, -30.0F));
                viewPager.setPageTransformer(true, new OverlapPageTransformer());
                break;
            default:
                this.type = 0;
                break;
        }
    }

    private class OverlapPageTransformer implements ViewPager.PageTransformer{

        @Override
        public void transformPage(View page, float v) {
            // Pages more than one page width from the centre are made fully transparent.
            if (v < -1 || v > 1) {
                page.setAlpha(0);
            } else {
                float MIN_SCALE = 0.9F;
                // Scale falls from 1 to a floor of 0.9 over the first tenth of a page: v = 0.05
                // gives 0.95 and alpha 0.8 + 0.5 × 0.2 = 0.9, and any |v| ≥ 0.1 gives 0.9 and
                // alpha 0.8.
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(v));
                float vertMargin = page.getHeight() * (1 - scaleFactor) / 2;
                float horzMargin = page.getWidth() * (1 - scaleFactor) / 2;
                // For a 1000 × 500 page at scale 0.9, horzMargin is 50 and vertMargin is 25, so a
                // left page shifts by +37.5 px and a right page by -37.5 px, toward the centre.
                if (v < 0) {
                    page.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    page.setTranslationX(-horzMargin + vertMargin / 2);
                }
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                page.setAlpha(0.8f + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - 0.8f));
            }
        }
    }

    private class ScalePageTransformer implements ViewPager.PageTransformer{
        @Override
        public void transformPage(View page, float v) {
            // v = 0 gives scale 1, v = ±0.5 gives 0.75 and v = ±1 gives 0.5.
            float scale = Math.abs(Math.abs(v) - 1) / 2 + 0.5f;
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
