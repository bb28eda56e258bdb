/*
 * Shows one activity's summary text and up to three images from the ClubPartyInfo passed as an
 * argument. All the work happens in refreshTitle; the message and click handlers do nothing.
 */
package com.quasanor.VRSport.fragment.club;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.club.ClubPartyInfo;
import com.solrolin.framework.BaseFragment;

public class ClubActivityItroduceFragment extends BaseFragment implements View.OnClickListener {


    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private TextView introduceText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_club_introduce;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfffafafa;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        // refreshTitle writes to these views, so it depends on them being found here first.
        introduceText = (TextView) findView(R.id.tv_club_introduce);
        image1 = (ImageView) findView(R.id.imageView1);
        image2 = (ImageView) findView(R.id.imageView2);
        image3 = (ImageView) findView(R.id.imageView3);
    }

    @Override
    public String getTitle() {
        return getString(R.string.party_brief_introduce);
    }

    @Override
    public void onErrorMessage(Message msg) {
        switch (msg.what){

        }
    }

    @Override
    public void onMessageReceived(Message msg) {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void refreshTitle() {
        // With no argument the views stay as laid out; an empty summary leaves the text unchanged.
        ClubPartyInfo partyInfo = getArgs().getParcelable("clubPartyInfo");
        if(partyInfo != null){
            if(!TextUtils.isEmpty(partyInfo.getActivitySummary())){
                introduceText.setText(partyInfo.getActivitySummary());
            }
            // The image field is a comma-separated list of paths, each appended to a fixed server
            // prefix. All three views are made visible once any image text exists, so "a,b" shows
            // three views but loads only two.
            if(!TextUtils.isEmpty(partyInfo.getActivityImage())){
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.VISIBLE);
                String[] images = partyInfo.getActivityImage().split(",");
                // The cases fall through on purpose. Three entries load images 3, 2 and 1; two
                // entries load 2 and 1. With more than three entries the first three are loaded.
                switch (Math.min(images.length, 3)){
                    case 3:
                        activity.loadImage("http://www.sportserver.example/vrbicycle"+images[2], image3);
                    case 2:
                        activity.loadImage("http://www.sportserver.example/vrbicycle"+images[1], image2);
                    case 1:
                        activity.loadImage("http://www.sportserver.example/vrbicycle"+images[0], image1);
                        break;
                }
            }else{
                // With no image text all three views are hidden.
                image1.setVisibility(View.GONE);
                image2.setVisibility(View.GONE);
                image3.setVisibility(View.GONE);
            }

        }
    }
}
