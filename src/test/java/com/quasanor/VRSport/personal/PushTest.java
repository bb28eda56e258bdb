/*
 * Drives the push receiver by handing extras to JPushInterface.push. A custom message refreshes
 * the unread count to two and switches the More tab icon. Opening a notification starts
 * MessageActivity only when its extra JSON has type 1. An alias result with one error code is
 * retried about a minute later and sets hasSetAlias, while the other code is not.
 */
package com.quasanor.VRSport.personal;

import static com.quasanor.VRSport.personal.PersonalTest.more;
import static com.quasanor.VRSport.personal.PersonalTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TabWidget;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.activity.MessageActivity;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.PersonalFragment;
import com.quasanor.VRSport.view.MyFragmentTabHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

public class PushTest extends AppTestCase {

    /**
     * Returns the resource id that the fifth tab's icon was created from, which changes with the
     * unread state.
     */
    static int moreTabIcon(MainActivity main) {
        MyFragmentTabHost tabs = ((HomeFragment) main.getCurrentFragment()).getView().findViewById(android.R.id.tabhost);
        ImageView icon = tabs.getTabWidget().getChildAt(4).findViewById(R.id.img_tab_img);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void unreadBadgeFollowsTheCountAndAPushedMessage() {
        MainActivity main = loginAs("13800000001", "secret1");
        waitFor(() -> moreTabIcon(main) == R.drawable.tag_more_no_check_message);
        PersonalFragment personal = more(main);
        waitFor(() -> "1".equals(text(personal.getView(), R.id.tv_msg_count)));

        // someone comments on my dynamic and a push message announces it
        register(main, "13800000002", "secret2");
        call(main, 401, true, "1", "Morning ride", "", "", "", "", "", "1.0", "1");
        call(main, 408, true, "1", "Nice one", "2", "", "", "", "", "1");
        Bundle extras = new Bundle();
        extras.putString(JPushInterface.EXTRA_MSG_ID, "m1");
        extras.putString(JPushInterface.EXTRA_MESSAGE, "new comment");
        // The push carries only a message id and text. The count reaching two reflects the
        // new-account message plus the comment, and the icon switches to tag_more_check_message.
        JPushInterface.push(app, JPushInterface.ACTION_MESSAGE_RECEIVED, extras);
        waitFor(() -> "2".equals(text(personal.getView(), R.id.tv_msg_count)));
        assertEquals(2, prefs().getInt("noReadMessageCount", 0));
        assertTrue(prefs().getBoolean("hasNoReadMessage", false));
        assertEquals(R.drawable.tag_more_check_message, moreTabIcon(main));
    }

    @Test
    public void openedNotificationOfTypeOneOpensMyMessagesOnly() {
        startApp();
        // Two extras that must start nothing come first, one of them not JSON at all. A single
        // started activity then shows that neither started one nor stopped the type-1 extra from
        // working.
        String[] extras = {"{\"type\":\"2\"}", "not json", "{\"type\":\"1\"}"};
        for (String extra : extras) {
            Bundle b = new Bundle();
            b.putString(JPushInterface.EXTRA_EXTRA, extra);
            JPushInterface.push(app, JPushInterface.ACTION_NOTIFICATION_OPENED, b);
            ShadowLooper.idleMainLooper();
        }
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        // The activity is started from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // No second start was recorded, so the first two extras produced none.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aliasResultIsKeptAndBusyErrorsAreRetriedAfterAMinute() {
        loginAs("13800000001", "secret1");
        // Login sets the alias itself, and the flag is then cleared before each simulated result
        // so only the retry can set it again.
        waitFor(() -> prefs().getBoolean("hasSetAlias", false));
        for (int code : new int[]{6001, 6002}) {
            prefs().edit().putBoolean("hasSetAlias", false).commit();
            Bundle b = new Bundle();
            b.putString(JPushInterface.EXTRA_ALIAS, "1");
            b.putInt(JPushInterface.EXTRA_ERROR_CODE, code);
            JPushInterface.push(app, JPushInterface.ACTION_RECEIVE_MESSAGE, b);
            // Idling 59 seconds and then 2 more brackets the one-minute retry. The flag must still
            // be false before the minute, and after it only code 6002 has set it.
            ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
            assertFalse(prefs().getBoolean("hasSetAlias", false));
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals(code == 6002, prefs().getBoolean("hasSetAlias", false));
        }
    }
}
