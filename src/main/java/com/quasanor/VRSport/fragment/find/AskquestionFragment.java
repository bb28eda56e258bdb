/*
 * Runs a ten-question multiple-choice quiz and submits the result. refreshTitle resets all state
 * and requests the questions (code 124), and the first question is shown only if exactly ten
 * arrive. Each tap on an option row checks the answer, records the question id in rightIds or
 * wrongIds and colours the rows; 1.5 s later currentIndex advances and the next question appears.
 * After the tenth question the right and wrong id lists are sent as comma-joined strings (code
 * 125), and the reply opens QuestionResultFragment with the score and the question list. The
 * answering flag blocks taps during the pause, and onDestroyView drops any pending step.
 */
package com.quasanor.VRSport.fragment.find;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.find.AskInfo;
import com.quasanor.VRSport.util.DateUtil2;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题
 */
public class AskquestionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 10道题目
     */
    private List<AskInfo> questions = new ArrayList<>();
    private TextView questionText;
    private TextView optionAText;
    private TextView optionBText;
    private TextView optionCText;
    private TextView optionDText;
    private ImageView iconA;
    private ImageView iconB;
    private ImageView iconC;
    private ImageView iconD;
    private RelativeLayout optionARow;
    private RelativeLayout optionBRow;
    private RelativeLayout optionCRow;
    private RelativeLayout optionDRow;
    /**
     * 1-based position of the question on screen; the list index is currentIndex - 1, and 11 means
     * all ten have been answered.
     */
    private int currentIndex;

    private BaseApplication application;
    /**
     * Ids of correctly answered questions in answer order; their count becomes the score passed to
     * the result screen.
     */
    private List<String> rightIds = new ArrayList<>(10);
    /**
     * Ids of wrongly answered questions, sent together with rightIds when the quiz ends.
     */
    private List<String> wrongIds = new ArrayList<>(10);
    /**
     * 是否正在切换下一道题目
     */
    private boolean answering = false;
    /**
     * Bound to the looper of the thread that constructs the fragment and used only for the delayed
     * next-question step.
     */
    private Handler handler = new Handler();


    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 124: {
                BaseResponse response = (BaseResponse) msg.obj;
                // The list is replaced by the response payload, so questions is a new object from
                // here on; a null payload becomes an empty list.
                questions = (List<AskInfo>) response.getMsg();
                if (questions == null) questions = new ArrayList<>();
                if (questions != null) {
                    // currentIndex is 1 here after refreshTitle, so this shows questions.get(0);
                    // any count other than ten shows nothing.
                    if (questions.size() == 10) {
                        showQuestion(questions.get(currentIndex - 1));
                    }
                }
                break;
            }
            case 125: {
                BaseResponse response = (BaseResponse) msg.obj;
                // Any non-null reply opens the result screen, and its content is not read.
                if (response != null) {
                    Bundle be = new Bundle();
                    // The questions passed on carry the isright flag that checkAnswer set on each
                    // answered item.
                    be.putInt("rightsize", rightIds.size());
                    // putParcelableArrayList needs an ArrayList, so the list taken from the 124
                    // response is cast to one.
                    be.putParcelableArrayList("listdata", (ArrayList<? extends Parcelable>) questions);
                    activity.startFragmentWithArgs(QuestionResultFragment.class, be);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_askquestion;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        });
        setRightIcon(R.drawable.tag_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startFragment(QuestionIntroductionFragment.class);
            }
        });

        application = (BaseApplication) activity.getApplication();

        questionText = (TextView) findView(R.id.tv_question);
        optionAText = (TextView) findView(R.id.tv_optionA);
        optionBText = (TextView) findView(R.id.tv_optionB);
        optionCText = (TextView) findView(R.id.tv_optionC);
        optionDText = (TextView) findView(R.id.tv_optionD);
        iconA = (ImageView) findView(R.id.imageView1);
        iconB = (ImageView) findView(R.id.imageView2);
        iconC = (ImageView) findView(R.id.imageView3);
        iconD = (ImageView) findView(R.id.imageView4);
        optionARow = (RelativeLayout) findView(R.id.rl_optionA);
        optionBRow = (RelativeLayout) findView(R.id.rl_optionB);
        optionCRow = (RelativeLayout) findView(R.id.rl_optionC);
        optionDRow = (RelativeLayout) findView(R.id.rl_optionD);
        optionARow.setOnClickListener(this);
        optionBRow.setOnClickListener(this);
        optionCRow.setOnClickListener(this);
        optionDRow.setOnClickListener(this);

    }

    @Override
    protected String getTitle() {
        return getString(R.string.askquestion);
    }

    @Override
    public void refreshTitle() {
        super.refreshTitle();
        // Clears the previous round so a reopened fragment starts again from question 1; questions
        // is replaced once the 124 response arrives.
        questions.clear();
        rightIds.clear();
        wrongIds.clear();
        currentIndex = 1;
        List<Object> params = new ArrayList<>();
        params.add(application.getCurrentUserId());
        requestDefault(124, params);


    }


    @Override
    public void onClick(View v) {
        boolean flag;
        switch (v.getId()) {
            case R.id.rl_optionA: {
                // Ignores taps before the questions load, when index 1 lies beyond an empty list,
                // and after the index has passed the end.
                if (questions == null || currentIndex > questions.size()) return;
                if (answering) return;
                flag = checkAnswer("A", questions.get(currentIndex - 1));
                showAnswerResult(1, flag);
                break;
            }
            case R.id.rl_optionB: {
                if (questions == null || currentIndex > questions.size()) return;
                if (answering) return;
                flag = checkAnswer("B", questions.get(currentIndex - 1));
                showAnswerResult(2, flag);
                break;
            }
            case R.id.rl_optionC: {
                if (questions == null || currentIndex > questions.size()) return;
                if (answering) return;
                flag = checkAnswer("C", questions.get(currentIndex - 1));
                showAnswerResult(3, flag);
                break;
            }

            case R.id.rl_optionD: {
                if (questions == null || currentIndex > questions.size()) return;

                if (answering) return;
                flag = checkAnswer("D", questions.get(currentIndex - 1));
                showAnswerResult(4, flag);
                break;
            }
            default:
                // Other views return early, so the answering flag and the delayed step follow only
                // an option tap.
                return;
        }

        // 延时1.5秒，显示下一道题目
        answering = true;
        // answering is set before the step is scheduled, so taps during the pause are dropped
        // until the delayed step clears it.
        showNextQuestion();
    }

    /**
     * 显示对错答案
     *
     * @param which 选项
     * @param flag  对错
     */
    private void showAnswerResult(int which, boolean flag) {

        // Resets every row to the neutral shape first; the icons are reset later, in showQuestion.
        optionARow.setBackground(getDrawable2(R.drawable.shape_ask_button));
        optionBRow.setBackground(getDrawable2(R.drawable.shape_ask_button));
        optionCRow.setBackground(getDrawable2(R.drawable.shape_ask_button));
        optionDRow.setBackground(getDrawable2(R.drawable.shape_ask_button));

        if (flag) {
            switch (which) {
                case 1:
                    iconA.setBackground(getDrawable2(R.drawable.dui));
                    optionARow.setBackground(getDrawable2(R.drawable.shape_ask_right_button));
                    break;
                case 2:
                    iconB.setBackground(getDrawable2(R.drawable.dui));
                    optionBRow.setBackground(getDrawable2(R.drawable.shape_ask_right_button));
                    break;
                case 3:
                    iconC.setBackground(getDrawable2(R.drawable.dui));
                    optionCRow.setBackground(getDrawable2(R.drawable.shape_ask_right_button));
                    break;
                case 4:
                    iconD.setBackground(getDrawable2(R.drawable.dui));
                    optionDRow.setBackground(getDrawable2(R.drawable.shape_ask_right_button));
                    break;
            }
        } else {
            // On a wrong answer the tapped row is marked wrong and the correct row is also marked
            // right: tapping B when the answer is D shows a cross on B and a tick on D.
            if (which == 1) {
                iconA.setBackground(getDrawable2(R.drawable.cuo));
                optionARow.setBackground(getDrawable2(R.drawable.shape_ask_wrong_button));
            } else if (which == 2) {
                iconB.setBackground(getDrawable2(R.drawable.cuo));
                optionBRow.setBackground(getDrawable2(R.drawable.shape_ask_wrong_button));

            } else if (which == 3) {
                iconC.setBackground(getDrawable2(R.drawable.cuo));
                optionCRow.setBackground(getDrawable2(R.drawable.shape_ask_wrong_button));

            } else if (which == 4) {
                iconD.setBackground(getDrawable2(R.drawable.cuo));
                optionDRow.setBackground(getDrawable2(R.drawable.shape_ask_wrong_button));

            }

            // Still refers to the current question, because the index only moves on in the delayed
            // step.
            String rightAsk = questions.get(currentIndex - 1).getRightAsk();
            if (rightAsk.equals("A")) {
                iconA.setBackground(getDrawable2(R.drawable.dui));
                optionARow.setBackground(getDrawable2(R.drawable.shape_ask_right_button));
            } else if (rightAsk.equals("B")) {
                iconB.setBackground(getDrawable2(R.drawable.dui));

                optionBRow.setBackground(getDrawable2(R.drawable.shape_ask_right_button));
            } else if (rightAsk.equals("C")) {
                iconC.setBackground(getDrawable2(R.drawable.dui));
                optionCRow.setBackground(getDrawable2(R.drawable.shape_ask_right_button));
            } else if (rightAsk.equals("D")) {
                iconD.setBackground(getDrawable2(R.drawable.dui));
                optionDRow.setBackground(getDrawable2(R.drawable.shape_ask_right_button));
            }
        }
    }

    /**
     * 显示题目
     *
     * @param info 题目
     */
    private void showQuestion(AskInfo info) {
        // Clears the ticks and crosses left by the previous answer and returns every row to the
        // neutral shape.
        iconA.setBackground(null);
        iconB.setBackground(null);
        iconC.setBackground(null);
        iconD.setBackground(null);
        optionARow.setBackground(getDrawable2(R.drawable.shape_ask_button));
        optionBRow.setBackground(getDrawable2(R.drawable.shape_ask_button));
        optionCRow.setBackground(getDrawable2(R.drawable.shape_ask_button));
        optionDRow.setBackground(getDrawable2(R.drawable.shape_ask_button));

        // The header shows position, text and progress, so question 3 reads 3.<text>(3/10).
        questionText.setText(currentIndex + "." + info.getQuestion() + "(" + currentIndex + "/10" + ")");
        optionAText.setText(info.getOptionA());
        optionBText.setText(info.getOptionB());
        optionCText.setText(info.getOptionC());
        optionDText.setText(info.getOptionD());

        // A blank option D hides the fourth row, giving a three-choice question; the row is shown
        // again for the next question that has four options.
        optionDRow.setVisibility(DateUtil2.isBlank(info.getOptionD()) ? View.GONE : View.VISIBLE);
    }

    /**
     * 检查答案是否正确
     *
     * @param ask 选择答案
     * @param info 题目
     * @return 返回答案对错
     */
    private boolean checkAnswer(String ask, AskInfo info) {
        // Exact string match of the tapped letter against getRightAsk; the result is recorded both
        // in the id lists and on the question object.
        if (ask.equals(info.getRightAsk())) {
            rightIds.add(info.getId());
            info.setIsright(true);
            return true;
        } else {
            wrongIds.add(info.getId());
            info.setIsright(false);
            return false;
        }
    }

    /**
     * 显示下一道题目
     */
    private void showNextQuestion() {
        // Runs 1500 ms later on the handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Advances first, so after the tenth answer currentIndex becomes 11 and the else
                // branch submits.
                currentIndex++;

                if (currentIndex <= 10) {
                    AskInfo info = questions.get(currentIndex - 1);
                    showQuestion(info);
                } else {
                    List<Object> param = new ArrayList<>();
                    param.add(application.getCurrentUserId());
                    // The answered ids go out as strings built by DateUtil2.joinWithComma, right
                    // list first and wrong list second.
                    param.add(DateUtil2.joinWithComma(rightIds));
                    param.add(DateUtil2.joinWithComma(wrongIds));
                    requestDefault(125, param);
                }
                // Cleared in both branches so taps are accepted again; after submission the index
                // guard in onClick still rejects them, since 11 exceeds the ten questions.
                answering = false;
            }
        }, 1500);
    }

    @Override
    public void onDestroyView() {
        // Removes the pending next-question step so it cannot run against views that no longer
        // exist.
        handler.removeCallbacksAndMessages(null);
        answering = false;
        super.onDestroyView();
    }
}
