/*
 * Drives the "my messages" screen end to end. Two server calls create the dynamic "Morning ride"
 * and the comment "Nice one" on it, which raises the personal centre's unread count from one to
 * two. Opening the comment row shows the dynamic detail, removes the row and leaves one unread.
 * The push tab then lists a system message; clicking it drops the local count to zero, recolours
 * its title, and the server's own sum count agrees.
 */
package com.quasanor.VRSport.personal;

import static com.quasanor.VRSport.personal.PersonalTest.more;
import static com.quasanor.VRSport.personal.PersonalTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.activity.MessageActivity;
import com.quasanor.VRSport.fragment.DynamicDetailFragment;
import com.quasanor.VRSport.fragment.PersonalFragment;
import com.quasanor.VRSport.fragment.message.MyMessageFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.message.NoReadMsgCountInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessagesTest extends AppTestCase {

    /** Lays the list out and returns its row at the position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void myMessagesShowCommentsAndPushesAndMarkThemRead() {
        MainActivity main = loginAs("13800000001", "secret1");
        register(main, "13800000002", "secret2");
        assertTrue(call(main, 401, true, "1", "Morning ride", "", "", "", "", "", "1.0", "1").isSuccess());
        assertTrue(call(main, 408, true, "1", "Nice one", "2", "", "", "", "", "1").isSuccess());
        PersonalFragment personal = more(main);
        // A fresh account already has one unread message, as the personal-centre test shows, so
        // two means the comment added one.
        waitFor(() -> "2".equals(text(personal.getView(), R.id.tv_msg_count)));

        click(personal.getView().findViewById(R.id.ly_my_message));
        // The click only records a start intent, so the activity is built from that intent here to
        // be driven directly.
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, nextStarted(main)).setup().get();
        MyMessageFragment fragment = (MyMessageFragment) messages.getCurrentFragment();
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View comment = row(list, 0);
        assertEquals("#Morning ride", text(comment, R.id.tv_dynamic));
        assertEquals("Nice one", text(comment, R.id.tv_comment));
        click(comment);
        assertTrue(messages.getCurrentFragment() instanceof DynamicDetailFragment);
        // After the click the comment list empties, and the stored unread count falls from two to
        // one. The remaining unread is the push message handled below.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(1, prefs().getInt("noReadMessageCount", 0));

        // goBack leaves the detail fragment. The same RecyclerView then serves the push tab, which
        // is why list is reused after the tab click.
        messages.goBack();
        click(fragment.getView().findViewById(R.id.tv_tab_push));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View push = row(list, 0);
        assertEquals("VRSport", text(push, R.id.tv_title));
        assertEquals("New 2D scenes are ready to ride.", text(push, R.id.tv_connect));
        click(push);
        waitFor(() -> prefs().getInt("noReadMessageCount", -1) == 0);
        // A read push stays in the list, and only its title colour changes to the asserted value.
        assertEquals(0xffcccccc, ((TextView) row(list, 0).findViewById(R.id.tv_title)).getCurrentTextColor());
        // The server's unread sum must match the local preference, which is now zero.
        assertEquals(0, ((NoReadMsgCountInfo) ((BaseResponse) call(main, 117, false, "1")).getMsg()).getSumCount());
    }
}
