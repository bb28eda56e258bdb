/*
 * Exercises the club detail page and the pages reached from it: the header and tabs, joining and
 * asking for a role, the about page and leaving, the QR share, dynamics and the step ranking.
 * Tests open the detail either as ADMIN, who is already in the club, or as MEMBER, who is not in
 * it until join() runs or the apply button is tapped. Each result is checked in the views once the
 * server reply has arrived. Some results are checked again by direct requests through call, whose
 * replies carry their data in getMsg.
 */
package com.quasanor.VRSport.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.AddDynamicFragment;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.MyDynamicFragment;
import com.quasanor.VRSport.fragment.club.AboutClubFragment;
import com.quasanor.VRSport.fragment.club.BindingPartFragment;
import com.quasanor.VRSport.fragment.club.ClubActivityFragment;
import com.quasanor.VRSport.fragment.club.ClubDynamicFragment;
import com.quasanor.VRSport.fragment.club.ClubPartlFragment;
import com.quasanor.VRSport.fragment.club.ClubQRCodeFragment;
import com.quasanor.VRSport.fragment.club.ClubRankingFragment;
import com.quasanor.VRSport.fragment.club.CommunityClubDetialFragment1;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubExamineInfo;
import com.quasanor.VRSport.httpbean.club.ClubJoinInfo;

import org.junit.Test;

import java.util.List;

/** Jobs 56–61: a club's detail page, joining, about/album/leave, QR code, ranking and dynamics. */
public class ClubDetailTest extends ClubTestCase {

