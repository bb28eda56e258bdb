package com.quasanor.VRSport.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.PersonalFragment;
import com.quasanor.VRSport.view.MyFragmentTabHost;

import org.junit.Test;

public class PersonalTest extends AppTestCase {

    /** Home › More: the personal centre the user sees. */
    static PersonalFragment more(MainActivity main) {
        MyFragmentTabHost tabs = ((HomeFragment) main.getCurrentFragment()).getView().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(4);
        waitFor(() -> tabs.getFragment("更多") != null && tabs.getFragment("更多").getView() != null);
        return (PersonalFragment) tabs.getFragment("更多");
    }

    /**
     * FileProvider caches each authority's roots in a static map, which outlives a test; each test
     * has its own storage folders, so the cache is emptied first.
     */
    static void freshFileProvider() throws ReflectiveOperationException {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void personalCentreShowsProfileGrowthRidingAndUnreadCount() {
        MainActivity main = loginAs("13800000001", "secret1");
        PersonalFragment personal = more(main);
        View v = personal.getView();
        waitFor(() -> text(v, R.id.tv_growth).startsWith("("));
        assertEquals("13800000001", text(v, R.id.tv_nickname));
        assertEquals("(0/100)", text(v, R.id.tv_growth));
        assertEquals("0.0", text(v, R.id.tv_total_riding));
        waitFor(() -> v.findViewById(R.id.ly_msg_count).getVisibility() == View.VISIBLE);
        assertEquals("1", text(v, R.id.tv_msg_count));
        assertEquals(1, prefs().getInt("noReadMessageCount", 0));
    }

    @Test
    public void shoppingOpensTheShopInTheBrowser() {
        MainActivity main = loginAs("13800000001", "secret1");
        click(more(main).getView().findViewById(R.id.ly_shopping));
        Intent shop = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("shop.m.taobao.com", shop.getData().getHost());
    }
}
