// Stand-in for the EasyPopup library (com.zyyoona7.lib), which no registry serves: shows a layout
// in a PopupWindow at an anchor view and dismisses it. Written from the app's calls, with readable
// names in place of the obfuscated ones the app's files used.
package com.zyyoona7.lib;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class EasyPopup {
    /** Vertical gravity: above or below the anchor; any other value centres on it. */
    private static final int ABOVE = 1, BELOW = 2;
    /** Horizontal gravity: left or right of the anchor; any other value centres on it. */
    private static final int LEFT = 1, RIGHT = 2;

    private final Context context;
    private final PopupWindow window;
    private int layoutId;

    public EasyPopup(Context context) {
        this.context = context;
        window = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public EasyPopup setContentView(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /** Makes the popup focusable and lets a touch outside it dismiss it. */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        window.setFocusable(enable);
        window.setOutsideTouchable(enable);
        window.setBackgroundDrawable(enable ? new ColorDrawable(0) : null);
        return this;
    }

    /** Inflates the content layout, so that getView can reach its views before it is shown. */
    public EasyPopup createPopup() {
        window.setContentView(LayoutInflater.from(context).inflate(layoutId, null));
        return this;
    }

    public View getView(int id) {
        return window.getContentView().findViewById(id);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    /** Shows the popup beside the anchor, placed by the gravities, then moved by x and y pixels. */
    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        View content = window.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
        int xOff = horizGravity == LEFT ? -w : horizGravity == RIGHT ? anchor.getWidth() : (anchor.getWidth() - w) / 2;
        // showAsDropDown places the popup under the anchor's bottom edge.
        int yOff = vertGravity == ABOVE ? -anchor.getHeight() - h : vertGravity == BELOW ? 0 : -(anchor.getHeight() + h) / 2;
        window.showAsDropDown(anchor, xOff + x, yOff + y);
    }

    public void dismiss() {
        window.dismiss();
    }
}
