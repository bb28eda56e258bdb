/*
 * Shows one group's home page as adapter sections (header, members, placard, party, ranking) and
 * lets a non-member ask to join. refreshTitle reads the group from the fragment arguments and
 * updates the join button and settings icon. It serves any pending section refreshes flagged
 * through the static fields. It reloads every section only when the group changed or a reload is
 * forced. Replies arrive in onMessageReceived keyed by request code, and each fills its part of
 * the adapter. Joining goes through request 351, sent directly or after a four-digit key dialog,
 * with joinRequesting keeping one request in flight.
 */
package com.quasanor.VRSport.fragment.group;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.group.GroupDetailAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.quasanor.VRSport.httpbean.group.GroupParty;
import com.quasanor.VRSport.httpbean.group.GroupPlacard;
import com.quasanor.VRSport.httpbean.group.GroupPlacardAndParty;
import com.quasanor.VRSport.util.DateUtil;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class GroupDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so shared by every instance. refreshTitle clears each flag as it serves it, so
     * setting one causes a single refresh of row 0 (header), 1 (members), 2 (placard) or 3 (party)
     * on the next call.
     */
    public static boolean needHeaderRefresh = false;
    public static boolean needMemberRefresh = false;
    public static boolean needPlacardRefresh = false;
    public static boolean needPartyRefresh = false;

    /**
     * When set, the next refreshTitle reloads all sections even if the group id is unchanged, then
     * clears the flag.
     */
    public static boolean forceGroupReload = false;

    private GroupInfo groupInfo;
    private BaseApplication app;
    private GroupDetailAdapter detailAdapter;

    private TextView applyJoinView;

    /**
     * True while a join request (351) is outstanding. It is cleared on its reply or error, so taps
     * in between are ignored.
     */
    private boolean joinRequesting;
    /**
     * Built lazily on first use and then reused, so the key field keeps its text between showings.
     */
    private Dialog keyInputDialog;

    @Override
    protected void initViews() {
        // Back in the title bar goes to GroupFragment, the same target as the hardware back key in
        // onKeyDown.
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startFragment(GroupFragment.class);
            }
        });
        // Settings receive the group currently shown, not the pending argument, together with a
        // marker of where they were opened from.
        setRightIcon(R.drawable.group_detail_tag_setting_no_msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "groupDetail");
                bundle.putParcelable("groupInfo", groupInfo);
                activity.startFragmentWithArgs(GroupSettingFragment.class, bundle);
            }
        });

        applyJoinView = (TextView) findView(R.id.tv_apply_join);
        applyJoinView.setOnClickListener(this);

        detailAdapter = new GroupDetailAdapter(activity);

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(detailAdapter);

        app = (BaseApplication) getApp();
    }

    @Override
    protected void onErrorMessage(Message msg) {
        switch (msg.what) {
            // A failed join must release the guard, or the join button and key dialog would stay
            // blocked.
            case 351:
                joinRequesting = false;
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so its default handling does not run; other keys
        // are left alone.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.startFragment(GroupFragment.class);
            return true;
        }

        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_detail;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xFFF0F0F0;
    }

    @Override
    public String getTitle() {
        return getString(R.string.group_home_page);
    }

    @Override
    public void refreshTitle() {
        // The group is read from the arguments on every call, since the same fragment can be shown
        // for a different group. Without one, nothing is updated.
        GroupInfo pendGroupInfo = getArgs().getParcelable("groupInfo");
        if (pendGroupInfo == null) return;

        // An identity type of -1 is the only case that offers the join button.
        if (pendGroupInfo.getIdentityType() == -1) {
            applyJoinView.setVisibility(View.VISIBLE);
        } else {
            applyJoinView.setVisibility(View.GONE);
        }

        // Only managers see the settings icon. Its image switches to the has-message version
        // whenever the review count string is anything but "0".
        if (pendGroupInfo.hasManagePermission()) {
            getTitleView().setRightHidden(false);

            if (pendGroupInfo.getReviewNum().equals("0")) {
                getTitleView().getRightImageView().setImageResource(R.drawable.group_detail_tag_setting_no_msg);
            } else {
                getTitleView().getRightImageView().setImageResource(R.drawable.group_detail_tag_setting_has_msg);
            }
        } else {
            getTitleView().setRightHidden(true);
        }

        // These pending refreshes run before the same-group check below, so they are served even
        // when the group did not change.
        if (needHeaderRefresh) {
            needHeaderRefresh = false;

            detailAdapter.notifyItemChanged(0);
        }

        if (needMemberRefresh) {
            needMemberRefresh = false;

            // This is the same member request as a full reload. The 0 passed below matches the 354
            // handler's timestamp-0 branch, which redraws only row 1.
            List<Object> params = new ArrayList<>(6);
            params.add(groupInfo.getGroupId());
            params.add("");
            params.add("");
            params.add("1");
            params.add("7");
            params.add("2");
            requestWithDelay(354, 0, params);
        }

        if (needPlacardRefresh) {
            needPlacardRefresh = false;

            List<Object> params = new ArrayList<>(3);
            params.add(groupInfo.getGroupId());
            params.add("1");
            params.add("1");
            requestDefault(360, params);
        }

        if (needPartyRefresh) {
            needPartyRefresh = false;

            List<Object> params = new ArrayList<>(4);
            params.add(groupInfo.getGroupId());
            params.add(app.getCurrentUserId());
            params.add("1");
            params.add("1");
            requestDefault(369, params);
        }

        // Without a forced reload, a group with the same id as the one shown ends the method here
        // and keeps the loaded sections. A first call, where groupInfo is null, always falls
        // through.
        if (forceGroupReload) {
            forceGroupReload = false;
        } else {
            if (groupInfo != null) {
                if (pendGroupInfo.getGroupId().equals(groupInfo.getGroupId())) {
                    return;
                }
            }
        }

        // When the group switches, every section's old data is dropped first, so nothing from the
        // previous group shows while the new requests are in flight.
        groupInfo = pendGroupInfo;

        detailAdapter.setGroupInfo(groupInfo);
        detailAdapter.setGroupMembers(null);
        detailAdapter.setGroupPlacard(null);
        detailAdapter.setGroupParty(null);
        detailAdapter.setRankingList(null);

        // Sport type 0 selects step mode in the adapter and ranking type 1 in the 371 request
        // below; any other type gives 2.
        detailAdapter.setStepMode(groupInfo.getGroupSportType() == 0);
        detailAdapter.notifyDataSetChanged();

        List<Object> params = new ArrayList<>(6);
        params.add(groupInfo.getGroupId());
        params.add("");
        params.add("");
        params.add("1");
        params.add("7");
        params.add("2");
        // Delay argument 1 takes the 354 handler's full-list branch, because the set of rows can
        // change when members arrive for a new group.
        requestWithDelay(354, 1, params);

        params = new ArrayList<>(1);
        params.add(groupInfo.getGroupId());
        // One request fetches placard and party together. The 360 and 369 requests are used only
        // for single-section refreshes.
        requestDefault(373, params);

        params = new ArrayList<>(8);
        params.add(app.getCurrentUserId());
        // Ranking is requested for today's date, formatted yyyy-MM-dd, for this group and the
        // current user.
        params.add(DateUtil.formatCurrentTime("yyyy-MM-dd"));
        params.add("week");
        params.add("1");
        params.add(10);
        params.add(groupInfo.getGroupSportType());
        params.add(groupInfo.getGroupSportType() == 0 ? 1 : 2);
        params.add(groupInfo.getGroupId());
        requestDefault(371, params);
    }

    @Override
    public void onMessageReceived(Message msg) {
        BaseResponse result;
        switch (msg.what) {
            case 371:
                result = (BaseResponse) msg.obj;

                // The ranking reply replaces the adapter's list and the whole list is redrawn.
                detailAdapter.setRankingList((List) result.getMsg());

                detailAdapter.notifyDataSetChanged();
                break;
            case 360:
                result = (BaseResponse) msg.obj;

                // Only the first placard is kept, and a null or empty list clears the section.
                // Only row 2 is then redrawn.
                List<GroupPlacard> groupPlacards = (List<GroupPlacard>) result.getMsg();
                if (groupPlacards == null || groupPlacards.size() <= 0)
                    detailAdapter.setGroupPlacard(null);
                else
                    detailAdapter.setGroupPlacard(groupPlacards.get(0));

                detailAdapter.notifyItemChanged(2);
                break;
            case 369:
                result = (BaseResponse) msg.obj;

                // Same as the placard case, for the party in row 3.
                List<GroupParty> groupParties = (List<GroupParty>) result.getMsg();
                if (groupParties == null || groupParties.size() <= 0)
                    detailAdapter.setGroupParty(null);
                else
                    detailAdapter.setGroupParty(groupParties.get(0));

                detailAdapter.notifyItemChanged(3);
                break;
            case 354:
                result = (BaseResponse) msg.obj;

                List groupMemberInfos = (List) result.getMsg();
                detailAdapter.setGroupMembers(groupMemberInfos);

                // A timestamp of 0 means only the member row changed; any other value redraws the
                // whole list.
                if (result.getTimestamp() == 0) {
                    detailAdapter.notifyItemChanged(1);
                } else {
                    detailAdapter.notifyDataSetChanged();
                }
                break;
            case 373:
                result = (BaseResponse) msg.obj;

                // Both parts come from one GroupPlacardAndParty. A part whose id is null is passed
                // to the adapter as null, the same as no placard or party.
                GroupPlacard groupPlacard = ((GroupPlacardAndParty) result.getMsg()).getGroupPlacard();
                GroupParty groupParty = ((GroupPlacardAndParty) result.getMsg()).getGroupParty();

                if (groupPlacard.getPlacardId() == null) {
                    detailAdapter.setGroupPlacard(null);
                } else {
                    detailAdapter.setGroupPlacard(groupPlacard);
                }

                if (groupParty.getPartyId() == null) {
                    detailAdapter.setGroupParty(null);
                } else {
                    detailAdapter.setGroupParty(groupParty);
                }

                detailAdapter.notifyDataSetChanged();
                break;
            case 351:
                result = (BaseResponse) msg.obj;

                // For any join type other than 2, the user counts as joined right away. Identity
                // becomes 10, the member count is parsed from its string and raised by one (e.g.
                // "12" becomes 13), and row 1 is refetched. Type 2 leaves identity and count
                // unchanged.
                if (groupInfo.getGroupJoinType() != 2) {
                    groupInfo.setIdentityType((byte) 10);
                    // 加入小组后，人数加一
                    groupInfo.setGroupMemberNum(Integer.parseInt(groupInfo.getGroupMemberNum()) + 1);

                    List<Object> params = new ArrayList<>(6);
                    params.add(groupInfo.getGroupId());
                    params.add("");
                    params.add("");
                    params.add("1");
                    params.add("7");
                    params.add("2");
                    requestWithDelay(354, 0, params);
                }

                // For every join type the guard is released, the server's message is shown as a
                // toast and the button is hidden, so it cannot be pressed again after a successful
                // reply.
                joinRequesting = false;

                showToast((String) result.getMsg());

                applyJoinView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.tv_apply_join:
                // Join type 3 needs a key, so its request is sent from the dialog instead. The
                // other types send at once with an empty key.
                if (groupInfo.getGroupJoinType() == 3) {
                    showKeyInputDialog();
                } else {
                    if (joinRequesting)
                        return;

                    joinRequesting = true;

                    List<Object> params = new ArrayList<>();
                    params.add(app.getCurrentUserId());
                    params.add(groupInfo.getGroupId());
                    params.add("");
                    requestDefault(351, params);
                }

                break;
        }
    }

    private void showKeyInputDialog() {
        // The dialog and its listeners are created only once; later calls just show it again.
        if (keyInputDialog == null) {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_group_input_key, new LinearLayout(activity));
            ConstraintLayout closeImageView = (ConstraintLayout) dialogView.findViewById(R.id.cl_close);
            final RelativeLayout deleteRelativeLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_delete);
            RelativeLayout confirmRelativeLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_confirm);
            final TextView confirmTextView = (TextView) dialogView.findViewById(R.id.tv_confirm);
            final EditText keyEditText = (EditText) dialogView.findViewById(R.id.et_group_key);

            keyEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The confirm label takes the theme colour only at exactly four characters,
                    // matching the length the confirm check below requires.
                    if (s.length() == 4) {
                        confirmTextView.setTextColor(getColor(R.color.theme_color));
                    } else {
                        confirmTextView.setTextColor(0xFFA8A8A8);
                    }

                    // The clear button shows only while the field has text.
                    if (s.length() > 0) {
                        deleteRelativeLayout.setVisibility(View.VISIBLE);
                    } else {
                        deleteRelativeLayout.setVisibility(View.GONE);
                    }
                }
            });

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.cl_close:
                            keyInputDialog.dismiss();
                            break;
                        case R.id.rl_delete:
                            keyEditText.setText("");
                            break;
                        case R.id.rl_confirm:
                            String inputKey = keyEditText.getText().toString();
                            // Confirm requires exactly four digits. "0123" passes; "123" or "12a4"
                            // shows a toast and keeps the dialog open.
                            Pattern pattern = Pattern.compile("^\\d{4}$");
                            if (!pattern.matcher(inputKey).matches()) {
                                showToast(getString(R.string.key_is_not_four_number));
                                return;
                            }

                            // This is the same guard as the join button. It is set only after the
                            // key passed the check, so a bad key never blocks later attempts.
                            if (joinRequesting) return;
                            joinRequesting = true;

                            activity.hideKeyboard();

                            keyInputDialog.dismiss();

                            List<Object> params = new ArrayList<>();
                            params.add(app.getCurrentUserId());
                            params.add(groupInfo.getGroupId());
                            // The key is read again from the field and sent as the third
                            // parameter, where a direct join sends an empty string.
                            params.add(keyEditText.getText().toString());
                            requestDefault(351, params);
                            break;
                    }
                }
            };

            closeImageView.setOnClickListener(clickListener);
            deleteRelativeLayout.setOnClickListener(clickListener);
            confirmRelativeLayout.setOnClickListener(clickListener);

            // The window is pinned to the bottom at full width with wrap-content height. The null
            // check skips this styling if the dialog has no window.
            keyInputDialog = new Dialog(activity, R.style.DialogStyle);
            keyInputDialog.setContentView(dialogView);
            if (keyInputDialog.getWindow() != null) {
                keyInputDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                WindowManager.LayoutParams params = keyInputDialog.getWindow().getAttributes();
                params.gravity = Gravity.BOTTOM;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                keyInputDialog.onWindowAttributesChanged(params);
            }
        }
        keyInputDialog.show();
    }
}
