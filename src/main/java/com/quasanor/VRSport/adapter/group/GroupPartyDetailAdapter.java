/*
 * Lays out a party's detail page: one head row with the party's name, start and end times,
 * location, introduction, joined count, logo, labels and initiator, then one row per joined member
 * with photo, nickname, age and gender badge. The list stays empty until setParty supplies the
 * party, and the member list is indexed one behind the adapter position. The click listener for
 * the head's introduction area is attached when that holder is built, so setPartyClickListener has
 * to be called before the head row is first created.
 */
package com.quasanor.VRSport.adapter.group;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.httpbean.group.GroupParty;
import com.quasanor.VRSport.util.DateUtil;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class GroupPartyDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setParty is called; while null getItemCount returns 0, so no bind reads it.
     */
    private GroupParty party;
    /**
     * Read only in the PartyDetailHeadViewHolder constructor; setting it after the head row exists
     * does not change that row.
     */
    private View.OnClickListener partyClickListener;
    /**
     * Held by reference; row p (p ≥ 1) shows members.get(p - 1).
     */
    private List<UserInfo> members;
    private BaseActivity activity;

    public GroupPartyDetailAdapter(BaseActivity activity, List<UserInfo> members) {
        this.members = members;
        this.activity = activity;
    }

    /**
     * Maps a label's text to its drawable; text outside the six cases leaves the image as it was.
     */
    private void setLabelImage(String labelText, ImageView labelImage) {
        int resource = 0;
        switch (labelText) {
            case "户外活动":
                resource = R.drawable.group_party_label_outdoor;
                break;
            case "休闲娱乐":
                resource = R.drawable.group_party_label_entertain;
                break;
            case "体育运动":
                resource = R.drawable.group_party_label_sport;
                break;
            case "学习提升":
                resource = R.drawable.group_party_label_study;
                break;
            case "爱心公益":
                resource = R.drawable.group_party_label_commonweal;
                break;
            case "其他活动":
                resource = R.drawable.group_party_label_other;
                break;
        }
        if (resource != 0) labelImage.setImageResource(resource);
    }

    @Override
    public int getItemCount() {
        // The head plus one row per member: 4 members give 5 rows, and a party with no members
        // gives the head alone.
        return party == null ? 0 : members.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the head and type 1 a member row; each has its own layout.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return viewType == 0 ? new PartyDetailHeadViewHolder(inflater.inflate(
                R.layout.item_group_party_detail_head, parent, false)) :
                new MemberViewHolder(inflater.inflate(
                        R.layout.item_group_party_detail_default, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            PartyDetailHeadViewHolder headHolder = (PartyDetailHeadViewHolder) holder;

            headHolder.initiatorAgeText.setText(party.getInitiatorAge());
            headHolder.initiatorNicknameText.setText(party.getInitiatorName());
            headHolder.partyNameText.setText(party.getPartyName());
            headHolder.introduceText.setText(party.getPartyIntroduce());
            // Both strings are format resources, with the joined count and the location passed as
            // their arguments.
            headHolder.enrollNumberText.setText(
                    activity.getString(R.string.enroll_with_number, party.getHasJoinNum()));
            headHolder.locationText.setText(
                    activity.getString(R.string.party_location_with_string, party.getPartyLocation()));
            // The initiator photo and party logo load from the fixed server prefix plus their
            // relative paths.
            activity.loadImage("http://www.app.example/vrbicycle" + party.getInitiatorLogo(), headHolder.initiatorHeadImage);
            activity.loadImage("http://www.app.example/vrbicycle" + party.getPartyLogo(), headHolder.logoImage);

            // The localized prefix is prepended to the formatted date, so it is never read as part
            // of the date pattern.
            String startTimePattern = "yyyy.MM.dd HH:mm";
            String endTimePattern = "yyyy.MM.dd HH:mm";
            // Both times are turned into milliseconds and formatted as four-digit year, month and
            // day, then 24-hour time.
            headHolder.startTimeText.setText(activity.getString(R.string.start_time_colon) + DateUtil.formatDate(
                    party.getPartyStartTime().getTimeMillis(), startTimePattern));
            headHolder.endTimeText.setText(activity.getString(R.string.end_time_colon) + DateUtil.formatDate(
                    party.getPartyEndTime().getTimeMillis(), endTimePattern));

            List<String> labels = party.getLabelList();
            // Falls through: one label clears slots 2 and 3, and two labels clear slot 3. The next
            // switch then fills slots from the highest used down to slot 1, also by fall-through.
            switch (labels.size()) {
                case 1:
                    headHolder.labelImage2.setImageDrawable(null);
                case 2:
                    headHolder.labelImage3.setImageDrawable(null);
            }
            switch (labels.size()) {
                case 3:
                    setLabelImage(labels.get(2), headHolder.labelImage3);
                case 2:
                    setLabelImage(labels.get(1), headHolder.labelImage2);
                case 1:
                    setLabelImage(labels.get(0), headHolder.labelImage1);
            }

            // The initiator's gender picks both the icon and the badge background.
            if (party.isInitiatorFemale()) {
                headHolder.initiatorSexImage.setImageResource(R.drawable.personal_gender_female);
                headHolder.initiatorSexAgeLayout.setBackgroundResource(R.drawable.shape_personal_female_bg);
            } else {
                headHolder.initiatorSexImage.setImageResource(R.drawable.personal_gender_male);
                headHolder.initiatorSexAgeLayout.setBackgroundResource(R.drawable.shape_personal_male_bg);
            }
        } else {
            MemberViewHolder memberHolder = (MemberViewHolder) holder;
            // Members sit one row behind their list index because row 0 is the head.
            UserInfo userInfo = members.get(position - 1);

            memberHolder.ageText.setText(userInfo.getUserAge());
            memberHolder.nicknameText.setText(userInfo.getUserName());
            activity.loadImage("http://www.app.example/vrbicycle" + userInfo.getUserLogo(), memberHolder.headImage);
            // A sex value of "2" shows the female icon and background; any other value shows the
            // male ones.
            if (userInfo.getUserSex().equals("2")) {
                memberHolder.sexImage.setImageResource(R.drawable.personal_gender_female);
                memberHolder.sexAgeLayout.setBackgroundResource(R.drawable.shape_personal_female_bg);
            } else {
                memberHolder.sexImage.setImageResource(R.drawable.personal_gender_male);
                memberHolder.sexAgeLayout.setBackgroundResource(R.drawable.shape_personal_male_bg);
            }
        }
    }

    /**
     * Must be set, and the adapter refreshed, before any row appears.
     */
    public void setParty(GroupParty party) {
        this.party = party;
    }

    public void setPartyClickListener(View.OnClickListener partyClickListener) {
        this.partyClickListener = partyClickListener;
    }

    /**
     * Head row; its fields are filled by onBindViewHolder at position 0.
     */
    private class PartyDetailHeadViewHolder extends RecyclerView.ViewHolder {

        private ImageView logoImage;
        private ImageView labelImage1;
        private ImageView labelImage2;
        private ImageView labelImage3;
        private ImageView initiatorHeadImage;
        private ImageView initiatorSexImage;
        private TextView partyNameText;
        private TextView startTimeText;
        private TextView endTimeText;
        private TextView locationText;
        private TextView initiatorNicknameText;
        private TextView initiatorAgeText;
        private TextView introduceText;
        private TextView enrollNumberText;
        private LinearLayout initiatorSexAgeLayout;

        private PartyDetailHeadViewHolder(View itemView) {
            super(itemView);
            logoImage = (ImageView) itemView.findViewById(R.id.img_party_logo);
            labelImage1 = (ImageView) itemView.findViewById(R.id.img_party_label1);
            labelImage2 = (ImageView) itemView.findViewById(R.id.img_party_label2);
            labelImage3 = (ImageView) itemView.findViewById(R.id.img_party_label3);
            initiatorHeadImage = (ImageView) itemView.findViewById(R.id.img_head);
            initiatorSexImage = (ImageView) itemView.findViewById(R.id.img_sex);
            partyNameText = (TextView) itemView.findViewById(R.id.tv_party_name);
            startTimeText = (TextView) itemView.findViewById(R.id.tv_party_start_time);
            endTimeText = (TextView) itemView.findViewById(R.id.tv_party_end_time);
            locationText = (TextView) itemView.findViewById(R.id.tv_party_location);
            initiatorNicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            initiatorAgeText = (TextView) itemView.findViewById(R.id.tv_age);
            introduceText = (TextView) itemView.findViewById(R.id.tv_party_introduce);
            enrollNumberText = (TextView) itemView.findViewById(R.id.tv_enroll_number);
            initiatorSexAgeLayout = (LinearLayout) itemView.findViewById(R.id.ly_sex_and_age);

            // Attaches whatever partyClickListener holds at this moment; if it is still null,
            // tapping the introduction area does nothing.
            itemView.findViewById(R.id.cl_party_introduce).setOnClickListener(partyClickListener);
        }
    }

    /**
     * One joined member's row: photo, nickname, age and gender badge.
     */
    private class MemberViewHolder extends RecyclerView.ViewHolder {

        private ImageView headImage;
        private ImageView sexImage;
        private TextView nicknameText;
        private TextView ageText;
        private LinearLayout sexAgeLayout;

        private MemberViewHolder(View itemView) {
            super(itemView);
            headImage = (ImageView) itemView.findViewById(R.id.img_head);
            sexImage = (ImageView) itemView.findViewById(R.id.img_sex);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            ageText = (TextView) itemView.findViewById(R.id.tv_age);
            sexAgeLayout = (LinearLayout) itemView.findViewById(R.id.ly_sex_and_age);
        }
    }
}
