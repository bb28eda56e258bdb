/*
 * Shows the outcome of a ten-question quiz: how many answers were right, a growth bonus derived
 * from that count, the user's avatar and nickname, and for each question its number, its text and
 * its correct option, colored by whether the user got it right. initViews has to run before
 * refreshTitle, because it binds every view and loads the preferences that refreshTitle reads.
 * refreshTitle takes the score and the question list from the fragment arguments and fills the ten
 * fixed rows. Clicks lead to the ranking page, back to the quiz, or to a screenshot that is then
 * shared. The back key and the title's back icon both set HomeFragment.pendingTab to 0 and then
 * start HomeFragment.
 */
package com.quasanor.VRSport.fragment.find;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.httpbean.find.AskInfo;
import com.quasanor.VRSport.util.DateUtil2;
import com.quasanor.VRSport.util.ScreenshotUtil;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @PackageName: com.quasanor.VRSport.fragment.find
 * @Description: 答题结果页面
 */
public class QuestionResultFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root layout of the result page; the share action captures this view as the screenshot, so
     * whatever it contains is what gets shared.
     */
    private LinearLayout fragmentLayout;
    private BaseApplication application;
    /**
     * Default preferences, bound in initViews and read in refreshTitle for the "headUrl" and
     * "nickname" entries.
     */
    private SharedPreferences preferences;
    private TextView nicknameText, rightSizeText, growthText;
    /**
     * Clickable bottom actions; onClick tells them apart by their view ids, R.id.ll_tryagain and
     * R.id.ll_shared.
     */
    private LinearLayout tryAgainLayout, sharedLayout;
    private ImageView headImage;
    /**
     * Thirty row views, three per question for ten questions: suffix n holds the row number,
     * question text and correct option of list index n - 1.
     */
    private TextView numberText1, numberText2, numberText3, numberText4, numberText5, numberText6, numberText7, numberText8, numberText9, numberText10, questionText1, questionText2, questionText3, questionText4,
            questionText5, questionText6, questionText7, questionText8, questionText9, questionText10, answerText1, answerText2, answerText3, answerText4, answerText5, answerText6, answerText7, answerText8,
            answerText9, answerText10;
    //问题列表
    private List<AskInfo> askInfoList = new ArrayList<AskInfo>();

    /**
     * Binds every view from fragment_askquestion_result and registers this fragment as click
     * listener for the growth text and the two bottom actions, so any id looked up here has to
     * exist in that layout.
     */
    @Override
    protected void initViews() {
        // The title back icon skips the normal back stack and returns to the home screen, with the
        // same steps as the back key in onKeyDown.
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pendingTab is set before startFragment is called, so HomeFragment can read the
                // value 0 when it is started.
                HomeFragment.pendingTab = 0;
                activity.startFragment(HomeFragment.class);
            }
        });
        // The help icon opens the quiz introduction page on top of this one.
        setRightIcon(R.drawable.tag_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startFragment(QuestionIntroductionFragment.class);
            }
        });
        application = (BaseApplication) activity.getApplication();
        // Must be assigned here, because refreshTitle reads from preferences without checking for
        // null.
        preferences = getDefaultPrefs();
        // Kept as a field because onClick passes it to ScreenshotUtil when the user shares.
        fragmentLayout = (LinearLayout) findView(R.id.ll_fragment);
        //头像
        headImage = (ImageView) findView(R.id.img_headview);
        //昵称
        nicknameText = (TextView) findView(R.id.tv_nickname);
        //答对题数
        rightSizeText = (TextView) findView(R.id.tv_right_size);
        //成长值
        growthText = (TextView) findView(R.id.tv_growth);
        // The growth value is clickable and opens the ranking page through onClick.
        growthText.setOnClickListener(this);

        tryAgainLayout = (LinearLayout) findView(R.id.ll_tryagain);
        tryAgainLayout.setOnClickListener(this);

        sharedLayout = (LinearLayout) findView(R.id.ll_shared);
        sharedLayout.setOnClickListener(this);

        // The ids tv_number1 to tv_number10 map in order to list indexes 0 to 9 in refreshTitle.
        numberText1 = (TextView) findView(R.id.tv_number1);
        numberText2 = (TextView) findView(R.id.tv_number2);
        numberText3 = (TextView) findView(R.id.tv_number3);
        numberText4 = (TextView) findView(R.id.tv_number4);
        numberText5 = (TextView) findView(R.id.tv_number5);
        numberText6 = (TextView) findView(R.id.tv_number6);
        numberText7 = (TextView) findView(R.id.tv_number7);
        numberText8 = (TextView) findView(R.id.tv_number8);
        numberText9 = (TextView) findView(R.id.tv_number9);
        numberText10 = (TextView) findView(R.id.tv_number10);

        // Answer views show the text of the correct option, not the option the user picked; their
        // color marks whether the user was right.
        answerText1 = (TextView) findView(R.id.tv_answer1);
        answerText2 = (TextView) findView(R.id.tv_answer2);
        answerText3 = (TextView) findView(R.id.tv_answer3);
        answerText4 = (TextView) findView(R.id.tv_answer4);
        answerText5 = (TextView) findView(R.id.tv_answer5);
        answerText6 = (TextView) findView(R.id.tv_answer6);
        answerText7 = (TextView) findView(R.id.tv_answer7);
        answerText8 = (TextView) findView(R.id.tv_answer8);
        answerText9 = (TextView) findView(R.id.tv_answer9);
        answerText10 = (TextView) findView(R.id.tv_answer10);

        questionText1 = (TextView) findView(R.id.tv_question1);
        questionText2 = (TextView) findView(R.id.tv_question2);
        questionText3 = (TextView) findView(R.id.tv_question3);
        questionText4 = (TextView) findView(R.id.tv_question4);
        questionText5 = (TextView) findView(R.id.tv_question5);
        questionText6 = (TextView) findView(R.id.tv_question6);
        questionText7 = (TextView) findView(R.id.tv_question7);
        questionText8 = (TextView) findView(R.id.tv_question8);
        questionText9 = (TextView) findView(R.id.tv_question9);
        questionText10 = (TextView) findView(R.id.tv_question10);
    }

    /**
     * Handles only the back key, sending the user to the home screen on tab 0 in the same way as
     * the title back icon.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HomeFragment.pendingTab = 0;
            activity.startFragment(HomeFragment.class);
            // Returning true reports the key as handled, and every other key returns false.
            return true;
        }
        return false;
    }

    /**
     * Title text comes from the shared askquestion string resource.
     */
    @Override
    protected String getTitle() {
        return getString(R.string.askquestion);
    }

    /**
     * The switch has no cases, so every message code is ignored.
     */
    @Override
    protected void onMessageReceived(Message message) {
        switch (message.what) {
        }
    }

    /**
     * This layout has to provide every R.id that initViews looks up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_askquestion_result;
    }

    /**
     * Calls the base implementation first, then fills the header from preferences and the rows
     * from the fragment arguments.
     */
    @Override
    public void refreshTitle() {
        super.refreshTitle();
        // Both entries default to an empty string when missing, and the blank checks below then
        // leave the matching view as the layout defines it.
        String url = preferences.getString("headUrl", "");
        String nickName = preferences.getString("nickname", "");
        if (!DateUtil2.isBlank(url)) {
            // The stored head path is appended to a fixed base address, so the preference is
            // expected to hold a path relative to that base, not a full link.
            activity.loadImage("http://www.sport-app.example/vrbicycle" + url, headImage);
        }
        if (!DateUtil2.isBlank(nickName)) {
            nicknameText.setText(nickName);
        }
        //答题结果，问题列表
        Bundle bundle = getArgs();
        // The caller has to put the correct-answer count under "rightsize"; a missing key gives 0,
        // which shows as "0" plus the question string and a growth of "+0".
        int number = bundle.getInt("rightsize", 0);
        rightSizeText.setText(number + getString(R.string.question));
        // Growth is one point per correct answer beyond five. For example, 8 correct shows "+3" (8
        // - 5), 6 shows "+1", and any count from 0 to 5 shows "+0".
        if (number >= 6) {
            growthText.setText("+" + (number - 5));
        } else {
            growthText.setText("+" + 0);
        }
        // The caller has to put the answered questions under "listdata" as a parcelable ArrayList
        // of AskInfo, in the order they were asked.
        ArrayList<AskInfo> list = bundle.getParcelableArrayList("listdata");
        // Rows are filled only when exactly ten questions arrive. Any other size leaves all thirty
        // row views with their layout text.
        if (list.size() == 10) {
            for (int i = 0; i < list.size(); i++) {
                // Each index has its own case because each row uses its own set of view fields;
                // index i always writes to the views with suffix i + 1.
                switch (i) {
                    case 0:
                        AskInfo askInfo = list.get(0);
                        // The displayed row number is the one-based position i + 1, passed through
                        // DateUtil2.padZero before it is shown.
                        numberText1.setText(DateUtil2.padZero(i + 1));
                        questionText1.setText(askInfo.getQuestion());
                        // getRightAsk returns the letter of the correct option. "A" to "D" select
                        // the matching option text, and any other value leaves the answer text
                        // unchanged while its color is still set below.
                        if (askInfo.getRightAsk().equals("A")) {
                            answerText1.setText(askInfo.getOptionA());
                        } else if (askInfo.getRightAsk().equals("B")) {
                            answerText1.setText(askInfo.getOptionB());
                        } else if (askInfo.getRightAsk().equals("C")) {
                            answerText1.setText(askInfo.getOptionC());
                        } else if (askInfo.getRightAsk().equals("D")) {
                            answerText1.setText(askInfo.getOptionD());
                        }
                        // isright() tells whether the user answered this question correctly. The
                        // first color is used when it is true and the second when it is false.
                        if (askInfo.isright()) {
                            answerText1.setTextColor(Color.parseColor("#65c7c6"));
                        } else {
                            answerText1.setTextColor(Color.parseColor("#ec4040"));
                        }
                        break;
                    case 1:
                        // Indexes 1 to 9 repeat the steps of index 0 against their own row views:
                        // number, question text, correct option chosen by letter, then color by
                        // isright().
                        AskInfo askInfo2 = list.get(1);
                        numberText2.setText(DateUtil2.padZero(i + 1));
                        questionText2.setText(askInfo2.getQuestion());
                        if (askInfo2.getRightAsk().equals("A")) {
                            answerText2.setText(askInfo2.getOptionA());
                        } else if (askInfo2.getRightAsk().equals("B")) {
                            answerText2.setText(askInfo2.getOptionB());
                        } else if (askInfo2.getRightAsk().equals("C")) {
                            answerText2.setText(askInfo2.getOptionC());
                        } else if (askInfo2.getRightAsk().equals("D")) {
                            answerText2.setText(askInfo2.getOptionD());
                        }
                        if (askInfo2.isright()) {
                            answerText2.setTextColor(Color.parseColor("#65c7c6"));
                        } else {
                            answerText2.setTextColor(Color.parseColor("#ec4040"));
                        }
                        break;
                    case 2:
                        AskInfo askInfo3 = list.get(2);
                        numberText3.setText(DateUtil2.padZero(i + 1));
                        questionText3.setText(askInfo3.getQuestion());
                        if (askInfo3.getRightAsk().equals("A")) {
                            answerText3.setText(askInfo3.getOptionA());
                        } else if (askInfo3.getRightAsk().equals("B")) {
                            answerText3.setText(askInfo3.getOptionB());
                        } else if (askInfo3.getRightAsk().equals("C")) {
                            answerText3.setText(askInfo3.getOptionC());
                        } else if (askInfo3.getRightAsk().equals("D")) {
                            answerText3.setText(askInfo3.getOptionD());
                        }
                        if (askInfo3.isright()) {
                            answerText3.setTextColor(Color.parseColor("#65c7c6"));
                        } else {
                            answerText3.setTextColor(Color.parseColor("#ec4040"));
                        }
                        break;
                    case 3:
                        AskInfo askInfo4 = list.get(3);
                        numberText4.setText(DateUtil2.padZero(i + 1));
                        questionText4.setText(askInfo4.getQuestion());
                        if (askInfo4.getRightAsk().equals("A")) {
                            answerText4.setText(askInfo4.getOptionA());
                        } else if (askInfo4.getRightAsk().equals("B")) {
                            answerText4.setText(askInfo4.getOptionB());
                        } else if (askInfo4.getRightAsk().equals("C")) {
                            answerText4.setText(askInfo4.getOptionC());
                        } else if (askInfo4.getRightAsk().equals("D")) {
                            answerText4.setText(askInfo4.getOptionD());
                        }
                        if (askInfo4.isright()) {
                            answerText4.setTextColor(Color.parseColor("#65c7c6"));
                        } else {
                            answerText4.setTextColor(Color.parseColor("#ec4040"));
                        }
                        break;
                    case 4:
                        AskInfo askInfo5 = list.get(4);
                        numberText5.setText(DateUtil2.padZero(i + 1));
                        questionText5.setText(askInfo5.getQuestion());
                        if (askInfo5.getRightAsk().equals("A")) {
                            answerText5.setText(askInfo5.getOptionA());
                        } else if (askInfo5.getRightAsk().equals("B")) {
                            answerText5.setText(askInfo5.getOptionB());
                        } else if (askInfo5.getRightAsk().equals("C")) {
                            answerText5.setText(askInfo5.getOptionC());
                        } else if (askInfo5.getRightAsk().equals("D")) {
                            answerText5.setText(askInfo5.getOptionD());
                        }
                        if (askInfo5.isright()) {
                            answerText5.setTextColor(Color.parseColor("#65c7c6"));
                        } else {
                            answerText5.setTextColor(Color.parseColor("#ec4040"));
                        }
                        break;
                    case 5:
                        AskInfo askInfo6 = list.get(5);
                        numberText6.setText(DateUtil2.padZero(i + 1));
                        questionText6.setText(askInfo6.getQuestion());
                        if (askInfo6.getRightAsk().equals("A")) {
                            answerText6.setText(askInfo6.getOptionA());
                        } else if (askInfo6.getRightAsk().equals("B")) {
                            answerText6.setText(askInfo6.getOptionB());
                        } else if (askInfo6.getRightAsk().equals("C")) {
                            answerText6.setText(askInfo6.getOptionC());
                        } else if (askInfo6.getRightAsk().equals("D")) {
                            answerText6.setText(askInfo6.getOptionD());
                        }
                        if (askInfo6.isright()) {
                            answerText6.setTextColor(Color.parseColor("#65c7c6"));
                        } else {
                            answerText6.setTextColor(Color.parseColor("#ec4040"));
                        }
                        break;
                    case 6:
                        AskInfo askInfo7 = list.get(6);
                        numberText7.setText(DateUtil2.padZero(i + 1));
                        questionText7.setText(askInfo7.getQuestion());
                        if (askInfo7.getRightAsk().equals("A")) {
                            answerText7.setText(askInfo7.getOptionA());
                        } else if (askInfo7.getRightAsk().equals("B")) {
                            answerText7.setText(askInfo7.getOptionB());
                        } else if (askInfo7.getRightAsk().equals("C")) {
                            answerText7.setText(askInfo7.getOptionC());
                        } else if (askInfo7.getRightAsk().equals("D")) {
                            answerText7.setText(askInfo7.getOptionD());
                        }
                        if (askInfo7.isright()) {
                            answerText7.setTextColor(Color.parseColor("#65c7c6"));
                        } else {
                            answerText7.setTextColor(Color.parseColor("#ec4040"));
                        }
                        break;
                    case 7:
                        AskInfo askInfo8 = list.get(7);
                        numberText8.setText(DateUtil2.padZero(i + 1));
                        questionText8.setText(askInfo8.getQuestion());
                        if (askInfo8.getRightAsk().equals("A")) {
                            answerText8.setText(askInfo8.getOptionA());
                        } else if (askInfo8.getRightAsk().equals("B")) {
                            answerText8.setText(askInfo8.getOptionB());
                        } else if (askInfo8.getRightAsk().equals("C")) {
                            answerText8.setText(askInfo8.getOptionC());
                        } else if (askInfo8.getRightAsk().equals("D")) {
                            answerText8.setText(askInfo8.getOptionD());
                        }
                        if (askInfo8.isright()) {
                            answerText8.setTextColor(Color.parseColor("#65c7c6"));
                        } else {
                            answerText8.setTextColor(Color.parseColor("#ec4040"));
                        }
                        break;
                    case 8:
                        AskInfo askInfo9 = list.get(8);
                        numberText9.setText(DateUtil2.padZero(i + 1));
                        questionText9.setText(askInfo9.getQuestion());
                        if (askInfo9.getRightAsk().equals("A")) {
                            answerText9.setText(askInfo9.getOptionA());
                        } else if (askInfo9.getRightAsk().equals("B")) {
                            answerText9.setText(askInfo9.getOptionB());
                        } else if (askInfo9.getRightAsk().equals("C")) {
                            answerText9.setText(askInfo9.getOptionC());
                        } else if (askInfo9.getRightAsk().equals("D")) {
                            answerText9.setText(askInfo9.getOptionD());
                        }
                        if (askInfo9.isright()) {
                            answerText9.setTextColor(Color.parseColor("#65c7c6"));
                        } else {
                            answerText9.setTextColor(Color.parseColor("#ec4040"));
                        }
                        break;
                    case 9:
                        // The last case fills row 10; if the list check above changes, a new row
                        // would also need its own views and case.
                        AskInfo askInfo10 = list.get(9);
                        numberText10.setText(DateUtil2.padZero(i + 1));
                        questionText10.setText(askInfo10.getQuestion());
                        if (askInfo10.getRightAsk().equals("A")) {
                            answerText10.setText(askInfo10.getOptionA());
                        } else if (askInfo10.getRightAsk().equals("B")) {
                            answerText10.setText(askInfo10.getOptionB());
                        } else if (askInfo10.getRightAsk().equals("C")) {
                            answerText10.setText(askInfo10.getOptionC());
                        } else if (askInfo10.getRightAsk().equals("D")) {
                            answerText10.setText(askInfo10.getOptionD());
                        }
                        if (askInfo10.isright()) {
                            answerText10.setTextColor(Color.parseColor("#65c7c6"));
                        } else {
                            answerText10.setTextColor(Color.parseColor("#ec4040"));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Handles the growth line and the two bottom actions registered in initViews.
     */
    @Override
    public void onClick(View v) {
        // Dispatches on view id, so only the three views registered in initViews reach a branch.
        switch (v.getId()) {
            //答题排行
            case R.id.tv_growth:
                // Opens the quiz ranking page when the growth value is tapped.
                activity.startFragment(AskQuestionRankingFragment.class);
                break;
            //重新开始
            case R.id.ll_tryagain:
                // "Try again" goes back one step with activity.goBack(), while the back key and
                // the title back icon jump straight to the home screen instead.
                activity.goBack();
                break;
            //保存并分享
            case R.id.ll_shared:
                // Saves an image of fragmentLayout through ScreenshotUtil and gets back a file
                // path, so the share sheet shows the page as it is drawn at the moment of the
                // click.
                String screenshotPath = ScreenshotUtil.saveScreenshot(activity, fragmentLayout);
                //打开分享界面
                OnekeyShare oks = new OnekeyShare();
                // The share dialog gets only the screenshot path set here before it is shown over
                // the activity.
                oks.setImagePath(screenshotPath);
                oks.show(activity);
                break;
        }
    }
}
