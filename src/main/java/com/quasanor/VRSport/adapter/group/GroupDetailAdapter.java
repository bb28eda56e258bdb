/*
 * Binds a group's detail screen as one RecyclerView list: fixed rows at positions 0 to 4 for the
 * group's base data, its member heads, its placard, its party and a ranking podium, then one row
 * for each ranking entry past the top three. The owning screen passes data in through the setters.
 * getItemCount decides how many rows exist from which of those fields are set, and getItemViewType
 * maps each position straight to a row kind. onBindViewHolder fills each row from the shared
 * fields, and the holders' click handlers read groupInfo at tap time and open a related fragment
 * through the activity.
 */
package com.quasanor.VRSport.adapter.group;

import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.group.GroupDynamicFragment;
import com.quasanor.VRSport.fragment.group.GroupIntroduceFragment;
import com.quasanor.VRSport.fragment.group.GroupMemberFragment;
import com.quasanor.VRSport.fragment.group.GroupPartyFragment;
import com.quasanor.VRSport.fragment.group.GroupPlacardFragment;
import com.quasanor.VRSport.fragment.group.GroupQRCodeFragment;
import com.quasanor.VRSport.fragment.group.GroupRankingFragment;
import com.quasanor.VRSport.httpbean.RankingInfo;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.quasanor.VRSport.httpbean.group.GroupMember;
import com.quasanor.VRSport.httpbean.group.GroupParty;
import com.quasanor.VRSport.httpbean.group.GroupPlacard;
import com.solrolin.framework.BaseActivity;

import java.util.List;
import java.util.Locale;

