/*
 * Checks the group ranking and the group dynamics reached from row 4 of the group home. The
 * helpers store rides through request 27 and nicknames through request 21, so the rankings come
 * from data the test controls. The riding group is ranked by distance, and the running group by
 * the step figures sent through request 219. The ranking test switches period tabs and expects the
 * leader to change with the period.
 */
package com.quasanor.VRSport.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.AddDynamicFragment;
import com.quasanor.VRSport.fragment.group.GroupDetailFragment;
import com.quasanor.VRSport.fragment.group.GroupDynamicFragment;
import com.quasanor.VRSport.fragment.group.GroupRankingFragment;

import org.junit.Test;

import java.time.LocalDate;

/** Jobs #85 and #86: the group ranking by period, and the group's dynamics. */
public class GroupRankingTest extends GroupTestCase {

    /** Saves a ride as the app does after a session (request 27). */
    private void ride(String userId, double km, String day) {
        assertTrue(call(main, 27, false, 1800000, 20, 300, km, 30, userId, "1", "", day + " 08:00:00", "", "", "1", "", "1").isSuccess());
    }

    /**
     * Gives a user the nickname the podium and ranking rows show.
     */
    private void name(String userId, String nickname) {
        assertTrue(call(main, 21, false, nickname, "", "", "", userId, "", "", "", "", "", "", "1", "").isSuccess());
    }

    @Test
    public void rankingOrdersMembersByThePeriodsDistance() {
        leaderWithMember();
        name("1", "Ann");
        name("2", "Ben");
        String today = LocalDate.now().toString();
        // Ann rides 5 today and 30 in 2019, Ben 12 today, so Ben leads the default and month tabs
        // while the total puts Ann first.
        ride("1", 5, today);
        ride("2", 12, today);
        ride("1", 30, "2019-01-05");
        GroupDetailFragment detail = detail();
        // The test waits for all five rows of the group home; row 4 holds the podium.
        until(() -> count(detail, R.id.recyclerView) == 5);
        View podium = row(list(detail, R.id.recyclerView), 4);
        assertEquals("Ben", text(podium, R.id.tv_nickname1));
        assertEquals("12.0", text(podium, R.id.tv_ranking_step1));
        assertEquals("Ann", text(podium, R.id.tv_nickname2));

        open(podium.findViewById(R.id.cl_ranking));
        GroupRankingFragment ranking = (GroupRankingFragment) page();
        until(() -> count(ranking, R.id.recyclerView) == 1 && text(row(list(ranking, R.id.recyclerView), 0), R.id.tv_nickname1).equals("Ben"));
        // The total tab adds the 2019 ride, giving Ann 5 + 30 = 35.0.
        open(ranking.getView().findViewById(R.id.tv_ranking_total));
        until(() -> text(row(list(ranking, R.id.recyclerView), 0), R.id.tv_nickname1).equals("Ann"));
        assertEquals("35.0", text(row(list(ranking, R.id.recyclerView), 0), R.id.tv_ranking_step1));
        open(ranking.getView().findViewById(R.id.tv_ranking_month));
        until(() -> text(row(list(ranking, R.id.recyclerView), 0), R.id.tv_nickname1).equals("Ben"));
        // a tab left before its reply arrived adds nothing to the next tab's two riders
        ranking.getView().findViewById(R.id.tv_ranking_total).performClick();
        ranking.getView().findViewById(R.id.tv_ranking_week).performClick();
        settle();
        assertEquals(1, count(ranking, R.id.recyclerView));
    }

    @Test
    public void postToTheGroupsDynamicsAndLikeIt() {
        leaderWithMember();
        GroupDetailFragment detail = detail();
        until(() -> count(detail, R.id.recyclerView) == 5);
        open(row(list(detail, R.id.recyclerView), 4).findViewById(R.id.ly_group_dynamic));
        GroupDynamicFragment dynamics = (GroupDynamicFragment) page();
        // The right title action opens the add dynamic page, and releasing returns to the group's
        // dynamics.
        open(rightAction());
        AddDynamicFragment add = (AddDynamicFragment) page();
        type(add, R.id.edit_input, "Sunrise over the bridge.");
        open(add.getView().findViewById(R.id.img_release));
        until(() -> page() == dynamics && texts(dynamics, R.id.tv_content).equals("Sunrise over the bridge."));

        open(row(list(dynamics, R.id.recyclerView), 0).findViewById(R.id.ly_like));
        // Liking the first row sets its like count to 1.
        until(() -> text(row(list(dynamics, R.id.recyclerView), 0), R.id.tv_like).equals("1"));
    }

    @Test
    public void runningGroupRanksBySteps() {
        main = startApp();
        register(main, LEADER, "secret1");
        // Type 0 makes a running group, which is listed under the run group entry and ranked by
        // steps.
        group("1", "Park Runners", 0, 1, "");
        register(main, MEMBER, "secret1");
        assertTrue(call(main, 351, false, "2", "1", "").isSuccess());
        String today = LocalDate.now().toString();
        // The leader gets 25000 and the member 9000 for today; the podium shows 25000 as 2.50 with
        // the big step unit (divided by 10000), while 9000 keeps the plain step unit.
        assertTrue(call(main, 219, false, "1", 25000, 900, 18, today).isSuccess());
        assertTrue(call(main, 219, false, "2", 9000, 300, 6, today).isSuccess());
        signIn(LEADER);
        open(groups().getView().findViewById(R.id.img_run_group));
        until(() -> texts(page(), R.id.tv_group_name).equals("Park Runners"));
        open(row(list(page(), R.id.recyclerView), 0));
        GroupDetailFragment detail = (GroupDetailFragment) page();
        until(() -> count(detail, R.id.recyclerView) == 5);
        View podium = row(list(detail, R.id.recyclerView), 4);
        assertEquals("2.50" + app.getString(R.string.step_unit_big), text(podium, R.id.tv_ranking_step1) + text(podium, R.id.tv_ranking_step_unit1));
        assertEquals("9000" + app.getString(R.string.step_unit), text(podium, R.id.tv_ranking_step2) + text(podium, R.id.tv_ranking_step_unit2));
    }
}
