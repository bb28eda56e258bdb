/*
 * Lets the user write either a new group placard or a reply to an existing placard, depending on
 * the "isAddPlacard" argument. refreshTitle reads the arguments into fields, and onClick then uses
 * those fields, so refreshTitle has to run before the confirm button is pressed. Confirm checks
 * that the text is not empty, builds an ordered parameter list and sends it with requestDefault
 * under one of two request codes. onMessageReceived switches on the same codes to show a success
 * toast and pop back with wantRefresh true. The back icon and the back key pop with wantRefresh
 * false instead.
 */
package com.quasanor.VRSport.fragment.group;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.quasanor.VRSport.httpbean.group.GroupPlacard;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupAddTextFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in initViews; supplies the current user id for both request kinds.
     */
    private BaseApplication app;
    /**
     * Together with the two fields below, filled from the fragment arguments in refreshTitle and
     * read when confirm is pressed.
     */
    private boolean isAddPlacard;
    private GroupInfo groupInfo;
    private GroupPlacard groupPlacard;

    private EditText contentEdit;

    @Override
    protected void initViews() {
        // Leaves with "from" set to "add" and wantRefresh false, the same bundle onKeyDown sends,
        // so the previous screen can tell that nothing was posted.
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("from", "add");
                args.putBoolean("wantRefresh", false);
                activity.popFragment(args);
            }
        });

        ((ImageView)findView(R.id.img_confirm)).setOnClickListener(this);
        contentEdit = (EditText)findView(R.id.edit_text);

        app = (BaseApplication) getApp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle args = new Bundle();
            args.putString("from", "add");
            args.putBoolean("wantRefresh", false);
            activity.popFragment(args);
            // Returning true marks the back key as handled here.
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        // Reads the argument directly instead of the field; Bundle.getBoolean gives false for a
        // missing key, so the reply title is the default.
        return getArgs().getBoolean("isAddPlacard") ? getString(R.string.add_placard) : getString(R.string.reply);
    }

    @Override
    public void refreshTitle() {
        super.refreshTitle();

        // Clears any text left in the box before the new arguments are read.
        contentEdit.setText("");
        isAddPlacard = getArgs().getBoolean("isAddPlacard");
        groupInfo = getArgs().getParcelable("groupInfo");
        // The placard is only read in reply mode; in placard mode the field keeps whatever value
        // it held before.
        if (!isAddPlacard)
            groupPlacard = getArgs().getParcelable("groupPlacard");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_add_text;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfff5f5f5;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_confirm:
                // TextUtils.isEmpty only rejects null or zero-length text, so text made only of
                // spaces still passes.
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    showToast(getString(isAddPlacard ? R.string.placard_content_can_not_be_empty : R.string.reply_content_can_not_be_empty));
                    return;
                }

                List<Object> params;
                int requestCode;
                if (isAddPlacard) {
                    // The placard request has five entries in this fixed order: 0, user id, group
                    // id, content, empty string.
                    params = new ArrayList<>(5);
                    params.add(0);
                    params.add(app.getCurrentUserId());
                    params.add(groupInfo.getGroupId());
                    params.add(contentEdit.getText().toString());
                    params.add("");
                    requestCode = 359;
                } else {
                    // The reply request has six entries in a different order: empty string, 0,
                    // user id, content, placard id, group id.
                    params = new ArrayList<>(6);
                    params.add("");
                    params.add(0);
                    params.add(app.getCurrentUserId());
                    params.add(contentEdit.getText().toString());
                    params.add(groupPlacard.getPlacardId());
                    params.add(groupInfo.getGroupId());
                    requestCode = 362;
                }

                // The reply is handled in onMessageReceived, which switches on these same two
                // codes.
                requestDefault(requestCode, params);

                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        Bundle args;
        // Any other message code is ignored.
        switch (msg.what) {
            case 359:
                // A static flag on GroupDetailFragment; only the placard path sets it, and the
                // reply path leaves it unchanged.
                GroupDetailFragment.needPlacardRefresh = true;
                showToast(getString(R.string.release_success));
                args = new Bundle();
                args.putString("from", "add");
                // wantRefresh true tells the previous screen that something was posted, unlike the
                // false sent by the back paths.
                args.putBoolean("wantRefresh", true);
                activity.popFragment(args);
                break;
            case 362:
                showToast(getString(R.string.reply_success));
                args = new Bundle();
                args.putString("from", "add");
                args.putBoolean("wantRefresh", true);
                activity.popFragment(args);
                break;
        }
    }
}
