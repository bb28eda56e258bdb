/*
 * Shows the group certification notice screen, with a fixed Chinese title, a fixed layout and a
 * light grey background; title refreshes and incoming messages do nothing here.
 */
package com.quasanor.VRSport.fragment.group;

import android.os.Message;
import android.view.View;

import com.quasanor.VRSport.R;
import com.solrolin.framework.BaseFragment;

public class CertificationFragment extends BaseFragment {
    @Override
    public String getTitle() {
        return "团认证须知";
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_certification;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfff7f7f7;
    }

    @Override
    public void refreshTitle() {

    }

    @Override
    public void onMessageReceived(Message msg) {

    }

}
