/*
 * Shows a sleep duration passed in as the sleepMinute argument, split into hours and minutes.
 */
package com.quasanor.VRSport.fragment.health;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.solrolin.framework.BaseFragment;

public class SleepTimeFragment extends BaseFragment {

    private TextView hourText;
    private TextView minuteText;

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);

        hourText = (TextView) findView(R.id.tv_hour);
        minuteText = (TextView) findView(R.id.tv_minute);
    }

    @Override
    public String getTitle() {
        return getString(R.string.sleep_instructions);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_health_sleep_time;
    }

    @Override
    public void refreshTitle() {
        Bundle bundle = getArgs();
        // A missing argument shows 0 and 0; 135 minutes shows hours "2" and minutes "15".
        int sleepMinute = bundle.getInt("sleepMinute", 0);
        hourText.setText(String.valueOf(sleepMinute / 60));
        minuteText.setText(String.valueOf(sleepMinute % 60));
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfff5f5f5;
    }
}
