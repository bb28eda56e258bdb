package com.quasanor.VRSport.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.solrolin.framework.BaseFragment;

/**
 * Shows the user's level badge and growth progress toward the next level.
 */
public class HonorLevelFragment extends BaseFragment {

    private ImageView crownImage, levelImage;
    private TextView growthText;
    private ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_honor_level;
    }

    @Override
    public String getTitle() {
        return getString(R.string.honor_level);
    }

    @Override
    protected int getBackgroundColor() {
        return 0xFFF5F5F5;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);

        ImageView headImage = (ImageView) findView(R.id.img_head);
        TextView nameText = (TextView) findView(R.id.tv_nickname);

        SharedPreferences preferences = getDefaultPrefs();
        String headUrl = preferences.getString("headUrl", "");
        String nickname = preferences.getString("nickname", "");
        // The header is filled only when both head URL and nickname are stored. Otherwise the
        // layout defaults remain.
        if (!headUrl.equals("") && !nickname.equals("")) {
            activity.loadImage("http://www.sportapp.example/vrbicycle" + headUrl, headImage);
            nameText.setText(nickname);
        }

        crownImage = (ImageView) findView(R.id.img_crown);
        levelImage = (ImageView) findView(R.id.img_level);
        growthText = (TextView) findView(R.id.tv_growth);
        progressBar = (ProgressBar) findView(R.id.progress_bar_level);
    }

    @Override
    public void refreshTitle() {
        Bundle arguments = getArgs();

        // Defaults: level 1, growth 1, target 10. That gives "(1/10)" and a bar 10% full.
        int level = arguments.getInt("levelId", 1);
        int growth = arguments.getInt("currentGrowth", 1);
        int nextId = arguments.getInt("growthCount", 10);

        String textStr = "(" + growth
                + "/" + nextId + ")";
        growthText.setText(textStr);

        // Max is set before progress because a progress value above the current max would be
        // clamped.
        progressBar.setMax(nextId);
        progressBar.setProgress(growth);

        // Tiers: 1–5 bronze, 6–10 silver, 11–15 gold, 16–20 diamonds, above 20 master. Zero or
        // negative levels also show bronze.
        if (level > 20) {
            crownImage.setImageResource(R.drawable.personal_crown_master);
            levelImage.setImageResource(R.drawable.personal_btn_master);
        } else if (level > 15) {
            crownImage.setImageResource(R.drawable.personal_crown_diamonds);
            levelImage.setImageResource(R.drawable.personal_btn_diamonds);
        } else if (level > 10) {
            crownImage.setImageResource(R.drawable.personal_crown_gold);
            levelImage.setImageResource(R.drawable.personal_btn_gold);
        } else if (level > 5) {
            crownImage.setImageResource(R.drawable.personal_crown_silver);
            levelImage.setImageResource(R.drawable.personal_btn_silver);
        } else {
            crownImage.setImageResource(R.drawable.personal_crown_bronze);
            levelImage.setImageResource(R.drawable.personal_btn_bronze);
        }
    }
}
