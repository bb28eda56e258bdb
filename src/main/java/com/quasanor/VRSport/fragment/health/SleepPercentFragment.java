/*
 * Shows three sleep percentage texts taken from the fragment arguments resultPercent, lightPercent
 * and soberPercent. Each falls back to "0%" when its key is missing.
 */
package com.quasanor.VRSport.fragment.health;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.solrolin.framework.BaseFragment;

public class SleepPercentFragment extends BaseFragment {

    private TextView resultPercentText;
    private TextView lightPercentText;
    private TextView soberPercentText;

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);

        resultPercentText = (TextView) findView(R.id.tv_result_percent);
        lightPercentText = (TextView) findView(R.id.tv_light_percent);
        soberPercentText = (TextView) findView(R.id.tv_sober_percent);
    }

    @Override
    public String getTitle() {
        return getString(R.string.sleep_instructions);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_health_sleep_percent;
    }

    @Override
    public void refreshTitle() {
        // The text views must already be bound by initViews before this fills them from the
        // arguments.
        Bundle bundle = getArgs();
        resultPercentText.setText(bundle.getString("resultPercent", "0%"));
        lightPercentText.setText(bundle.getString("lightPercent", "0%"));
        soberPercentText.setText(bundle.getString("soberPercent", "0%"));
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfff5f5f5;
    }
}