    @Test
    public void detailShowsHeaderMembersAndTabs() {
        // As ADMIN the viewer is already in the club, so the member strip has one entry, the more
        // link appears and the apply button stays hidden.
        CommunityClubDetialFragment1 detail = clubDetail(ADMIN);
        assertEquals("Riverside Park", text(detail, R.id.tv_location));
        assertEquals(1, count(detail, R.id.member_recycleview));
        until(() -> detail.getView().findViewById(R.id.tv_more).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.getView().findViewById(R.id.tv_apply_club).getVisibility());
        // The ranking list is filled without tapping any tab and is awaited at two rows.
        until(() -> count(detail, R.id.recyclerView_rangking) == 2);

        // Switching to the activity tab shows the activity list and hides the ranking. With no
        // activities the more link reads has_no_more_data, but it still opens the activity page.
        open(detail.getView().findViewById(R.id.rl_activity));
        until(() -> text(detail, R.id.tv_more).equals(app.getString(R.string.has_no_more_data)));
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.recyclerView_activity).getVisibility());
        assertEquals(View.GONE, detail.getView().findViewById(R.id.recyclerView_rangking).getVisibility());
        open(detail.getView().findViewById(R.id.tv_more));
        assertTrue(page() instanceof ClubActivityFragment);
    }

    @Test
    public void applyJoinsTheClubAndBindingAsksForAnotherRole() {
        registerAdmin();
        CommunityClubDetialFragment1 detail = clubDetail(MEMBER);
        // The MEMBER account is not in the club yet, so the apply button shows and the more link
        // stays hidden.
        until(() -> detail.getView().findViewById(R.id.tv_apply_club).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.getView().findViewById(R.id.tv_more).getVisibility());
        // Applying joins the club straight away: the member strip grows from one entry to two, and
        // the apply button hides again.
        open(detail.getView().findViewById(R.id.tv_apply_club));
        until(() -> count(detail, R.id.member_recycleview) == 2);
        assertEquals("加入俱乐部成功", latestToast());
        assertEquals(View.GONE, detail.getView().findViewById(R.id.tv_apply_club).getVisibility());

        open(detail.getView().findViewById(R.id.ll_allmember));
        assertTrue(page() instanceof ClubPartlFragment);
        // On the members page the right action opens the binding form, where a member asks for
        // another role.
        open(rightAction());
        BindingPartFragment bind = (BindingPartFragment) page();
        // Selecting the coach icon sets the requested role. The pending application then carries
        // role 1 and the typed name.
        click(bind.getView().findViewById(R.id.iv_jiaolian_select));
        ((EditText) bind.getView().findViewById(R.id.ed_club_part_name)).setText("Li Lei");
        ((EditText) bind.getView().findViewById(R.id.ed_club_part_phone)).setText("13800000002");
        open(bind.getView().findViewById(R.id.btn_bind_commit));
        until(() -> page() instanceof ClubPartlFragment);
        // The review list is fetched directly to check what the binding form submitted; exactly
        // one application is waiting.
        List<ClubExamineInfo> waiting = (List<ClubExamineInfo>) ((BaseResponse) call(main, 188, false, "1", "1", "10", "1")).getMsg();
        assertEquals(1, waiting.size());
        assertEquals(1, waiting.get(0).getMsgRole());
        assertEquals("Li Lei", waiting.get(0).getMsgName());
    }

    @Test
    public void aboutShowsTheAlbumAndLeavingReturnsHome() {
        registerAdmin();
        main = loginAs(MEMBER, "secret1");
        // join() puts the member in the club, so the about page shows the leave button.
        join();
        CommunityClubDetialFragment1 detail = clubDetail();
        open(detail.getView().findViewById(R.id.ll_album));
        AboutClubFragment about = (AboutClubFragment) page();
        assertEquals("Weekend rides along the river.", text(about, R.id.tv_club_introduce));
        assertEquals(2, count(about, R.id.recyclerView));
        assertEquals(View.VISIBLE, about.getView().findViewById(R.id.tv_goout_club).getVisibility());
        click(about.getView().findViewById(R.id.tv_goout_club));
        // Leaving needs the confirm dialog. After that the app returns to the home page, and the
        // membership check reports isJoin false.
        confirm(R.id.ly_confirm);
        until(() -> page() instanceof HomeFragment);
        assertEquals(app.getString(R.string.exit_success), latestToast());
        assertFalse(((ClubJoinInfo) ((BaseResponse) call(main, 191, false, "1", "2")).getMsg()).isJoin());
    }

    @Test
    public void qrCodePageSharesTheClubLink() {
        CommunityClubDetialFragment1 detail = clubDetail(ADMIN);
        open(detail.getView().findViewById(R.id.ll_qrcode));
        ClubQRCodeFragment qr = (ClubQRCodeFragment) page();
        assertEquals("Riverside Riders", text(qr, R.id.tv_club_name));
        assertEquals("Weekend rides along the river.", text(qr, R.id.tv_introduction));
        click(qr.getView().findViewById(R.id.tv_share));
        // A lambda can only capture effectively final locals, so a one-element array holds the
        // intent that is caught inside the wait.
        Intent[] chooser = new Intent[1];
        until(() -> (chooser[0] = nextStarted(main)) != null);
        // The started intent is a chooser. The send intent it wraps holds the share text, which
        // has to point at the club's QR share page for clubId 1.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/webapp/share/club_code.html?clubId=1"));
    }

    @Test
    public void dynamicsPostLikeAndListMine() {
        prefs().edit().putString("longitude", "121.47").putString("latitude", "31.23").commit();
        CommunityClubDetialFragment1 detail = clubDetail(ADMIN);
        open(detail.getView().findViewById(R.id.rl_dynamic));
        // The dynamic tab starts empty, shown by the no-more-data label, yet its more link still
        // opens the dynamics page.
        until(() -> text(detail, R.id.tv_more).equals(app.getString(R.string.has_no_more_data)));
        open(detail.getView().findViewById(R.id.tv_more));
        ClubDynamicFragment dynamics = (ClubDynamicFragment) page();
        // The add menu has to be opened before its release icon can be tapped.
        click(dynamics.getView().findViewById(R.id.iv_add_menu));
        open(dynamics.getView().findViewById(R.id.iv_club_releasedynamic));
        AddDynamicFragment add = (AddDynamicFragment) page();
        ((EditText) add.getView().findViewById(R.id.edit_input)).setText("Sunday ride at eight");
        click(add.getView().findViewById(R.id.img_release));
        until(() -> page() == dynamics && count(dynamics, R.id.recyclerView) == 1);
        View post = row(list(dynamics, R.id.recyclerView), 0);
        // The posted text is prefixed with the club's name between two # marks.
        assertEquals("#Riverside Riders#Sunday ride at eight", text(post, R.id.tv_content));
        assertEquals("0", text(post, R.id.tv_like));

        // A long click on the post likes it, which raises the count from 0 to 1 once the reply
        // arrives.
        assertTrue(post.performLongClick());
        until(() -> text(row(list(dynamics, R.id.recyclerView), 0), R.id.tv_like).equals("1"));
        open(dynamics.getView().findViewById(R.id.iv_club_mydynamic));
        MyDynamicFragment mine = (MyDynamicFragment) page();
        until(() -> count(mine, R.id.recyclerView) == 2);
    }

    @Test
    public void rankingListsMembersBySteps() {
        registerAdmin();
        main = loginAs(MEMBER, "secret1");
        join();
        // Two step records are sent directly. Their second arguments, 5000 and 8000, are the step
        // figures the ranking shows afterwards.
        assertTrue(call(main, 219, false, "1", "5000", "200", "3.5", "2024-03-01").isSuccess());
        assertTrue(call(main, 219, false, "2", "8000", "300", "5.6", "2024-03-01").isSuccess());
        CommunityClubDetialFragment1 detail = clubDetail();
        // With both records in, the detail's ranking preview holds three rows.
        until(() -> count(detail, R.id.recyclerView_rangking) == 3);
        open(detail.getView().findViewById(R.id.tv_more));
        ClubRankingFragment ranking = (ClubRankingFragment) page();
        until(() -> count(ranking, R.id.recyclerView) == 3);
        View head = row(list(ranking, R.id.recyclerView), 0);
        // Rows are ordered by steps, highest first. 8000 is rank 1, and 5000 comes last at
        // position 2.
        assertEquals("1", text(head, R.id.tv_ranking_number));
        assertEquals("8000" + app.getString(R.string.step_num), text(head, R.id.tv_club_ranking_bushu));
        assertEquals("5000" + app.getString(R.string.step_num), text(row(list(ranking, R.id.recyclerView), 2), R.id.tv_club_ranking_bushu));

        // Switching to riding lists the same three rows, now with their figures in kilometres.
        click(head.findViewById(R.id.ll_riding));
        until(() -> count(ranking, R.id.recyclerView) == 3
                && text(row(list(ranking, R.id.recyclerView), 1), R.id.tv_club_ranking_bushu).endsWith(app.getString(R.string.km)));
    }
}
