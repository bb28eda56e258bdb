/*
 * Drives the app through its request layer and its fragment stack under Robolectric, using
 * AppTestCase helpers such as startApp, call, current, click and waitFor. The first test sends
 * requests by GET and POST to the local server. It then stops that server while keeping the proxy
 * properties, so calls fail at the network level, and restarts the server in a finally block so
 * later steps find it running. The other two tests check that each fragment class is shown as one
 * instance: going back reveals the screen underneath, and reopening a class brings back the same
 * object with its new arguments applied.
 */
package com.quasanor.VRSport.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.LoginFragment;
import com.quasanor.VRSport.fragment.RegisterFragment;
import com.quasanor.VRSport.fragment.RevisePhoneFragment;
import com.quasanor.VRSport.view.MyFragmentTabHost;
import com.solrolin.framework.BaseFragmentImpl;
import com.solrolin.framework.Result;
import com.solrolin.framework.TitleView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

import vrsport.server.AppServer;

/** #125 the request layer and #126 the fragment stack, with the success/failure routing they rest on. */
public class FrameworkTest extends AppTestCase {

    /**
     * Casts the first child of the fragment's root view to TitleView and reads its title text; a
     * layout with anything else first would throw ClassCastException here.
     */
    private static String title(BaseFragmentImpl f) {
        return ((TitleView) ((ViewGroup) f.getView()).getChildAt(0)).getTitleTextView().getText().toString();
    }

    /**
     * Sends a back key-down straight to the activity, then drains the main looper so a posted
     * fragment transaction has run before the caller inspects the stack.
     */
    private static void back(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void requestsGoOutByGetAndPostAndANetworkFailureComesBackAsAFailure() {
        MainActivity main = startApp();
        // Request 4 goes out as a GET with only the phone number; success is expected with a
        // six-digit message, which the regex below checks.
        Result code = call(main, 4, false, "13800000009");
        assertTrue(code.isSuccess() && code.getMessage().matches("\\d{6}"));
        // The same phone with pwd9 succeeds as request 1 by POST, while request 2 with a different
        // password is expected to fail, so a server-side refusal also comes back as a non-success
        // Result.
        assertTrue(call(main, 1, true, "13800000009", "pwd9", "", "", "", "1", "1.0", "", "").isSuccess());
        assertFalse(call(main, 2, true, "13800000009", "pwd", "", "", "", "1", "1.0", "", "").isSuccess());

        // Host and port are read before the server stops and written back right after, so the next
        // requests keep the same route instead of losing the proxy settings.
        String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
        server.stop();
        System.setProperty("http.proxyHost", host); // nothing answers there now
        System.setProperty("http.proxyPort", port);
        try {
            Result down = call(main, 2, true, "13800000009", "pwd9", "", "", "", "1", "1.0", "", "");
            assertFalse(down.isSuccess());
            // A transport failure becomes a Result carrying the network_state_bad string rather
            // than any exception text.
            assertEquals(main.getString(R.string.network_state_bad), down.getMessage());
            // a fragment's failure branch runs and the message is shown; the screen can try again
            BaseFragmentImpl login = current(main);
            ((TextView) login.getView().findViewById(R.id.edit_text_name)).setText("13800000009");
            ((TextView) login.getView().findViewById(R.id.edit_text_pwd)).setText("pwd");
            // The login request now runs through the fragment; the same message must appear as a
            // toast, and the login screen must stay current so the user can retry.
            click(login.getView().findViewById(R.id.img_login));
            waitFor(() -> main.getString(R.string.network_state_bad).equals(latestToast()));
            assertTrue(current(main) instanceof LoginFragment);
        } finally {
            // Runs even if an assertion above fails. AppServer.start returns a new instance, so
            // the field is reassigned for the rest of the test and for teardown.
            server = AppServer.start(new File("src/test/resources/catalogue.json").getAbsolutePath());
        }
        // an activity's request: a failure is shown as the server's message
        main.requestDefault(22, Arrays.asList((Object) "404"));
        // Request 22 with argument 404 is refused by the server, and waitFor polls because the
        // toast only appears once the response has been handled.
        waitFor(() -> "the user does not exist".equals(latestToast()));
    }

    @Test
    public void oneFragmentPerClassBackAndPop() {
        MainActivity main = startApp();
        BaseFragmentImpl login = current(main);
        main.goBack(); // nothing under the first screen
        assertSame(login, current(main));

        ((TextView) login.getView().findViewById(R.id.edit_text_name)).setText("13800000001");
        // A name is typed before leaving so the check after returning can show that the field was
        // reset.
        click(login.getView().findViewById(R.id.btn_register));
        BaseFragmentImpl register = current(main);
        assertTrue(register instanceof RegisterFragment);
        back(main); // the back key pops a screen that is not Login or Home
        assertSame(login, current(main));
        // Register is only hidden, not removed, which is why the next click on the register button
        // yields the very same instance.
        assertTrue(login.isVisible() && register.isHidden());
        assertEquals("", ((TextView) login.getView().findViewById(R.id.edit_text_name)).getText().toString());
        click(login.getView().findViewById(R.id.btn_register));
        assertSame(register, current(main));
        // The click goes to the parent of the left view, because that container is what responds
        // to taps on the title's back icon.
        click((View) register.getView().findViewById(R.id.left).getParent()); // the title's back icon
        assertSame(login, current(main));
    }

    @Test
    public void argumentsMergeIntoTheOneInstanceShownAgain() {
        MainActivity main = loginAs("13800000001", "secret1");
        HomeFragment home = (HomeFragment) current(main);
        MyFragmentTabHost tabs = home.getView().findViewById(android.R.id.tabhost);
        // Index 4 is the fifth tab. Idling the looper lets the tab host attach that tab's fragment
        // before getFragment looks it up by its tag.
        tabs.setCurrentTab(4);
        ShadowLooper.idleMainLooper();
        View more = tabs.getFragment("更多").getView();
        click(more.findViewById(R.id.ly_revise_phone));
        BaseFragmentImpl revise = current(main);
        assertTrue(revise instanceof RevisePhoneFragment);
        assertEquals(main.getString(R.string.revise_phone), title(revise));
        // After going back to Home, the email row must reopen the same RevisePhoneFragment
        // instance. Its title and hint then switch to the email strings, so the new arguments were
        // merged into the existing fragment instead of creating a new one.
        main.goBack();
        assertSame(home, current(main));
        click(more.findViewById(R.id.ly_revise_email));
        assertSame(revise, current(main));
        assertEquals(main.getString(R.string.revise_mail), title(revise));
        assertEquals(main.getString(R.string.input_new_email),
                ((TextView) revise.getView().findViewById(R.id.edit_new_name)).getHint().toString());
    }
}
