/*
 * Drives the account screens through their real views: fields are typed, buttons are clicked and
 * each test waits until the expected page is on top of the fragment stack. Results are then
 * checked three ways: the toast the app showed, the values it saved in preferences, and, where the
 * server keeps the change, a direct call made outside the screens. Verification codes come back
 * through the "verify" preference, which typeCode clears, waits on and copies into the form, so a
 * form can only be submitted after that step.
 */
package com.quasanor.VRSport.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.LoginFragment;
import com.quasanor.VRSport.fragment.PersonalFragment;
import com.quasanor.VRSport.fragment.RegisterFragment;
import com.quasanor.VRSport.fragment.RegisterResultFragment;
import com.quasanor.VRSport.fragment.RevisePhoneFragment;
import com.quasanor.VRSport.fragment.RevisePwdFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.view.MyFragmentTabHost;
import com.solrolin.framework.BaseFragmentImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/** Jobs #4-#10: logging in, registering, completing the profile, changing the account, logging out. */
public class AccountTest extends AppTestCase {

    /**
     * Sets the text directly; no key events are sent, so the screen reads only the final value.
     */
    private static void type(BaseFragmentImpl f, int id, String text) {
        ((TextView) f.getView().findViewById(id)).setText(text);
    }

    private static View find(BaseFragmentImpl f, int id) {
        return f.getView().findViewById(id);
    }

    /**
     * Works on whatever fragment is on top, so the caller must be on the login form.
     */
    private static void login(MainActivity main, String account, String pwd) {
        BaseFragmentImpl login = current(main);
        type(login, R.id.edit_text_name, account);
        type(login, R.id.edit_text_pwd, pwd);
        click(find(login, R.id.img_login));
    }

    /** Asks for a code with the screen's send button and types the one that arrives. */
    private void typeCode(BaseFragmentImpl f, int codeId) {
        // Cleared first so the wait below cannot be met by a code left over from an earlier
        // request.
        prefs().edit().putString("verify", "").commit();
        click(find(f, R.id.btn_send));
        waitFor(() -> !prefs().getString("verify", "").isEmpty());
        type(f, codeId, prefs().getString("verify", ""));
    }

    private UserInfo user(MainActivity main, String userId) {
        // The cast fails with a ClassCastException if the response's message is not a UserInfo.
        return (UserInfo) ((BaseResponse) call(main, 22, false, userId)).getMsg();
    }

    /** Login › Register: fills the form with a verified phone and submits; returns on the profile screen. */
    private RegisterFragment registerOnScreen(MainActivity main, String nickname, String phone, String pwd) {
        // The register button here is the one on the login form; after the click the register form
        // must be on top, or the cast fails.
        click(find(current(main), R.id.btn_register));
        RegisterFragment reg = (RegisterFragment) current(main);
        type(reg, R.id.edit_text_nickname, nickname);
        type(reg, R.id.edit_text_pwd, pwd);
        type(reg, R.id.edit_text_confirm_pwd, pwd);
        type(reg, R.id.edit_text_name, phone);
        typeCode(reg, R.id.edit_text_verify);
        return reg;
    }

    /**
     * Returns only once the personal tab's profile has loaded, shown by its riding text no longer
     * being empty.
     */
    private static PersonalFragment moreTab(MainActivity main) {
        HomeFragment home = (HomeFragment) current(main);
        MyFragmentTabHost tabs = home.getView().findViewById(android.R.id.tabhost);
        // Index 4 is the tab whose fragment is looked up by the tag 更多 on the next line.
        tabs.setCurrentTab(4);
        PersonalFragment more = (PersonalFragment) tabs.getFragment("更多");
        waitFor(() -> more.getView() != null // its profile has loaded
                && ((TextView) more.getView().findViewById(R.id.tv_today_riding)).getText().length() > 0);
        return more;
    }

    @Test
    public void phoneLoginStoresTheProfileAndShowsTheSportTab() {
        MainActivity main = startApp();
        register(main, "13800000001", "secret1");
        login(main, "13800000001", "secret1");
        waitFor(() -> current(main) instanceof HomeFragment);
        assertEquals(main.getString(R.string.login_success), latestToast());
        assertTrue(prefs().getBoolean("isLogin", false));
        // The account registered just before is expected to be stored under id "1".
        assertEquals("1", prefs().getString("userId", ""));
        assertEquals("13800000001", prefs().getString("nickname", ""));
        assertEquals("1", app.getCurrentUserId());
        assertTrue(prefs().getBoolean("hasSetAlias", false));
        MyFragmentTabHost tabs = current(main).getView().findViewById(android.R.id.tabhost);
        // After login the home page opens on its third tab, index 2.
        assertEquals(2, tabs.getCurrentTab());
    }

