package com.solrolin.framework;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

/**
 * The contract the host activity relies on: refreshTitle when a fragment is shown again,
 * hideKeyboard before it is hidden, and onKeyDown for key events.
 */
public abstract class BaseFragmentImpl extends Fragment {

    /**
     * Gets the fragment layout.
     */
    protected abstract int getLayoutId();

    /**
     * Creates customer's content view. It is used when the layout id is 0.
     * @return The content's view.
     */
    protected abstract View createContentView();

    /**
     * Initialize the views which used.
     */
    protected abstract void initViews();

    /**
     * Refresh the title.
     * @see BaseFragment#setTitleBarHidden(boolean)
     * @see BaseFragment#setLeftIcon(int, View.OnClickListener)
     * @see BaseFragment#getTitleView()
     */
    public abstract void refreshTitle();

    /**
     * Called when a request fails.
     */
    protected abstract void onErrorMessage(Message message);

    /**
     * Called when a request succeeds.
     */
    protected abstract void onMessageReceived(Message message);

    /**
     * Custom your title.
     * You may use it with the method {@link BaseFragment#setTitleBarHidden(boolean)}.
     * @see BaseFragment#setTitleBarHidden(boolean)
     * @return The title string in order to  the title view.
     */
    protected abstract String getTitle();

    /**
     * Gets the background color. It will be used when getBackgroundResId returns 0.
     */
    protected abstract int getBackgroundColor();

    /**
     * Gets the backgroud resource id. If the resource id can be used as color and drawable, we will treat it as drawable id.
     * @return The resource id.
     */
    protected abstract int getBackgroundResId();

    /**
     * The host calls this just before hiding this fragment.
     */
    public abstract void hideKeyboard();

    /**
     * Each fragment has a default handle way for the activity's back press.
     * @return True means we have handled it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The host activity returns this value as it is. The default reports the key as unhandled.
        return false;
    }
}