public class GroupDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds. The first five equal the positions they occupy, and every position from 5 on is a
     * ranking item. They are byte constants but are compared against the int view type in the
     * switches.
     */
    private final byte TYPE_BASE_DATA = 0;
    private final byte TYPE_MEMBER = 1;
    private final byte TYPE_PLACARD = 2;
    private final byte TYPE_PARTY = 3;
    private final byte TYPE_RANKING_HEAD = 4;
    private final byte TYPE_RANKING_ITEM = 5;

    /**
     * Host activity shared by all holders: it supplies strings, image loading, the screen width
     * and fragment navigation.
     */
    private BaseActivity activity;
    /**
     * The data fields below are set separately and read at bind time. getItemCount checks which of
     * groupInfo, groupMembers and rankingList are non-null, so a row can only be bound once the
     * data it needs has been set.
     */
    private GroupInfo groupInfo;
    private GroupParty groupParty;
    private GroupPlacard groupPlacard;
    private List<GroupMember> groupMembers;
    private List<RankingInfo> rankingList;
    /**
     * True makes ranking rows show step counts; false makes them show total kilometres.
     */
    private boolean stepMode;

    /**
     * Only stores the activity. All data arrives later through the setters, and the list has no
     * rows until groupInfo is set.
     */
    public GroupDetailAdapter(BaseActivity activity) {
        this.activity = activity;
    }


    /**
     * Inflates the layout for the row kind. Ranking items use the shared item_ranking layout, and
     * any unknown type also falls to it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_BASE_DATA:
                // Inflated with attachToRoot false because RecyclerView attaches the row view
                // itself.
                return new BaseDataHolder(inflater.inflate(R.layout.item_group_detail_base_data, parent, false));

            case TYPE_MEMBER:
                return new MemberHolder(inflater.inflate(R.layout.item_group_detail_member, parent, false));

            case TYPE_PLACARD:
                return new PlacardHolder(inflater.inflate(R.layout.item_group_detail_placard, parent, false));

            case TYPE_PARTY:
                return new PartyHolder(inflater.inflate(R.layout.item_group_detail_party, parent, false));

            case TYPE_RANKING_HEAD:
                return new RankingHeadHolder(inflater.inflate(R.layout.item_group_detail_ranking_head, parent, false));

            case TYPE_RANKING_ITEM:
            default:
                return new RankingItemHolder(inflater.inflate(R.layout.item_ranking, parent, false));
        }
    }

    /**
     * Derives the row kind from the position alone. For example, position 4 is the podium head,
     * and positions 5, 6 and later are all ranking items.
     */
    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return TYPE_BASE_DATA;

            case 1:
                return TYPE_MEMBER;

            case 2:
                return TYPE_PLACARD;

            case 3:
                return TYPE_PARTY;

            case 4:
                return TYPE_RANKING_HEAD;

            default:
                return TYPE_RANKING_ITEM;
        }
    }

    /**
     * Fills the holder for the row at this position from the adapter fields. The fixed rows depend
     * on getItemCount: position 1 exists only once groupMembers is set, and position 4 only once
     * rankingList is set, so those lists are non-null when their rows bind. Placard and party may
     * still be null; their rows handle that by hiding content.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Re-derives the kind from the position, so each cast below matches the holder that
        // onCreateViewHolder created for that kind.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case TYPE_BASE_DATA: {
                BaseDataHolder baseDataHolder = (BaseDataHolder) holder;
                baseDataHolder.tvGroupName.setText(groupInfo.getGroupName());
                baseDataHolder.tvGroupIntroduce.setText(groupInfo.getGroupIntroduce());
                // Distance and location are formatted into a single string resource.
                baseDataHolder.tvGroupLocation.setText(activity.getString(R.string.distance_with_address, groupInfo.getDistance(), groupInfo.getGroupLocation()));
                // Logo paths from the server are relative, so they are prefixed with the fixed
                // image host base before loading through the activity.
                String groupLogo = "http://www.sports-host.example/vrbicycle" + groupInfo.getGroupLogo();
                activity.loadImage(groupLogo, baseDataHolder.imgGroupLogo);
                break;
            }

            case TYPE_MEMBER: {
                MemberHolder memberHolder = (MemberHolder) holder;
                // The int member count and the unit string are concatenated before String.valueOf.
                // For example, 12 followed by the person unit string.
                memberHolder.tvMemberCount.setText(String.valueOf(groupInfo.getGroupMemberNum() + activity.getString(R.string.person)));

                // Falls through: hides every head slot from the member count up to the seventh
                switch (groupMembers.size()) {
                    // The jump lands on the member count. With 3 members it enters at case 3 and
                    // hides slots 4 to 7; with 0 it hides all seven; with 7 or more the default
                    // hides nothing.
                    case 0:
                        memberHolder.imgMemberHead1.setVisibility(View.INVISIBLE);

                    case 1:
                        memberHolder.imgMemberHead2.setVisibility(View.INVISIBLE);

                    case 2:
                        memberHolder.imgMemberHead3.setVisibility(View.INVISIBLE);

                    case 3:
                        memberHolder.imgMemberHead4.setVisibility(View.INVISIBLE);

                    case 4:
                        memberHolder.imgMemberHead5.setVisibility(View.INVISIBLE);

                    case 5:
                        memberHolder.imgMemberHead6.setVisibility(View.INVISIBLE);

                    case 6:
                        memberHolder.imgMemberHead7.setVisibility(View.INVISIBLE);

                        break;

                    default:
                        break;
                }

                // Falls through: fills the head slots from the last member down to the first
                switch (groupMembers.size() > 7 ? 7 : groupMembers.size()) {
                    // The size is capped at 7, so slot n always shows member index n - 1. For
                    // example, 3 members enter at case 3 and fill slots 3, 2 and 1 from get(2)
                    // down to get(0). Each slot is made visible again because a recycled holder
                    // may have had it hidden. There is no case 0, so an empty list loads no heads.
                    case 7:
                        memberHolder.imgMemberHead7.setVisibility(View.VISIBLE);
                        activity.loadImage("http://www.sports-host.example/vrbicycle" + groupMembers.get(6).getUserLogo(), memberHolder.imgMemberHead7);

                    case 6:
                        memberHolder.imgMemberHead6.setVisibility(View.VISIBLE);
                        activity.loadImage("http://www.sports-host.example/vrbicycle" + groupMembers.get(5).getUserLogo(), memberHolder.imgMemberHead6);

                    case 5:
                        memberHolder.imgMemberHead5.setVisibility(View.VISIBLE);
                        activity.loadImage("http://www.sports-host.example/vrbicycle" + groupMembers.get(4).getUserLogo(), memberHolder.imgMemberHead5);

                    case 4:
                        memberHolder.imgMemberHead4.setVisibility(View.VISIBLE);
                        activity.loadImage("http://www.sports-host.example/vrbicycle" + groupMembers.get(3).getUserLogo(), memberHolder.imgMemberHead4);

                    case 3:
                        memberHolder.imgMemberHead3.setVisibility(View.VISIBLE);
                        activity.loadImage("http://www.sports-host.example/vrbicycle" + groupMembers.get(2).getUserLogo(), memberHolder.imgMemberHead3);

                    case 2:
                        memberHolder.imgMemberHead2.setVisibility(View.VISIBLE);
                        activity.loadImage("http://www.sports-host.example/vrbicycle" + groupMembers.get(1).getUserLogo(), memberHolder.imgMemberHead2);

                    case 1:
                        memberHolder.imgMemberHead1.setVisibility(View.VISIBLE);
                        activity.loadImage("http://www.sports-host.example/vrbicycle" + groupMembers.get(0).getUserLogo(), memberHolder.imgMemberHead1);

                }

                break;
            }

            case TYPE_PLACARD: {
                PlacardHolder placardHolder = (PlacardHolder) holder;
                // A missing placard hides the text, so a recycled holder does not keep text from
                // an earlier bind.
                if (groupPlacard == null) {
                    placardHolder.tvPlacard.setVisibility(View.GONE);
                } else {
                    placardHolder.tvPlacard.setVisibility(View.VISIBLE);
                    placardHolder.tvPlacard.setText(groupPlacard.getPlacardContent());
                }
                break;
            }

            case TYPE_PARTY: {
                PartyHolder partyHolder = (PartyHolder) holder;
                // Without a party the whole party block is hidden; otherwise it is shown again, in
                // case a recycled holder had hidden it.
                if (groupParty == null) {
                    partyHolder.partyLayout.setVisibility(View.GONE);
                } else {
                    partyHolder.partyLayout.setVisibility(View.VISIBLE);

                    partyHolder.tvPartyName.setText(groupParty.getPartyName());
                    partyHolder.tvTime.setText(groupParty.getStartAndEndTime());
                    partyHolder.tvLocation.setText(groupParty.getPartyLocation());
                    // The joined count and unit are concatenated before String.valueOf, just like
                    // the member count.
                    partyHolder.tvPeopleNum.setText(String.valueOf(groupParty.getHasJoinNum() + activity.getString(R.string.person)));
                    activity.loadImage("http://www.sports-host.example/vrbicycle" + groupParty.getPartyLogo(), partyHolder.imgPartyLogo);

                    List<String> labelList = groupParty.getLabelList();
                    // Clears the label slots above the label count so a recycled holder keeps no
                    // old images: 0 labels clear all three slots, 1 clears slots 2 and 3, and 2
                    // clears only slot 3.
                    switch (labelList.size()) {
                        case 0:
                            partyHolder.imgPartyLabel1.setImageDrawable(null);
                        case 1:
                            partyHolder.imgPartyLabel2.setImageDrawable(null);
                        case 2:
                            partyHolder.imgPartyLabel3.setImageDrawable(null);
                            break;

                        default:
                            break;
                    }

                    switch (labelList.size()) {
                        // Falls through from the highest filled slot down. For example, with 2
                        // labels, slot 2 gets get(1) and slot 1 gets get(0). Each label name is
                        // turned into its drawable by setLabelImage.
                        case 3:
                            setLabelImage(labelList.get(2), partyHolder.imgPartyLabel3);
                        case 2:
                            setLabelImage(labelList.get(1), partyHolder.imgPartyLabel2);
                        case 1:
                            setLabelImage(labelList.get(0), partyHolder.imgPartyLabel1);
                            break;

                        default:
                            break;
                    }

                    // A finished party gets grey text, a grey outlined background and the ended
                    // text. Otherwise the party gets orange text, an orange outline and the
                    // in-progress text. The colours are ARGB ints with full alpha.
                    if (groupParty.hasFinish()) {
                        partyHolder.tvPartyState.setTextColor(0xff999999);
                        partyHolder.tvPartyState.setText(activity.getString(R.string.has_end));
                        partyHolder.tvPartyState.setBackgroundResource(R.drawable.shape_stroke_corners_gray);
                    } else {
                        partyHolder.tvPartyState.setTextColor(0xFFF39221);
                        partyHolder.tvPartyState.setBackgroundResource(R.drawable.shape_stroke_corners_orange);
                        partyHolder.tvPartyState.setText(activity.getString(R.string.under_way));
                    }

                }
                break;
            }

            case TYPE_RANKING_HEAD: {
                RankingHeadHolder headHolder = (RankingHeadHolder) holder;

                // Falls through: hides the podium places that have no ranking entry
                switch (rankingList.size() > 3 ? 3 : rankingList.size()) {
                    // Each podium place has its Group plus head, background, nickname, value and
                    // unit views, and all of them are set GONE together. For example, with 2
                    // entries the jump lands on case 2 and hides only place 3.
                    case 0:
                        headHolder.groupRanking1.setVisibility(View.GONE);
                        headHolder.imgHead1.setVisibility(View.GONE);
                        headHolder.imgBg1.setVisibility(View.GONE);
                        headHolder.tvNickname1.setVisibility(View.GONE);
                        headHolder.tvStep1.setVisibility(View.GONE);
                        headHolder.tvStepUnit1.setVisibility(View.GONE);

                    case 1:
                        headHolder.groupRanking2.setVisibility(View.GONE);
                        headHolder.imgHead2.setVisibility(View.GONE);
                        headHolder.imgBg2.setVisibility(View.GONE);
                        headHolder.tvNickname2.setVisibility(View.GONE);
                        headHolder.tvStep2.setVisibility(View.GONE);
                        headHolder.tvStepUnit2.setVisibility(View.GONE);

                    case 2:
                        headHolder.groupRanking3.setVisibility(View.GONE);
                        headHolder.imgHead3.setVisibility(View.GONE);
                        headHolder.imgBg3.setVisibility(View.GONE);
                        headHolder.tvNickname3.setVisibility(View.GONE);
                        headHolder.tvStep3.setVisibility(View.GONE);
                        headHolder.tvStepUnit3.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }

                // Fills the podium places from the capped count down, with place n showing
                // rankingList.get(n - 1). So 3 or more entries fill places 3, 2 and 1. An empty
                // list matches no case and fills nothing.
                switch (rankingList.size() > 3 ? 3 : rankingList.size()) {
                    case 3: {
                        RankingInfo rankingInfo = rankingList.get(2);
                        headHolder.groupRanking3.setVisibility(View.VISIBLE);
                        headHolder.tvNickname3.setText(rankingInfo.getUserNickName());
                        activity.loadImage("http://www.sports-host.example/vrbicycle" + rankingInfo.getUserLogo(), headHolder.imgHead3);
                        if (stepMode) {
                            // Step counts above 10000 are divided by 10000, shown with two
                            // decimals and the big unit. For example, 12345 becomes 1.23, with the
                            // decimal separator taken from the default locale. A count of exactly
                            // 10000 or less shows as the plain integer with the normal unit.
                            if (rankingInfo.getStepCount() > 10000) {
                                headHolder.tvStep3.setText(String.format(Locale.getDefault(), "%.2f", rankingInfo.getStepCount() / 10000f));
                                headHolder.tvStepUnit3.setText(activity.getString(R.string.step_unit_big));
                            } else {
                                headHolder.tvStep3.setText(String.valueOf(rankingInfo.getStepCount()));
                                headHolder.tvStepUnit3.setText(activity.getString(R.string.step_unit));
                            }
                        } else {
                            // Distance mode shows the total kilometres unchanged, with the km unit
                            // and no formatting of decimals.
                            headHolder.tvStep3.setText(String.valueOf(rankingInfo.getTotalKm()));
                            headHolder.tvStepUnit3.setText(activity.getString(R.string.km_en));
                        }

                    }

                    // Reached directly with exactly 2 entries, or by falling through from place 3.
                    // The value formatting matches place 3.
                    case 2: {
                        RankingInfo rankingInfo = rankingList.get(1);
                        headHolder.groupRanking2.setVisibility(View.VISIBLE);
                        headHolder.tvNickname2.setText(rankingInfo.getUserNickName());
                        activity.loadImage("http://www.sports-host.example/vrbicycle" + rankingInfo.getUserLogo(), headHolder.imgHead2);
                        if (stepMode) {
                            if (rankingInfo.getStepCount() > 10000) {
                                headHolder.tvStep2.setText(String.format(Locale.getDefault(), "%.2f", rankingInfo.getStepCount() / 10000f));
                                headHolder.tvStepUnit2.setText(activity.getString(R.string.step_unit_big));
                            } else {
                                headHolder.tvStep2.setText(String.valueOf(rankingInfo.getStepCount()));
                                headHolder.tvStepUnit2.setText(activity.getString(R.string.step_unit));
                            }
                        } else {
                            headHolder.tvStep2.setText(String.valueOf(rankingInfo.getTotalKm()));
                            headHolder.tvStepUnit2.setText(activity.getString(R.string.km_en));
                        }
                    }

                    // Reached for any non-empty list. Its break ends the fall-through chain.
                    case 1: {
                        RankingInfo rankingInfo = rankingList.get(0);
                        headHolder.groupRanking1.setVisibility(View.VISIBLE);
                        headHolder.tvNickname1.setText(rankingInfo.getUserNickName());
                        activity.loadImage("http://www.sports-host.example/vrbicycle" + rankingInfo.getUserLogo(), headHolder.imgHead1);
                        if (stepMode) {
                            if (rankingInfo.getStepCount() > 10000) {
                                headHolder.tvStep1.setText(String.format(Locale.getDefault(), "%.2f", rankingInfo.getStepCount() / 10000f));
                                headHolder.tvStepUnit1.setText(activity.getString(R.string.step_unit_big));
                            } else {
                                headHolder.tvStep1.setText(String.valueOf(rankingInfo.getStepCount()));
                                headHolder.tvStepUnit1.setText(activity.getString(R.string.step_unit));
                            }
                        } else {
                            headHolder.tvStep1.setText(String.valueOf(rankingInfo.getTotalKm()));
                            headHolder.tvStepUnit1.setText(activity.getString(R.string.km_en));
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }

            case TYPE_RANKING_ITEM: {
                RankingItemHolder itemHolder = (RankingItemHolder) holder;
                // Ranking items start at position 5 and hold the entries after the podium.
                // Position 5 shows rankingList.get(3) as rank 4 and position 6 shows get(4) as
                // rank 5, so the list index is position - 2 and the displayed rank is position -
                // 1.
                RankingInfo rankingInfo = rankingList.get(position - 2);
                itemHolder.tvRanking.setText(String.valueOf(position - 1));
                itemHolder.tvNickname.setText(rankingInfo.getUserNickName());
                activity.loadImage("http://www.sports-host.example/vrbicycle" + rankingInfo.getUserLogo(), itemHolder.imgHead);

                if (stepMode) {
                    // Uses the same step-count and kilometre formatting as the podium places.
                    if (rankingInfo.getStepCount() > 10000) {
                        itemHolder.tvStepCount.setText(String.format(Locale.getDefault(), "%.2f", rankingInfo.getStepCount() / 10000f));
                        itemHolder.tvStepUnit.setText(activity.getString(R.string.step_unit_big));
                    } else {
                        itemHolder.tvStepCount.setText(String.valueOf(rankingInfo.getStepCount()));
                        itemHolder.tvStepUnit.setText(activity.getString(R.string.step_unit));
                    }
                } else {
                    itemHolder.tvStepCount.setText(String.valueOf(rankingInfo.getTotalKm()));
                    itemHolder.tvStepUnit.setText(activity.getString(R.string.km_en));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Setting groupInfo enables the first row. None of the setters notify the RecyclerView, so the
     * caller must trigger a refresh after changing data.
     */
    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    /**
     * Null is accepted and makes the party row hide its content.
     */
    public void setGroupParty(GroupParty groupParty) {
        this.groupParty = groupParty;
    }

    /**
     * Null is accepted and makes the placard row hide its text.
     */
    public void setGroupPlacard(GroupPlacard groupPlacard) {
        this.groupPlacard = groupPlacard;
    }

    /**
     * Once groupInfo is also set, a non-null member list enables the member, placard and party
     * rows.
     */
    public void setGroupMembers(List<GroupMember> groupMembers) {
        this.groupMembers = groupMembers;
    }

    /**
     * Takes effect the next time the ranking rows are bound.
     */
    public void setStepMode(boolean stepMode) {
        this.stepMode = stepMode;
    }

    /**
     * A non-null list enables the podium row and, beyond three entries, one ranking item row per
     * extra entry.
     */
    public void setRankingList(List<RankingInfo> rankingList) {
        this.rankingList = rankingList;
    }

    /**
     * Counts rows in stages. No groupInfo gives 0 rows; no member list gives only the base row; no
     * ranking list gives the four fixed rows up to the party; a ranking list of 3 or fewer gives
     * 5. For example, 8 rankings give 8 - 3 + 5 = 10 rows, with positions 5 to 9 holding entries 4
     * to 8.
     */
    @Override
    public int getItemCount() {
        if (groupInfo == null) {
            return 0;
        } else if (groupMembers == null) {
            return 1;
        } else if (rankingList == null) {
            return 4;
        } else if (rankingList.size() > 3) {
            // The first three rankings are shown in the head item
            return rankingList.size() - 3 + 5;
        } else {
            return 5;
        }
    }

    /**
     * Holds the member count and seven head slots. Tapping the row opens the member list for the
     * group with isSetting and isGiveLeader both false.
     */
    private class MemberHolder extends RecyclerView.ViewHolder {

        private TextView tvMemberCount;
        private ImageView imgMemberHead1;
        private ImageView imgMemberHead2;
        private ImageView imgMemberHead3;
        private ImageView imgMemberHead4;
        private ImageView imgMemberHead5;
        private ImageView imgMemberHead6;
        private ImageView imgMemberHead7;

        private MemberHolder(View itemView) {
            super(itemView);
            tvMemberCount = itemView.findViewById(R.id.tv_member_count);
            imgMemberHead1 = itemView.findViewById(R.id.img_head_view1);
            imgMemberHead2 = itemView.findViewById(R.id.img_head_view2);
            imgMemberHead3 = itemView.findViewById(R.id.img_head_view3);
            imgMemberHead4 = itemView.findViewById(R.id.img_head_view4);
            imgMemberHead5 = itemView.findViewById(R.id.img_head_view5);
            imgMemberHead6 = itemView.findViewById(R.id.img_head_view6);
            imgMemberHead7 = itemView.findViewById(R.id.img_head_view7);

            // Every head slot gets the same end margin, a tenth of the screen width truncated to
            // an int. For example, a width of 1080 gives 108. The casts below require each head's
            // layout params to be ConstraintLayout params.
            int marginEnd = (int) (activity.getScreenWidth() * 0.1);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imgMemberHead1.getLayoutParams();
            layoutParams.setMarginEnd(marginEnd);
            imgMemberHead1.setLayoutParams(layoutParams);

            ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) imgMemberHead2.getLayoutParams();
            layoutParams2.setMarginEnd(marginEnd);
            imgMemberHead2.setLayoutParams(layoutParams2);

            ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) imgMemberHead3.getLayoutParams();
            layoutParams3.setMarginEnd(marginEnd);
            imgMemberHead3.setLayoutParams(layoutParams3);

            ConstraintLayout.LayoutParams layoutParams4 = (ConstraintLayout.LayoutParams) imgMemberHead4.getLayoutParams();
            layoutParams4.setMarginEnd(marginEnd);
            imgMemberHead4.setLayoutParams(layoutParams4);

            ConstraintLayout.LayoutParams layoutParams5 = (ConstraintLayout.LayoutParams) imgMemberHead5.getLayoutParams();
            layoutParams5.setMarginEnd(marginEnd);
            imgMemberHead5.setLayoutParams(layoutParams5);

            ConstraintLayout.LayoutParams layoutParams6 = (ConstraintLayout.LayoutParams) imgMemberHead6.getLayoutParams();
            layoutParams6.setMarginEnd(marginEnd);
            imgMemberHead6.setLayoutParams(layoutParams6);

            ConstraintLayout.LayoutParams layoutParams7 = (ConstraintLayout.LayoutParams) imgMemberHead7.getLayoutParams();
            layoutParams7.setMarginEnd(marginEnd);
            imgMemberHead7.setLayoutParams(layoutParams7);

            // The listener reads the adapter's groupInfo field when tapped, not when bound, so it
            // passes the group that is set at tap time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle arg = new Bundle();
                    arg.putParcelable("groupInfo", groupInfo);
                    arg.putBoolean("isSetting", false);
                    arg.putBoolean("isGiveLeader", false);
                    activity.startFragmentWithArgs(GroupMemberFragment.class, arg);
                }
            });
        }
    }

    /**
     * Tapping the whole row opens the placard screen, tagged as coming from the group detail
     * screen and carrying the current group.
     */
    private class PlacardHolder extends RecyclerView.ViewHolder {

        private TextView tvPlacard;

        private PlacardHolder(View itemView) {
            super(itemView);
            tvPlacard = itemView.findViewById(R.id.tv_group_placard);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle arg = new Bundle();
                    arg.putString("from", "groupDetail");
                    arg.putParcelable("groupInfo", groupInfo);
                    activity.startFragmentWithArgs(GroupPlacardFragment.class, arg);
                }
            });
        }
    }

    /**
     * Tapping the row opens the party screen with the same from tag and the current group.
     */
    private class PartyHolder extends RecyclerView.ViewHolder {

        private View partyLayout;
        private ImageView imgPartyLogo;
        private ImageView imgPartyLabel1;
        private ImageView imgPartyLabel2;
        private ImageView imgPartyLabel3;
        private TextView tvPartyName;
        private TextView tvPartyState;
        private TextView tvTime;
        private TextView tvLocation;
        private TextView tvPeopleNum;

        private PartyHolder(View itemView) {
            super(itemView);
            partyLayout = itemView.findViewById(R.id.ly_party);
            imgPartyLogo = itemView.findViewById(R.id.img_party_logo);
            imgPartyLabel1 = itemView.findViewById(R.id.img_party_label1);
            imgPartyLabel2 = itemView.findViewById(R.id.img_party_label2);
            imgPartyLabel3 = itemView.findViewById(R.id.img_party_label3);

            tvPartyName = itemView.findViewById(R.id.tv_party_name);
            tvPartyState = itemView.findViewById(R.id.tv_party_state);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvLocation = itemView.findViewById(R.id.tv_location);
            tvPeopleNum = itemView.findViewById(R.id.tv_people_num);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle arg = new Bundle();
                    arg.putString("from", "groupDetail");
                    arg.putParcelable("groupInfo", groupInfo);
                    activity.startFragmentWithArgs(GroupPartyFragment.class, arg);
                }
            });

        }
    }

    /**
     * The QR code image and the rest of the row open different screens: the QR code fragment and
     * the introduction fragment. The QR image has its own click listener, so a tap on it is
     * handled there rather than by the row.
     */
    private class BaseDataHolder extends RecyclerView.ViewHolder {

        private ImageView imgGroupLogo;
        private TextView tvGroupName;
        private TextView tvGroupIntroduce;
        private TextView tvGroupLocation;

        private BaseDataHolder(View itemView) {
            super(itemView);
            imgGroupLogo = itemView.findViewById(R.id.img_group_logo);
            tvGroupName = itemView.findViewById(R.id.tv_group_name);
            tvGroupIntroduce = itemView.findViewById(R.id.tv_group_introduce);
            tvGroupLocation = itemView.findViewById(R.id.tv_group_location);

            // Kept as a local because only its listener needs it; no later bind touches this view.
            ImageView imgQRCode = itemView.findViewById(R.id.img_qr_code);
            imgQRCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("groupInfo", groupInfo);
                    activity.startFragmentWithArgs(GroupQRCodeFragment.class, bundle);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("groupInfo", groupInfo);
                    activity.startFragmentWithArgs(GroupIntroduceFragment.class, bundle);
                }
            });
        }
    }

    /**
     * Holds three podium places, each a ConstraintLayout Group with head, background, nickname,
     * value and unit views. The holder itself handles taps on the dynamic area and the ranking
     * area.
     */
    private class RankingHeadHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Group groupRanking1;
        private Group groupRanking2;
        private Group groupRanking3;
        private ImageView imgHead1;
        private ImageView imgHead2;
        private ImageView imgHead3;
        private ImageView imgBg1;
        private ImageView imgBg2;
        private ImageView imgBg3;
        private TextView tvNickname1;
        private TextView tvNickname2;
        private TextView tvNickname3;
        private TextView tvStep1;
        private TextView tvStep2;
        private TextView tvStep3;
        private TextView tvStepUnit1;
        private TextView tvStepUnit2;
        private TextView tvStepUnit3;

        private RankingHeadHolder(View itemView) {
            super(itemView);
            groupRanking1 = itemView.findViewById(R.id.group_ranking1);
            groupRanking2 = itemView.findViewById(R.id.group_ranking2);
            groupRanking3 = itemView.findViewById(R.id.group_ranking3);

            imgHead1 = itemView.findViewById(R.id.img_head_view1);
            imgHead2 = itemView.findViewById(R.id.img_head_view2);
            imgHead3 = itemView.findViewById(R.id.img_head_view3);

            imgBg1 = itemView.findViewById(R.id.img_bg_ranking1);
            imgBg2 = itemView.findViewById(R.id.img_bg_ranking2);
            imgBg3 = itemView.findViewById(R.id.img_bg_ranking3);

            tvNickname1 = itemView.findViewById(R.id.tv_nickname1);
            tvNickname2 = itemView.findViewById(R.id.tv_nickname2);
            tvNickname3 = itemView.findViewById(R.id.tv_nickname3);

            tvStep1 = itemView.findViewById(R.id.tv_ranking_step1);
            tvStep2 = itemView.findViewById(R.id.tv_ranking_step2);
            tvStep3 = itemView.findViewById(R.id.tv_ranking_step3);

            tvStepUnit1 = itemView.findViewById(R.id.tv_ranking_step_unit1);
            tvStepUnit2 = itemView.findViewById(R.id.tv_ranking_step_unit2);
            tvStepUnit3 = itemView.findViewById(R.id.tv_ranking_step_unit3);

            // Only these two views get this holder as their listener, so onClick sees just their
            // ids.
            RelativeLayout layoutDynamic = itemView.findViewById(R.id.ly_group_dynamic);
            ConstraintLayout clRanking = itemView.findViewById(R.id.cl_ranking);

            layoutDynamic.setOnClickListener(this);
            clRanking.setOnClickListener(this);
        }

        /**
         * Builds one bundle with the current group and picks the target screen from the tapped
         * view's id; any other id does nothing.
         */
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("groupInfo", groupInfo);

            switch (v.getId()) {
                case R.id.cl_ranking:
                    activity.startFragmentWithArgs(GroupRankingFragment.class, bundle);
                    break;
                case R.id.ly_group_dynamic:
                    activity.startFragmentWithArgs(GroupDynamicFragment.class, bundle);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Displays one ranking entry past the podium in the shared ranking item layout.
     */
    private class RankingItemHolder extends RecyclerView.ViewHolder {

        private ImageView imgHead;
        private TextView tvRanking;
        private TextView tvNickname;
        private TextView tvStepCount;
        private TextView tvStepUnit;

        private RankingItemHolder(View itemView) {
            super(itemView);
            // Set once in the constructor, so every reuse of this holder keeps the white
            // background and the hidden divider line.
            itemView.setBackgroundColor(Color.WHITE);
            itemView.findViewById(R.id.view_line).setVisibility(View.INVISIBLE);
            imgHead = itemView.findViewById(R.id.img_head);
            tvRanking = itemView.findViewById(R.id.tv_ranking);
            tvNickname = itemView.findViewById(R.id.tv_nickname);
            tvStepCount = itemView.findViewById(R.id.tv_step_count);
            tvStepUnit = itemView.findViewById(R.id.tv_step_unit);
        }
    }

    /**
     * Maps each of six known label names to its drawable. An unrecognised name returns early and
     * leaves the image view unchanged.
     */
    private void setLabelImage(String labelName, ImageView imageView) {
        int image;
        switch (labelName) {
            case "其他活动":
                image = R.drawable.group_party_label_other;
                break;

            case "学习提升":
                image = R.drawable.group_party_label_study;
                break;

            case "休闲娱乐":
                image = R.drawable.group_party_label_entertain;
                break;

            case "体育运动":
                image = R.drawable.group_party_label_sport;
                break;

            case "户外活动":
                image = R.drawable.group_party_label_outdoor;
                break;

            case "爱心公益":
                image = R.drawable.group_party_label_commonweal;
                break;

            default:
                return;
        }

        imageView.setImageResource(image);
    }
}
