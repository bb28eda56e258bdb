/*
 * Collects the second-step settings for a new group: sport type, member cap, join mode with an
 * optional four-digit key, and location. It then sends them together with the name, introduction
 * and logo path read from the fragment arguments. Row taps in onClick open a bottom choice dialog
 * built by showChoiceDialog, whose listener writes the picked value into a field and its label
 * into the matching TextView; the location row instead opens an address picker whose result
 * arrives through refreshTitle. The title's right action validates the fields, shows a progress
 * dialog and sets submitting before issuing request 350. onMessageReceived or onErrorMessage then
 * clears submitting and dismisses that same dialog field, and on success the created group is
 * forwarded to the finish screen.
 */
package com.quasanor.VRSport.fragment.group;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class GroupCreateLastFragment extends BaseFragment implements View.OnClickListener {

    private TextView sportTypeView;
    private TextView memberLimitView;
    private TextView joinTypeView;
    private TextView locationView;
    private EditText groupKeyEdit;

    /**
     * Chosen sport: 1 or 2 from the choice dialog, and 0 until one is picked (set so in initViews
     * and refreshTitle).
     */
    private byte sportType;
    /**
     * Join mode sent with the request: 1 open, 2 audit, 3 key. Only 3 makes the submit step
     * require a four-digit key.
     */
    private byte joinType;
    /**
     * Group location text. It is set only from the address picker's result in refreshTitle,
     * cleared on a fresh entry, and must be non-empty to submit.
     */
    private String location;

    private String groupName;
    private String groupIntroduce;
    private String groupLogoPath;
    private String longitude;
    private String latitude;
    private BaseApplication app;

    /**
     * Holds whichever dialog was shown last, choice or progress. The response handlers dismiss it,
     * relying on the progress dialog being the latest one while submitting is set.
     */
    private Dialog dialog;

    /**
     * Dialog kinds passed to showChoiceDialog. onClick uses the literal values 0, 2 and 1 for
     * them, so changing these numbers would make the two disagree.
     */
    private final byte TYPE_SPORT_TYPE = 0, TYPE_JOIN_TYPE = 1, TYPE_MEMBER_LIMIT = 2;
    /**
     * -1 means no cap has been chosen yet and blocks submit; otherwise it holds one of 100, 200,
     * 500, 1000, 2000 or 3000 from the choice dialog.
     */
    private int memberLimit = -1;
    /**
     * True from submit until request 350 answers or fails, so repeated taps on the right action
     * return early instead of sending a second request.
     */
    private boolean submitting;

    /**
     * Builds a six-slot chooser and shows it full-width at the bottom of the screen, where an
     * outside touch dismisses it. For TYPE_MEMBER_LIMIT, slots 3 to 5 are made visible and all six
     * get counts. For TYPE_SPORT_TYPE, slot 2 is hidden and slots 1 and 6 are labeled. For
     * TYPE_JOIN_TYPE, slots 1, 2 and 6 are labeled.
     */
    private void showChoiceDialog(byte type) {
        View view = getLayoutInflater()
                .inflate(R.layout.dialog_six_text_choose_one, new LinearLayout(activity));

        final TextView choice1 = (TextView) view.findViewById(R.id.tv1);
        final TextView choice2 = (TextView) view.findViewById(R.id.tv2);
        final TextView choice3 = (TextView) view.findViewById(R.id.tv3);
        final TextView choice4 = (TextView) view.findViewById(R.id.tv4);
        final TextView choice5 = (TextView) view.findViewById(R.id.tv5);
        final TextView choice6 = (TextView) view.findViewById(R.id.tv6);

        switch (type) {
            case TYPE_SPORT_TYPE:
                choice2.setVisibility(View.GONE);
                break;
            case TYPE_MEMBER_LIMIT:
                choice3.setVisibility(View.VISIBLE);
                choice4.setVisibility(View.VISIBLE);
                choice5.setVisibility(View.VISIBLE);
                break;
        }

        switch (type) {
            case TYPE_JOIN_TYPE:
                choice1.setText(getString(R.string.group_join_type_open));
                choice2.setText(getString(R.string.group_join_type_key));
                choice6.setText(getString(R.string.group_join_type_audit));
                break;
            case TYPE_MEMBER_LIMIT:
                choice1.setText(getString(R.string.person_with_number, 100));
                choice2.setText(getString(R.string.person_with_number, 200));
                choice3.setText(getString(R.string.person_with_number, 500));
                choice4.setText(getString(R.string.person_with_number, 1000));
                choice5.setText(getString(R.string.person_with_number, 2000));
                choice6.setText(getString(R.string.person_with_number, 3000));
                break;
            case TYPE_SPORT_TYPE:
                choice1.setText(getString(R.string.riding_group));
                choice6.setText(getString(R.string.rowing_group));
                break;
        }

        // One listener serves all six slots: it closes the dialog, then branches on the captured
        // type and the tapped id. A tap on a slot the type has no case for, such as tv3 during a
        // sport choice, only closes the dialog.
        final View.OnClickListener choiceListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                switch (type) {
                    case TYPE_JOIN_TYPE:
                        switch (v.getId()) {
                            case R.id.tv1:
                                groupKeyEdit.setVisibility(View.GONE);
                                joinType = 1;
                                joinTypeView.setText(getString(R.string.group_join_type_open_with_explain));
                                break;
                            case R.id.tv2:
                                // The key field is shown only for the key mode and takes focus so
                                // the four digits can be typed at once; the other two modes hide
                                // it again.
                                groupKeyEdit.setVisibility(View.VISIBLE);
                                joinType = 3;
                                joinTypeView.setText(getString(R.string.group_join_type_key));
                                groupKeyEdit.requestFocus();
                                break;
                            case R.id.tv6:
                                groupKeyEdit.setVisibility(View.GONE);
                                joinType = 2;
                                joinTypeView.setText(getString(R.string.group_join_type_audit_with_explain));
                                break;
                        }
                        break;
                    case TYPE_MEMBER_LIMIT:
                        switch (v.getId()) {
                            case R.id.tv1:
                                memberLimit = 100;
                                // Each label is copied from the slot's own text, so the shown cap
                                // matches memberLimit; tapping tv4, for example, stores 1000 and
                                // shows the text formatted from 1000.
                                memberLimitView.setText(choice1.getText());
                                break;
                            case R.id.tv2:
                                memberLimit = 200;
                                memberLimitView.setText(choice2.getText());
                                break;
                            case R.id.tv3:
                                memberLimit = 500;
                                memberLimitView.setText(choice3.getText());
                                break;
                            case R.id.tv4:
                                memberLimit = 1000;
                                memberLimitView.setText(choice4.getText());
                                break;
                            case R.id.tv5:
                                memberLimit = 2000;
                                memberLimitView.setText(choice5.getText());
                                break;
                            case R.id.tv6:
                                memberLimit = 3000;
                                memberLimitView.setText(choice6.getText());
                                break;
                        }
                        break;
                    case TYPE_SPORT_TYPE:
                        switch (v.getId()) {
                            case R.id.tv1:
                                sportType = 1;
                                sportTypeView.setText(choice1.getText());
                                break;
                            case R.id.tv6:
                                sportType = 2;
                                sportTypeView.setText(choice6.getText());
                                break;
                        }
                        break;
                }
            }
        };

        //声明监听事件
        choice1.setOnClickListener(choiceListener);
        choice2.setOnClickListener(choiceListener);
        choice3.setOnClickListener(choiceListener);
        choice4.setOnClickListener(choiceListener);
        choice5.setOnClickListener(choiceListener);
        choice6.setOnClickListener(choiceListener);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        //定义Dialog布局和参数
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        //去除状态栏
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Applied through onWindowAttributesChanged, bottom gravity with match-parent width turns
        // the chooser into a sheet along the bottom edge.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shows a centered progress box with the given text and stores it in dialog so the request 350
     * handlers can close it. An outside touch cannot dismiss it, so it stays until the reply or
     * the error arrives.
     */
    private void showProgressDialog(String text) {
        View view = getLayoutInflater().inflate(R.layout.dialog_progress, new LinearLayout(activity));
        TextView contentView = (TextView) view.findViewById(R.id.tv_content);
        contentView.setText(text);

        //定义Dialog布局和参数
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        //去除状态栏
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        setRightAction(getString(R.string.next_step), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure with a toast: member cap,
                // then location, then the key (in key mode only).
                if (submitting) return;
                if (memberLimit == -1) {
                    showToast(getString(R.string.please_choose_member_max));
                    return;
                }
                if (TextUtils.isEmpty(location)) {
                    showToast(getString(R.string.please_choose_group_location));
                    return;
                }
                if (joinType == 3) {
                    String key = groupKeyEdit.getText().toString();
                    if (TextUtils.isEmpty(key)) {
                        showToast(getString(R.string.please_input_group_key));
                        return;
                    }
                    // The key must be exactly four digits 0-9: "0427" passes, while "427" and
                    // "12a4" fail.
                    if (!Pattern.compile("^\\d{4}$").matcher(key).matches()) {
                        showToast(getString(R.string.key_is_not_four_number));
                        return;
                    }
                }

                // The progress dialog replaces the dialog field before submitting is set, so the
                // later dismiss in either handler closes this progress box.
                showProgressDialog(getString(R.string.uploading_data));
                submitting = true;
                // The values are positional: their order, not any name, identifies each field for
                // request 350, so inserting or reordering an entry shifts every later value. The
                // key text is added even when joinType is not 3, with whatever the field holds at
                // that moment.
                List<Object> params = new ArrayList<>(10);
                params.add(groupName);
                params.add(groupLogoPath);
                params.add(sportType);
                params.add(joinType);
                params.add(longitude);
                params.add(latitude);
                params.add(location);
                params.add(app.getCurrentUserId());
                params.add(groupIntroduce);
                params.add(groupKeyEdit.getText().toString());
                params.add(memberLimit);
                // 350: create group request
                requestDefault(350, params);
            }
        });
        getTitleView().getRightTextView().setTextColor(getColor(R.color.theme_color));

        RelativeLayout rlSportType = (RelativeLayout) findView(R.id.rl_sport_type);
        RelativeLayout rlMemberLimit = (RelativeLayout) findView(R.id.rl_member_limit);
        RelativeLayout rlJoinType = (RelativeLayout) findView(R.id.rl_join_type);
        RelativeLayout rlLocation = (RelativeLayout) findView(R.id.rl_location);
        rlSportType.setOnClickListener(this);
        rlMemberLimit.setOnClickListener(this);
        rlJoinType.setOnClickListener(this);
        rlLocation.setOnClickListener(this);

        sportTypeView = (TextView) findView(R.id.tv_sport_type);
        memberLimitView = (TextView) findView(R.id.tv_member_limit);
        joinTypeView = (TextView) findView(R.id.tv_join_type);
        locationView = (TextView) findView(R.id.tv_location);
        groupKeyEdit = (EditText) findView(R.id.et_group_key);

        // Coordinates start from the values saved in default preferences ("" when absent) and are
        // replaced only if the address picker returns a location.
        app = (BaseApplication) getApp();
        SharedPreferences preferences = getDefaultPrefs();
        longitude = preferences.getString("longitude", "");
        latitude = preferences.getString("latitude", "");

        // Starts with no sport chosen (0) and with open joining (1), which is the join mode sent
        // if the user never opens that dialog.
        sportType = 0;
        joinType = 1;
    }

    @Override
    protected void onErrorMessage(Message msg) {
        // Code 350 is the create request id used in requestDefault. Both this handler and
        // onMessageReceived clear the flag and close the progress dialog.
        switch (msg.what) {
            case 350:
                submitting = false;
                dialog.dismiss();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_create_last;
    }

    @Override
    protected int getBackgroundColor() {
        // Opaque ARGB light gray returned as this fragment's background color.
        return 0xFFF5F5F5;
    }

    @Override
    public String getTitle() {
        return getString(R.string.create_group_two);
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 350:
                BaseResponse baseResponse = (BaseResponse) msg.obj;
                submitting = false;
                dialog.dismiss();
                GroupInfo groupInfo = (GroupInfo) baseResponse.getMsg();
                if (groupInfo != null && groupInfo.getGroupId() != null) {
                    // Sets GroupFragment's static needRefresh flag, then fills fields locally:
                    // identity type 0, no reviews, distance "0.00" and one member. It then passes
                    // the group as the "groupInfo" parcelable to GroupCreateFinishFragment.
                    GroupFragment.needRefresh = true;
                    groupInfo.setIdentityType((byte) 0);
                    groupInfo.setReviewNum(0);
                    groupInfo.setDistance("0.00");
                    groupInfo.setGroupMemberNum(1);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("groupInfo", groupInfo);
                    activity.startFragmentWithArgs(GroupCreateFinishFragment.class, bundle);
                } else {
                    showToast(getString(R.string.create_fail));
                }
                break;
        }
    }

    @Override
    public void refreshTitle() {
        Bundle bundle = getArgs();
        if (bundle.getString("from", "first").equals("first")) {
            sportTypeView.setText("");
            memberLimitView.setText("");
            locationView.setText("");
            groupKeyEdit.setText("");
            sportType = 0;
            memberLimit = -1;
            location = null;
            groupName = bundle.getString("groupName", "");
            groupIntroduce = bundle.getString("groupIntroduce", "");
            groupLogoPath = bundle.getString("groupLogoPath", "");
        } else {
            String location = bundle.getString("groupLocation", "");
            if (!TextUtils.isEmpty(location)) {
                this.location = location;
                locationView.setText(this.location);
                // These override the preference coordinates. If the bundle lacks either key,
                // Bundle.getString returns null for it.
                longitude = bundle.getString("longitude");
                latitude = bundle.getString("latitude");
            }
        }
    }

    @Override
    public void onClick(View v) {
        byte type = 0;
        switch (v.getId()){
            case R.id.rl_sport_type:
                type = 0;
                break;
            case R.id.rl_member_limit:
                type = 2;
                break;
            case R.id.rl_join_type:
                type = 1;
                break;
            case R.id.rl_location:
                activity.startFragment(GroupAddressChooseFragment.class);
                return;
            default:
                return;
        }
        showChoiceDialog(type);
    }
}
