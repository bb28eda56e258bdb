package com.quasanor.VRSport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.view.MyFragmentTabHost;
import com.solrolin.framework.BaseFragment;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Steps through the pages of the app's fragment stack on main, laid out as a device would lay
 * them out. Navigation first lets every reply already asked for arrive: a list page reloads each
 * time it is shown again, and a reply that comes after the test has left and come back would be
 * appended to the next reload's.
 */
public abstract class PageTestCase extends AppTestCase {
    protected MainActivity main;

    /** Opens an entry of Home › Find (tab 0) for the user logged in on main. */
    protected void openFromFind(int entry) {
        HomeFragment home = (HomeFragment) main.getCurrentFragment();
        MyFragmentTabHost tabs = home.getView().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(0);
        waitFor(() -> tabs.getFragment("发现") != null && tabs.getFragment("发现").getView() != null);
        open(tabs.getFragment("发现").getView().findViewById(entry));
    }

    /**
     * Taps a view and lays out the page it opens before any reply is handled, as a device draws a
     * new page well before the server answers.
     */
    protected void open(View view) {
        settle();
        assertTrue(view.performClick());
        main.getSupportFragmentManager().executePendingTransactions();
        layout();
        shadowOf(Looper.getMainLooper()).idle();
        layout();
    }

    /**
     * Goes back as the title's back icon does, lays out the page it returns to and lets that
     * page's reload arrive before the test acts on it.
     */
    protected void back() {
        settle();
        main.goBack();
        main.getSupportFragmentManager().executePendingTransactions();
        layout();
        settle();
    }

    /** Waits for the condition (a row not laid out yet counts as false), laying the window out after each handled reply. */
    protected void until(BooleanSupplier condition) {
        try {
            waitFor(() -> {
                layout();
                try {
                    return condition.getAsBoolean();
                } catch (AssertionError notYet) {
                    return false;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("timed out on " + page() + ", last toast: " + latestToast());
        }
    }

    protected void layout() {
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** The page on top of the fragment stack. */
    protected BaseFragment page() {
        return (BaseFragment) main.getCurrentFragment();
    }

    /** The title bar's right action of the current page. */
    protected View rightAction() {
        return (View) page().getView().findViewById(R.id.right).getParent();
    }

    /** The title bar's left (back) action of the current page. */
    protected View leftAction() {
        return (View) page().getView().findViewById(R.id.left).getParent();
    }

    /** The dialog on top, which must be showing. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    /** Taps the confirm area of the dialog that is showing. */
    protected static void confirm(int id) {
        click(dialog().findViewById(id));
    }

    /** Opens a date/time field's picker, sets the day and hour (month counts from 0) and confirms. */
    protected static void pickTime(View field, int year, int month, int day, int hour) {
        click(field);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(year, month, day);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setHour(hour);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setMinute(0);
        click(dialog.findViewById(R.id.tv_confirm));
    }

    /** Picks one picture through the multi-image selector of the choose dialog. */
    protected void pickImages(View add) {
        click(add);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_two));
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(main).receiveResult(nextStarted(main), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(file.getPath()))));
    }

    protected static RecyclerView list(BaseFragment f, int id) {
        return f.getView().findViewById(id);
    }

    protected static int count(BaseFragment f, int id) {
        return list(f, id).getAdapter().getItemCount();
    }

    /** The laid-out row of a list at an adapter position. */
    protected View row(RecyclerView list, int position) {
        layout();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("no row " + position + " of " + list.getAdapter().getItemCount() + " in " + list.getHeight() + "px, shown "
                + list.isShown(), holder != null);
        return holder.itemView;
    }

    /** The texts of one view in each row of a page's recyclerView, joined by commas ("?" for a row not laid out). */
    protected String texts(BaseFragment f, int textId) {
        layout();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count(f, R.id.recyclerView); i++) {
            RecyclerView.ViewHolder h = list(f, R.id.recyclerView).findViewHolderForAdapterPosition(i);
            s.append(i == 0 ? "" : ",").append(h == null ? "?" : text(h.itemView, textId));
        }
        return s.toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(BaseFragment f, int id) {
        return text(f.getView(), id);
    }

    protected static void type(BaseFragment f, int id, String text) {
        ((TextView) f.getView().findViewById(id)).setText(text);
    }
}
