package com.solrolin.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar with a centered title between a left and a right container. Their content is found by
 * R.id.left and R.id.right, one child on each side.
 */
public class TitleView extends TitleViewImpl {
    /**
     * The title height.
     */
    private int titleBarHeight;

    /**
     * The title text view.
     */
    private TextView titleTextView;

    /**
     * The left part container.
     */
    private RelativeLayout leftContainer;

    /**
     * The right part container.
     */
    private RelativeLayout rightContainer;

    /**
     * The start margin.
     */
    private int startMargin;

    /**
     * The end margin.
     */
    private int endMargin;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned after super returns, which is after setupViews has run, so setupViews must not
        // read the margins.
        startMargin = DensityUtil.dpToPx(context, 10.0F);
        endMargin = DensityUtil.dpToPx(context, 10.0F);
    }

    private void removeFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Runs from the superclass constructor, so fields of this class set here must have no
     * initializers. The host's current fragment must already be set.
     */
    @Override
    protected void setupViews() {
        // We get the necessary data here.
        titleBarHeight = (int) ((float) (activity.getScreenHeight() - activity.getStatusBarHeight()) * 78 / 1000);

        // Height is 7.8% of the screen height minus the status bar. For 1920 and 72: 1848 × 78 /
        // 1000 = 144.144, truncated to 144 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleBarHeight);
        setLayoutParams(params);
        // A content id of 0 falls back to white.
        setBackgroundColor(getColor(getBgColorId() == 0 ? android.R.color.white : getBgColorId()));

        // The middle title text view.
        titleTextView = new TextView(activity);
        titleTextView.setId(R.id.title_text);
        titleTextView.setText(activity.getCurrentFragment().getTitle());
        titleTextView.setTextSize(18);
        titleTextView.setTextColor(Color.rgb(77, 77, 77));

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(titleTextView, params);

        // Left container.
        leftContainer = new RelativeLayout(activity);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, titleBarHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        // The left container ends where the title starts and the right container begins where it
        // ends, so neither side overlaps the title.
        params.addRule(RelativeLayout.START_OF, R.id.title_text);
        addView(leftContainer, params);

        // Right container.
        rightContainer = new RelativeLayout(activity);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, titleBarHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.END_OF, R.id.title_text);
        addView(rightContainer, params);

        // The bottom line.
        View line = new View(activity);
        line.setBackgroundColor(Color.rgb(232, 232, 232));
        // A 1 px bottom divider, whatever the screen density.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(line, params);
    }

    /**
     * Set left icon for the current title.
     * @param resId The built-in resource id.
     * @param clickListener The click listener.
     */
    protected void setLeftIcon(int resId, OnClickListener clickListener) {
        ImageView leftImageView;
        // Used only to size a newly created view.
        Drawable drawable = getDrawable(resId);

        // Whether we have left image view or not?
        View leftChild = leftContainer.findViewById(R.id.left);
        // An existing ImageView is reused at its original size. Any other left child is removed
        // first.
        if (leftChild == null || !(leftChild instanceof ImageView)) {
            if (leftChild != null) {
                leftContainer.removeAllViews();
            }

            // Let's add one to center container of the title container.
            int height = DensityUtil.spToPx(activity, 20.0F);
            // Width keeps the icon's aspect ratio at a height of 20 sp. A 48×96 icon at 60 px
            // height gives 48 × 60 / 96 = 30 px. The intrinsic height must be positive.
            int width = (int)((float) drawable.getIntrinsicWidth() * height / drawable.getIntrinsicHeight());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.setMarginStart(startMargin);
            // Both sides use startMargin. Changing a margin later affects only views created
            // afterwards.
            params.setMarginEnd(startMargin);

            leftImageView = new ImageView(activity);
            leftImageView.setId(R.id.left);

            leftContainer.addView(leftImageView, params);
        } else {
            leftImageView = (ImageView) leftChild;
        }

        leftImageView.setImageResource(resId);

        // A null listener defaults to going back in the fragment stack.
        if (clickListener == null) {
            clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.goBack();
                }
            };
        }

        // The listener is set on the container, so the whole left area is clickable.
        leftContainer.setOnClickListener(clickListener);
    }

    /**
     * Set a custom view for the left view.
     * @param view The custom view.
     * @param clickListener The click listener.
     */
    protected void setLeftView(View view, OnClickListener clickListener) {
        // Remove the existing left view.
        if (leftContainer.findViewById(R.id.left) != null) {
            // Any existing left content is cleared before the new view is added.
            leftContainer.removeAllViews();
        }

        RelativeLayout.LayoutParams params;
        ViewGroup.LayoutParams viewParams = view.getLayoutParams();
        if (viewParams == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            int width = view.getLayoutParams().width;
            int height = view.getLayoutParams().height;

            // A width or height of 0 becomes wrap_content.
            width = width == 0 ? RelativeLayout.LayoutParams.WRAP_CONTENT : width;
            height = height == 0 ? RelativeLayout.LayoutParams.WRAP_CONTENT : height;

            params = new RelativeLayout.LayoutParams(width, height);
        }

        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        params.setMarginStart(startMargin);
        params.setMarginEnd(startMargin);

        // Detached first, because addView throws if the view still has a parent.
        removeFromParent(view);
        // The id is overwritten so that getLeftTextView and setLeftIcon can find this view.
        view.setId(R.id.left);
        leftContainer.addView(view, params);

        if (clickListener == null) {
            clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.goBack();
                }
            };
        }

        leftContainer.setOnClickListener(clickListener);
    }

    /**
     * Set the right text.
     * @param text The right text.
     * @param clickListener The click listener.
     */
    protected void setRightText(String text, View.OnClickListener clickListener) {
        TextView rightTextView;

        View rightChild = rightContainer.findViewById(R.id.right);
        if (rightChild == null || !(rightChild instanceof TextView)) {
            if (rightChild != null) {
                rightContainer.removeAllViews();
            }

            // Let's create a text view to load the text and click listener.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.setMarginStart(endMargin);
            params.setMarginEnd(endMargin);

            rightTextView = new TextView(activity);
            rightTextView.setTextSize(14);
            rightTextView.setId(R.id.right);
            rightTextView.setTextColor(Color.rgb(77, 77, 77));

            rightContainer.addView(rightTextView, params);
        } else {
            rightTextView = (TextView) rightChild;
        }

        rightTextView.setText(text);
        // A null listener clears any previous one. Unlike the left side, the right side has no
        // default action.
        rightContainer.setOnClickListener(clickListener);
    }

    /**
     * Set an icon view.
     * @param resId The icon resource id.
     * @param clickListener The click listener.
     */
    protected void setRightIcon(int resId, View.OnClickListener clickListener) {
        ImageView rightImageView;
        Drawable drawable = getDrawable(resId);

        // Whether we have right image view or not?
        View rightChild = rightContainer.findViewById(R.id.right);
        if (rightChild == null || !(rightChild instanceof ImageView)) {
            if (rightChild != null) {
                rightContainer.removeAllViews();
            }

            // Let's add one to center container of the title container.
            int height = DensityUtil.spToPx(activity, 20.0F);
            // Same 20 sp sizing as setLeftIcon.
            int width = (int)((float) drawable.getIntrinsicWidth() * height / drawable.getIntrinsicHeight());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.setMarginStart(endMargin);
            params.setMarginEnd(endMargin);

            rightImageView = new ImageView(activity);
            rightImageView.setId(R.id.right);

            rightContainer.addView(rightImageView, params);
        } else {
            rightImageView = (ImageView) rightChild;
        }

        rightImageView.setImageResource(resId);

        rightContainer.setOnClickListener(clickListener);
    }

    @Override
    protected int getBgColorId() {
        // When the activity returns 0, setupViews uses white.
        return activity.getContentId();
    }

    /**
     * Get the start margin.
     * @return The start margin.
     */
    public int getStartMargin() {
        return startMargin;
    }

    /**
     * Set the start margin for each position.
     * @param startMargin The start margin.
     */
    public void setStartMargin(int startMargin) {
        // Affects only views created after this call.
        this.startMargin = startMargin;
    }

    /**
     * Get the end margin.
     * @return The end margin.
     */

    public int getEndMargin() {
        return endMargin;
    }

    /**
     * Set the end margin for each position.
     * @param endMargin The end margin.
     */
    public void setEndMargin(int endMargin) {
        this.endMargin = endMargin;
    }

    /**
     * Get the title height.
     * @return The title height.
     */
    public int getTitleBarHeight() {
        return titleBarHeight;
    }

    /**
     * Get the custom right view for direct use.
     */
    public View getRightCustomView() {
        return rightContainer;
    }

    /**
     * Get the custom left view for direct use.
     */
    public View getLeftCustomView() {
        return leftContainer;
    }

    /**
     * Get the text view for change.
     */
    public TextView getLeftTextView() {
        View child = leftContainer.findViewById(R.id.left);
        // Non-null only when the left child is a TextView, such as one passed to setLeftView.
        if (child != null && child instanceof TextView) {
            return (TextView) child;
        } else {
            return null;
        }
    }

    /**
     * Get the text view for change.
     */
    public TextView getRightTextView() {
        View child = rightContainer.findViewById(R.id.right);
        if (child != null && child instanceof TextView) {
            return (TextView) child;
        } else {
            return null;
        }
    }

    /**
     * Get the image view for change.
     */
    public ImageView getRightImageView() {
        View child = rightContainer.findViewById(R.id.right);
        if (child != null && child instanceof ImageView) {
            return (ImageView) child;
        } else {
            return null;
        }
    }

    /**
     * Get the title text view.
     * @return The title text view.
     */
    public TextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * Set the left hidden.
     */
    public void setLeftHidden(boolean hidden) {
        leftContainer.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setRightHidden(boolean hidden) {
        rightContainer.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
