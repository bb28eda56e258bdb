/*
 * Logs in and checks Home's tab host: five tabs with the third one selected, and the fifth tab's
 * icon switching between badge and no-badge drawables as the hasNoReadMessage preference and
 * incoming push messages change. It also checks that the back key first returns to the third tab
 * and only then finishes the activity. Tab icons are compared by the resource id each drawable was
 * created from, not by pixels.
 */
package com.quasanor.VRSport.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabWidget;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.view.MyFragmentTabHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import cn.jpush.android.api.JPushInterface;

/** Job #11: the five tabs of Home, the unread badge on More and the back key. */
public class HomeTest extends AppTestCase {

    /**
     * getCreatedFromResId is Robolectric's record of the drawable resource the image was inflated
     * from, so an unset or code-built drawable would not match any id.
     */
    private static int icon(TabWidget tabs, int i) {
        ImageView image = tabs.getChildAt(i).findViewById(R.id.img_tab_img);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fiveTabsBadgeOnMoreAndBackToSport() {
        MainActivity main = loginAs("13800000001", "secret1");
        MyFragmentTabHost host = current(main).getView().findViewById(android.R.id.tabhost);
        TabWidget tabs = host.getTabWidget();
        assertEquals(5, tabs.getTabCount());
        // Index 2, the middle tab, is the default after login.
        assertEquals(2, host.getCurrentTab());
        // the catalogue's push message is unread: the login's count puts the badge on More
        assertEquals(1, prefs().getInt("noReadMessageCount", 0));
        assertEquals(R.drawable.tag_more_no_check_message, icon(tabs, 4));
        // Clearing the flag stands for a message having been read; refreshPage makes the activity
        // redraw the badge from the preference.
        prefs().edit().putBoolean("hasNoReadMessage", false).commit(); // as once read
        main.refreshPage();
        assertEquals(R.drawable.tag_more_no_check, icon(tabs, 4));

        Bundle message = new Bundle();
        message.putString(JPushInterface.EXTRA_MSG_ID, "m1");
        message.putString(JPushInterface.EXTRA_MESSAGE, "hello");
        // Fires a received-message action with an id and text; after the looper runs, the badge is
        // back and the unread flag is stored as true.
        JPushInterface.push(app, JPushInterface.ACTION_MESSAGE_RECEIVED, message);
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.tag_more_no_check_message, icon(tabs, 4));
        assertTrue(prefs().getBoolean("hasNoReadMessage", false));

        host.setCurrentTab(0);
        ShadowLooper.idleMainLooper();
        // The selected tab shows its check drawable and the previous middle tab drops to its
        // unchecked one; selecting the fifth tab keeps the message variant of the check icon.
        assertEquals(R.drawable.tag_discovery_check, icon(tabs, 0));
        assertEquals(R.drawable.tag_sport_no_check, icon(tabs, 2));
        host.setCurrentTab(4);
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.tag_more_check_message, icon(tabs, 4));
        assertEquals(R.drawable.tag_discovery_no_check, icon(tabs, 0));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // On a non-default tab, back jumps to tab 2 instead of leaving. Only a second back,
        // pressed from tab 2, finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, host.getCurrentTab());
        assertEquals(R.drawable.tag_sport_check, icon(tabs, 2));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
