/*
 * Lets the user bind an identity in the club given by the "clubinfo" argument. Two image toggles
 * pick identityType, 10 from memberSelect and 1 from coachSelect. The commit button checks the
 * name, phone and member id before sending message 186 with the form values. A non-null 186
 * response shows its message text and goes back, and hideKeyboard resets most of the form.
 */
package com.quasanor.VRSport.fragment.club;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.quasanor.VRSport.util.DateUtil2;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BindingPartFragment extends BaseFragment implements View.OnClickListener{
    private TextView noticeText;

    private ImageView memberSelect;

    private ImageView coachSelect;

    private EditText nameInput;

    private EditText phoneInput;

    private EditText memberIdInput;

    private Button commitButton;

    private ClubInfo clubInfo;

    /**
     * Identity code sent with the request: 10 by default and after the memberSelect toggle, 1
     * after the coachSelect toggle.
     */
    private int identityType = 10;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_club_bindidentity;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);

        noticeText = (TextView)findView(R.id.tv_bind_notice);

        memberSelect = (ImageView)findView(R.id.iv_huiyuan_select);
        memberSelect.setOnClickListener(this);

        coachSelect = (ImageView)findView(R.id.iv_jiaolian_select);
        coachSelect.setOnClickListener(this);

        nameInput = (EditText)findView(R.id.ed_club_part_name);

        phoneInput = (EditText)findView(R.id.ed_club_part_phone);

        memberIdInput = (EditText)findView(R.id.ed_club_memberId);

        commitButton = (Button)findView(R.id.btn_bind_commit);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onErrorMessage(Message message) {
        switch (message.what) {
        }
    }

    @Override
    public void onMessageReceived(Message message) {
        switch (message.what) {
            case 186:
                // A non-null response's getMsg is treated as a String and shown as a toast before
                // returning to the previous screen. A null response does nothing.
                BaseResponse response = (BaseResponse) message.obj;
                if (response != null) {
                    String string = (String) response.getMsg();
                    showToast(string);
                    activity.goBack();
                }
                break;
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.binding_identity);
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfffafafa;
    }

    @Override
    public void refreshTitle() {
        clubInfo = getArgs().getParcelable("clubinfo");
        if (clubInfo != null)
        {
            // The notice joins two string resources around the club name. Without a club, the
            // layout's text stays.
            noticeText.setText(activity.getResources().getString(R.string.bindidentity) + clubInfo.getClubName() + getString(R.string.have_you_more_marvellous));
        }
    }

    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
        // Clears name and phone and sets the identity choice back to 10, with both toggle images
        // matching. memberIdInput keeps its text.
        nameInput.getText().clear();
        phoneInput.getText().clear();
        identityType = 10;
        memberSelect.setBackground(getResources().getDrawable(R.drawable.select));
        coachSelect.setBackground(getResources().getDrawable(R.drawable.unselcet));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two toggles exclude each other: each one sets identityType and swaps the select
            // and unselcet backgrounds of both views.
            case R.id.iv_huiyuan_select:
                    identityType = 10;
                    memberSelect.setBackground(getResources().getDrawable(R.drawable.select));
                    coachSelect.setBackground(getResources().getDrawable(R.drawable.unselcet));
                break;
            case  R.id.iv_jiaolian_select:
                identityType = 1;
                coachSelect.setBackground(getResources().getDrawable(R.drawable.select));
                memberSelect.setBackground(getResources().getDrawable(R.drawable.unselcet));
                break;
            case R.id.btn_bind_commit:
                String message = "";
                // Checks stop at the first failure and show a toast. The order is a blank name,
                // then a phone that DateUtil2.isPhoneNumber rejects, then member id and phone both
                // empty. break leaves the switch without sending.
                if (DateUtil2.isBlank(nameInput.getText().toString()))
                {
                    message = getString(R.string.please_input_your_name);
                    showToast(message);
                    break;
                }

                if (!DateUtil2.isPhoneNumber(phoneInput.getText().toString()))
                {
                    message = getString(R.string.please_input_phone_number);
                    showToast(message);
                    break;
                }

                if (TextUtils.isEmpty(memberIdInput.getText().toString()) && TextUtils.isEmpty(phoneInput.getText().toString()))
                {
                    message = getString(R.string.phone_or_member_num_can_not_empty);
                    showToast(message);
                    break;
                }

                // Request arguments in order: club id, current user id, identityType, phone, name,
                // member id. refreshTitle must have set clubInfo before commit, because getClubId
                // is called on it directly.
                List<Object> objectList = new ArrayList<>();
                objectList.add(clubInfo.getClubId());
                objectList.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
                objectList.add(identityType);
                objectList.add(phoneInput.getText().toString());
                objectList.add(nameInput.getText().toString());
                objectList.add(memberIdInput.getText().toString());
                requestDefault(186,objectList);
                break;
        }
    }
}