    @Test
    public void loginRulesEMailWrongPasswordAndChecksBeforeSending() {
        MainActivity main = startApp();
        assertTrue(call(main, 5, false, "rider@example.com").isSuccess());
        // Both calls must succeed, so the e-mail account exists with password secret1 before the
        // login form is used.
        assertTrue(call(main, 1, true, "", "secret1", "rider@example.com", "", "", "1", "1.0", "", "").isSuccess());
        // a wrong password shows the server's message and stays on Login
        login(main, "rider@example.com", "wrong");
        waitFor(() -> "wrong password".equals(latestToast()));
        assertTrue(current(main) instanceof LoginFragment);
        assertFalse(prefs().getBoolean("isLogin", false));
        // checks before anything is sent
        login(main, "1380000000", "secret1");
        assertEquals(main.getString(R.string.phone_number_length_error), latestToast());
        login(main, "rider@example.com", "");
        assertEquals(main.getString(R.string.password_empty), latestToast());
        // With both location permissions denied, the login shows the permission dialog instead of
        // logging in; granting only coarse location below is enough for the next login to reach
        // Home.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        login(main, "rider@example.com", "secret1");
        assertEquals(main.getString(R.string.open_phone_location_permission),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // e-mail login
        login(main, "rider@example.com", "secret1");
        waitFor(() -> current(main) instanceof HomeFragment);
        assertEquals("rider", prefs().getString("nickname", ""));
    }

    @Test
    public void weChatAndQqLogin() {
        MainActivity main = startApp();
        // no QQ account on this device: the attempt ends and the screen stays usable
        click(find(current(main), R.id.img_qq));
        assertTrue(current(main) instanceof LoginFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        HashMap<String, Object> info = new HashMap<>();
        info.put("unionid", "wx-union-7");
        // The account is given gender "f", and the app is expected to store it as sex "2".
        ShareSDK.getPlatform(Wechat.NAME).setAccount(new PlatformDb("wx-7", "Lin", "http://img.example/lin.png", "f"), info);
        click(find(current(main), R.id.img_weChat));
        waitFor(() -> current(main) instanceof HomeFragment);
        assertEquals("Lin", prefs().getString("nickname", ""));
        assertEquals("2", prefs().getString("sex", ""));
        assertEquals("http://img.example/lin.png", prefs().getString("headUrl", ""));

        ShareSDK.getPlatform(QQ.NAME).setAccount(new PlatformDb("qq-9", "Wu", "", "m"), new HashMap<>());
        // The app is already on Home, so the login form is pushed directly to try QQ.
        main.startFragment(LoginFragment.class);
        click(find(current(main), R.id.img_qq));
        waitFor(() -> current(main) instanceof HomeFragment);
        assertEquals("Wu", prefs().getString("nickname", ""));
        // The QQ login gets the next id after the WeChat one.
        assertEquals("2", app.getCurrentUserId());
    }

    @Test
    public void registerWithCodeAndAvatarPushesNicknameAndAvatar() {
        MainActivity main = startApp();
        RegisterFragment reg = registerOnScreen(main, "Rider", "13800000002", "secret2");
        // avatar from the gallery, cropped
        pickAndCrop(main, find(reg, R.id.img_take_photo), 200, 200);
        // The crop ends by closing the choose dialog, so waiting for it keeps the register click
        // from racing the avatar upload.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        click(find(reg, R.id.btn_register));
        waitFor(() -> current(main) instanceof RegisterResultFragment);
        assertEquals(main.getString(R.string.register_success), latestToast());
        assertEquals("Rider", prefs().getString("nickname", ""));
        // The uploaded avatar path is stored both locally and on the server, as checked below.
        assertEquals("/upload/1.jpg", prefs().getString("headUrl", ""));
        assertTrue(prefs().getBoolean("isLogin", false));
        UserInfo stored = user(main, "1");
        assertEquals("Rider", stored.getUserNickName());
        assertEquals("/upload/1.jpg", stored.getUserLogo());
    }

    @Test
    public void completingTheProfileStoresItAndShowsHome() {
        MainActivity main = startApp();
        RegisterFragment reg = registerOnScreen(main, "Rider", "13800000003", "secret3");
        click(find(reg, R.id.btn_register));
        waitFor(() -> current(main) instanceof RegisterResultFragment);
        BaseFragmentImpl profile = current(main);
        click(find(profile, R.id.btn_complete));
        // Without a birthday the form refuses at once with a toast and stays on the profile.
        assertEquals(main.getString(R.string.no_choose_birthday), latestToast());

        find(profile, R.id.rb_female).performClick();
        // Each picker is confirmed with its preset value, so the stored profile is the pickers'
        // defaults: 160.5 cm, 50.5 kg and a birthday of 1990-06-15.
        for (int row : new int[]{R.id.ly_birthday, R.id.ly_height, R.id.ly_weight}) {
            click(find(profile, row));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        }
        assertEquals("160.5cm", ((TextView) find(profile, R.id.tv_height)).getText().toString());
        click(find(profile, R.id.btn_complete));
        // Completing asks for confirmation in a dialog; only its OK button stores the profile and
        // opens Home.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        waitFor(() -> current(main) instanceof HomeFragment);
        assertEquals("2", prefs().getString("sex", ""));
        assertEquals(160.5f, prefs().getFloat("heightFloat", 0), 0.01);
        assertEquals(50.5f, prefs().getFloat("weightFloat", 0), 0.01);
        assertTrue(prefs().getString("birthday", "").startsWith("1990-06-15"));
    }

    @Test
    public void forgottenPasswordIsChangedWithACode() {
        MainActivity main = startApp();
        assertTrue(call(main, 4, false, "13800000004").isSuccess());
        overHttpsOnly(() -> assertTrue(call(main, 1, true, "13800000004", "old-pwd", "", "", "", "1", "1.0", "", "").isSuccess()));
        click(find(current(main), R.id.tv_reset_pwd));
        RevisePwdFragment revise = (RevisePwdFragment) current(main);
        type(revise, R.id.edit_phone, "13800000004");
        typeCode(revise, R.id.edit_verify);
        type(revise, R.id.edit_pwd, "new-pwd");
        type(revise, R.id.edit_confirm_pwd, "new-pwd");
        overHttpsOnly(() -> {
            click(find(revise, R.id.btn_revise));
            waitFor(() -> current(main) instanceof LoginFragment);
            assertEquals(main.getString(R.string.revise_pwd_success), latestToast());
            // After the change the old password must be refused and the new one accepted.
            assertFalse(call(main, 2, true, "13800000004", "old-pwd", "", "", "", "1", "1.0", "", "").isSuccess());
            assertTrue(call(main, 2, true, "13800000004", "new-pwd", "", "", "", "1", "1.0", "", "").isSuccess());
        });
        login(main, "13800000004", "new-pwd");
        waitFor(() -> current(main) instanceof HomeFragment);
    }

    @Test
    public void boundPhoneIsChangedFromMore() {
        MainActivity main = loginAs("13800000005", "secret5");
        click(moreTab(main).getView().findViewById(R.id.ly_revise_phone));
        RevisePhoneFragment revise = (RevisePhoneFragment) current(main);
        // The hint confirms the new-phone field before it is filled.
        assertEquals(main.getString(R.string.input_new_phone), ((TextView) find(revise, R.id.edit_new_name)).getHint().toString());
        type(revise, R.id.edit_old_name, "13800000005");
        type(revise, R.id.edit_new_name, "13900000005");
        typeCode(revise, R.id.edit_verify);
        click(find(revise, R.id.btn_revise));
        waitFor(() -> current(main) instanceof HomeFragment);
        assertEquals(main.getString(R.string.revise_phone_success), latestToast());
        // The account now logs in with the new phone and the unchanged password.
        assertTrue(call(main, 2, true, "13900000005", "secret5", "", "", "", "1", "1.0", "", "").isSuccess());
    }

    @Test
    public void loggingOutClearsTheProfileAndReturnsToLogin() {
        MainActivity main = loginAs("13800000006", "secret6");
        PersonalFragment more = moreTab(main);
        // The title bar's right action is the parent of the view with id right.
        click((View) more.getView().findViewById(R.id.right).getParent());
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.findViewById(R.id.ly_confirm));
        assertTrue(current(main) instanceof LoginFragment);
        assertFalse(prefs().getBoolean("isLogin", true));
        // A null default would come back if the key were removed; "" shows the keys are kept but
        // emptied.
        assertEquals("", prefs().getString("userId", null));
        assertEquals("", prefs().getString("nickname", null));
        // A second start from the launcher still lands on Login, so the logout was saved and not
        // only shown.
        assertTrue(startApp().getCurrentFragment() instanceof LoginFragment);
    }
}
