/*
 * Shows a read-only party introduction taken from the GroupParty parcelable in the fragment
 * arguments. refreshTitle sets the text, then shows and loads up to three images in order and
 * hides the slots beyond the image count.
 */
package com.quasanor.VRSport.fragment.group;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.group.GroupParty;
import com.solrolin.framework.BaseFragment;

import java.util.List;

public class GroupPartyIntroduceFragment extends BaseFragment {

    private TextView introduceText;
    private ImageView firstImage, secondImage, thirdImage;

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);
        introduceText = findView(R.id.tv_introduce);
        firstImage = findView(R.id.image_view1);
        secondImage = findView(R.id.image_view2);
        thirdImage = findView(R.id.image_view3);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.party_introduce);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_party_introduce;
    }

    @Override
    public void refreshTitle() {
        Bundle bundle = getArgs();
        GroupParty groupParty = bundle.getParcelable("groupParty");
        // Without the groupParty argument no view is changed.
        if (groupParty != null) {
            introduceText.setText(groupParty.getPartyIntroduce());
            List<String> list = groupParty.getImgList();
            // Hide the image views beyond the image count
            switch (list.size()) {
                // The cases fall through, so a list of one image hides slots 2 and 3, and an empty
                // list hides all three.
                case 0:
                    firstImage.setVisibility(View.GONE);
                case 1:
                    secondImage.setVisibility(View.GONE);
                case 2:
                    thirdImage.setVisibility(View.GONE);
            }
            // This switch also falls through, from the highest index down, showing and loading
            // each image up to the count, each URL built by prefixing the server base; a list of
            // more than three images matches no case in either switch.
            switch (list.size()) {
                case 3:
                    thirdImage.setVisibility(View.VISIBLE);
                    activity.loadImage("http://www.server.example/vrbicycle" + list.get(2), thirdImage);
                case 2:
                    secondImage.setVisibility(View.VISIBLE);
                    activity.loadImage("http://www.server.example/vrbicycle" + list.get(1), secondImage);
                case 1:
                    firstImage.setVisibility(View.VISIBLE);
                    activity.loadImage("http://www.server.example/vrbicycle" + list.get(0), firstImage);
            }
        }
    }
}
