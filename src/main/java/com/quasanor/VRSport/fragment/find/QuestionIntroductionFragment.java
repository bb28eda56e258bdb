/*
 * Static health Q&A introduction page that supplies only its layout, title and background colour,
 * plus a back icon.
 */
package com.quasanor.VRSport.fragment.find;

import android.view.View;

import com.quasanor.VRSport.R;
import com.solrolin.framework.BaseFragment;

/**
 * 健康问答说明
 *
 */
public class QuestionIntroductionFragment extends BaseFragment {

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);
    }

    @Override
    public String getTitle() {
        return getString(R.string.health_qa_introduce);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_question_instruction;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfff7f7f7;
    }

    @Override
    public void refreshTitle() {
        // Sends no request; only the base refresh runs.
        super.refreshTitle();
    }
}
