package com.solrolin.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base for title bars. It must be constructed with a BaseActivity context.
 */
public abstract class TitleViewImpl extends RelativeLayout {

    /**
     * The host activity.
     */
    protected BaseActivity activity;

    /**
     * Initializes the member variables and views.
     */
    public TitleViewImpl(Context context) {
        this(context, null);
    }

    public TitleViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Any other context throws ClassCastException.
        if (!(context instanceof BaseActivity)) {
            throw new ClassCastException("The context is not a base activity!");
        }

        // setupViews is called next, inside this constructor and before subclass field
        // initializers run. Any initializer in a subclass would overwrite what setupViews set.
        activity = (BaseActivity) context;

        // Init views.
        setupViews();
    }

    /**
     * Include the necessary views here.
     */
    protected abstract void setupViews();

    /**
     * Return the built-in used background color id.
     * @return The background color id.
     */
    protected abstract int getBgColorId();

    /**
     * Gets color by activity.
     */
    protected int getColor(int colorId) {
        return ContextCompat.getColor(activity, colorId);
    }

    /**
     * Gets drawable by activity.
     */
    protected Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(activity, resId);
    }
}
