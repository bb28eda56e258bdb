/*
 * Shows a header row of the user's own clubs followed by one row per club from a second list.
 * Position 0 is type 0 and built as a ClubHeadHolder; every other position is type 1, a ClubHolder
 * bound from clubs at position minus one. The header fills up to four slots from myClubs. Its tap
 * handlers open the more-clubs screen, the user's club list or a club's detail screen, reading
 * myClubs at tap time. Plain club rows send taps to the listener set through setItemClickListener,
 * which is also read at tap time.
 */
package com.quasanor.VRSport.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.club.CommunityClubDetialFragment1;
import com.quasanor.VRSport.fragment.club.MineClubFragment;
import com.quasanor.VRSport.fragment.club.MoreClubFragment;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class CommunityClubAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ClubInfo> clubs;

    private OnItemClickListener clickListener;
    private BaseActivity activity;
    /**
     * These are the clubs the user belongs to. They fill the header slots and are read again by
     * the header tap handlers, so the list must stay in step with what was last bound.
     */
    private List<ClubInfo> myClubs;

    private int screenWidth;

    public CommunityClubAdapter(BaseActivity activity, List<ClubInfo> clubs, List<ClubInfo> myClubs) {
        this.activity = activity;
        this.myClubs = myClubs;
        this.clubs = clubs;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so 4 clubs give 5 rows. A null clubs list gives no rows at
        // all, header included.
        return clubs != null ? clubs.size()+1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position != 0) {
            ClubHolder clubHolder = (ClubHolder)holder;
            // Row 1 shows clubs.get(0) and row 4 shows clubs.get(3).
            ClubInfo clubInfo = clubs.get(position - 1);

            if (clubInfo != null) {
                clubHolder.nameText.setText(clubInfo.getClubName());
                clubHolder.distanceText.setText(clubInfo.getDistance()+"km");
                clubHolder.introText.setText(clubInfo.getClubSummary());
                // The member count is joined directly with a string resource, and the distance
                // with a fixed unit suffix.
                clubHolder.numberText.setText(clubInfo.getClubNum()+activity.getString(R.string.person));
                clubHolder.locationText.setText(clubInfo.getClubLocation());
                // The logo address is the fixed file-server prefix plus the club's logo path.
                activity.loadImage("http://www.media-host.example/files" + clubInfo.getClubLogo(), clubHolder.logoImage);
            }
        } else {
            // header row shows up to four of the user's own clubs
            ClubHeadHolder clubHeadHolder = (ClubHeadHolder)holder;
            // myClubs must be non-null here, since its size picks the case.
            switch (myClubs.size()) {
                // With no clubs, both header sections are removed and the method returns before
                // touching any slot.
                case 0:
                    clubHeadHolder.mineLayout.setVisibility(View.GONE);
                    clubHeadHolder.albumLayout.setVisibility(View.GONE);
                    return;
                // One club fills slot 1 and hides slots 2 and 3. The break then leads to hiding
                // slot 4 after the switch.
                case 1:
                    clubHeadHolder.mineLayout.setVisibility(View.VISIBLE);
                    clubHeadHolder.albumLayout.setVisibility(View.VISIBLE);
                    clubHeadHolder.name1Text.setText(myClubs.get(0).getClubName());
                    activity.loadImage("http://www.media-host.example/files" + myClubs.get(0).getClubLogo(), clubHeadHolder.logo1Image);
                    clubHeadHolder.mine2Layout.setVisibility(View.INVISIBLE);
                    clubHeadHolder.mine3Layout.setVisibility(View.INVISIBLE);
                    break;
                // Two clubs fill slots 1 and 2 and hide slot 3, and slot 4 is hidden after the
                // switch.
                case 2:
                    clubHeadHolder.mineLayout.setVisibility(View.VISIBLE);
                    clubHeadHolder.albumLayout.setVisibility(View.VISIBLE);
                    clubHeadHolder.name1Text.setText(myClubs.get(0).getClubName());
                    activity.loadImage("http://www.media-host.example/files" + myClubs.get(0).getClubLogo(), clubHeadHolder.logo1Image);
                    clubHeadHolder.name2Text.setText(myClubs.get(1).getClubName());
                    activity.loadImage("http://www.media-host.example/files" + myClubs.get(1).getClubLogo(), clubHeadHolder.logo2Image);
                    clubHeadHolder.mine2Layout.setVisibility(View.VISIBLE);
                    clubHeadHolder.mine3Layout.setVisibility(View.INVISIBLE);
                    break;
                // Three clubs fill slots 1 to 3, and slot 4 is hidden after the switch.
                case 3:
                    clubHeadHolder.mineLayout.setVisibility(View.VISIBLE);
                    clubHeadHolder.albumLayout.setVisibility(View.VISIBLE);
                    clubHeadHolder.name1Text.setText(myClubs.get(0).getClubName());
                    activity.loadImage("http://www.media-host.example/files" + myClubs.get(0).getClubLogo(), clubHeadHolder.logo1Image);
                    clubHeadHolder.name2Text.setText(myClubs.get(1).getClubName());
                    activity.loadImage("http://www.media-host.example/files" + myClubs.get(1).getClubLogo(), clubHeadHolder.logo2Image);
                    clubHeadHolder.name3Text.setText(myClubs.get(2).getClubName());
                    activity.loadImage("http://www.media-host.example/files" + myClubs.get(2).getClubLogo(), clubHeadHolder.logo3Image);
                    clubHeadHolder.mine2Layout.setVisibility(View.VISIBLE);
                    clubHeadHolder.mine3Layout.setVisibility(View.VISIBLE);
                    break;
                // Four or more clubs show only the first four, so with six clubs, indexes 4 and 5
                // never appear. The return skips the line after the switch, so slot 4 stays
                // visible.
                default:
                    clubHeadHolder.mineLayout.setVisibility(View.VISIBLE);
                    clubHeadHolder.albumLayout.setVisibility(View.VISIBLE);
                    clubHeadHolder.name1Text.setText(myClubs.get(0).getClubName());
                    activity.loadImage("http://www.media-host.example/files" + myClubs.get(0).getClubLogo(), clubHeadHolder.logo1Image);
                    clubHeadHolder.name2Text.setText(myClubs.get(1).getClubName());
                    activity.loadImage("http://www.media-host.example/files" + myClubs.get(1).getClubLogo(), clubHeadHolder.logo2Image);
                    clubHeadHolder.name3Text.setText(myClubs.get(2).getClubName());
                    activity.loadImage("http://www.media-host.example/files" + myClubs.get(2).getClubLogo(), clubHeadHolder.logo3Image);
                    clubHeadHolder.name4Text.setText(myClubs.get(3).getClubName());
                    activity.loadImage("http://www.media-host.example/files" + myClubs.get(3).getClubLogo(), clubHeadHolder.logo4Image);
                    clubHeadHolder.mine2Layout.setVisibility(View.VISIBLE);
                    clubHeadHolder.mine3Layout.setVisibility(View.VISIBLE);
                    clubHeadHolder.mine4Layout.setVisibility(View.VISIBLE);
                    return;

            }
            // This line is reached only from cases 1 to 3. INVISIBLE keeps the slot's space in the
            // row, and an invisible view receives no taps, so its handler cannot ask for a club
            // that is not there.
            clubHeadHolder.mine4Layout.setVisibility(View.INVISIBLE);
        }

    }

    public void setItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header.
        return position != 0 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Any type other than 0 gets a club row.
        if (viewType == 0) {
            View view = layoutInflater.inflate(R.layout.item_club_head, parent, false);
            return new ClubHeadHolder(view);
        } else {
            View view = layoutInflater.inflate(R.layout.item_community_club, parent, false);
            return new ClubHolder(view);
        }
    }

    private class ClubHeadHolder extends RecyclerView.ViewHolder {
        private LinearLayout filterLayout;
        private LinearLayout mineLayout;
        private LinearLayout albumLayout;
        private LinearLayout mine1Layout;
        private LinearLayout mine2Layout;
        private LinearLayout mine3Layout;
        private LinearLayout mine4Layout;
        private TextView name1Text;
        private TextView name2Text;
        private TextView name3Text;
        private TextView name4Text;
        private ImageView logo1Image;
        private ImageView logo2Image;
        private ImageView logo3Image;
        private ImageView logo4Image;

        private ClubHeadHolder(View v) {
            super(v);
            mineLayout = (LinearLayout) v.findViewById(R.id.ll_club_mine);
            albumLayout = (LinearLayout) v.findViewById(R.id.ll_album);
            mine1Layout = (LinearLayout) v.findViewById(R.id.ll_club_mine1);
            mine2Layout = (LinearLayout) v.findViewById(R.id.ll_club_mine2);
            mine3Layout = (LinearLayout) v.findViewById(R.id.ll_club_mine3);
            mine4Layout = (LinearLayout) v.findViewById(R.id.ll_club_mine4);
            name1Text = (TextView) v.findViewById(R.id.tv_club_name1);
            name2Text = (TextView) v.findViewById(R.id.tv_club_name2);
            name3Text = (TextView) v.findViewById(R.id.tv_club_name3);
            name4Text = (TextView) v.findViewById(R.id.tv_club_name4);
            logo1Image = (ImageView) v.findViewById(R.id.iv_club_logo1);
            logo2Image = (ImageView) v.findViewById(R.id.iv_club_logo2);
            logo3Image = (ImageView) v.findViewById(R.id.iv_club_logo3);
            logo4Image = (ImageView) v.findViewById(R.id.iv_club_logo4);
            mineLayout = (LinearLayout) v.findViewById(R.id.ll_club_mine);
            filterLayout = (LinearLayout) v.findViewById(R.id.ll_club_filter);
            // Tapping the filter area opens the more-clubs screen with no arguments.
            filterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startFragment(MoreClubFragment.class);
                }
            });
            mineLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user's club list gets a label string under userName and the current
                    // user's id from the application under userId.
                    Bundle mineClub = new Bundle();
                    mineClub.putString("userName",activity.getString(R.string.me));
                    BaseApplication application = (BaseApplication) activity.getApplication();
                    mineClub.putString("userId",application.getCurrentUserId());
                    activity.startFragmentWithArgs(MineClubFragment.class, mineClub);
                }
            });
            mine1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each slot passes its own club under the key clubinfo, looked up in myClubs
                    // at tap time; slot 1 uses index 0, slot 2 index 1, and so on.
                    Bundle args = new Bundle();
                    args.putParcelable("clubinfo", myClubs.get(0));
                    activity.startFragmentWithArgs(CommunityClubDetialFragment1.class, args);
                }
            });
            mine2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putParcelable("clubinfo", myClubs.get(1));
                    activity.startFragmentWithArgs(CommunityClubDetialFragment1.class, args);
                }
            });
            mine3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putParcelable("clubinfo", myClubs.get(2));
                    activity.startFragmentWithArgs(CommunityClubDetialFragment1.class, args);
                }
            });
            mine4Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putParcelable("clubinfo", myClubs.get(3));
                    activity.startFragmentWithArgs(CommunityClubDetialFragment1.class, args);
                }
            });
        }
    }

    private class ClubHolder extends RecyclerView.ViewHolder {
        private ImageView logoImage;
        private TextView nameText;
        private TextView distanceText;
        private TextView introText;
        private TextView numberText;
        private TextView locationText;

        public ClubHolder(View v) {
            super(v);
            logoImage = (ImageView)v.findViewById(R.id.iv_club_item);
            nameText = (TextView)v.findViewById(R.id.tv_club_name);
            distanceText = (TextView)v.findViewById(R.id.tv_club_distance);
            introText = (TextView)v.findViewById(R.id.tv_club_introduction);
            numberText = (TextView)v.findViewById(R.id.tv_club_person_number);
            locationText = (TextView)v.findViewById(R.id.tv_club_location);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This reports the row's adapter position, which counts the header, so the
                    // first club reports 1.
                    clickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
