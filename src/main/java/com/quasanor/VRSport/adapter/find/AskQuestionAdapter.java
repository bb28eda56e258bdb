/*
 * Shows a fixed twelve-row result screen for a question round. Row 0 is a header with the user's
 * stored avatar and nickname, the number of correct answers and a score. Rows 1 to 10 each show
 * one question with its correct option, colored by whether the user got it right, and row 11 is
 * created but left unbound. The correct count is taken once in the constructor, so later changes
 * to the question list do not reach the header.
 */
package com.quasanor.VRSport.adapter.find;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.find.AskInfo;
import com.quasanor.VRSport.util.DateUtil2;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class AskQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseActivity activity;
    private List<AskInfo> questions;
    /**
     * Count of non-null questions whose isright() is true, fixed when the adapter is constructed.
     */
    private int correctCount;

    /**
     * Leaves activity and questions null, and onBindViewHolder reads both of them.
     */
    public AskQuestionAdapter() {
    }

    public AskQuestionAdapter(BaseActivity activity, List<AskInfo> questions) {
        this.activity = activity;
        this.questions = questions;
        // The list is iterated directly here, so it must not be null. Null entries are skipped and
        // do not count as correct.
        for (AskInfo question : questions) {
            if (question != null && question.isright())
                correctCount++;
        }
    }

    @Override
    public int getItemCount() {
        // The count is fixed: a header at 0, question rows 1 to 10 reading questions 0 to 9, and
        // row 11. This means questions must hold at least ten entries.
        return 12;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = getItemViewType(position);

        if (type == 0) {
            HeaderHolder holder = (HeaderHolder) viewHolder;

            // The avatar path and nickname are read from the private SharedPreferences file named
            // after the package. A blank value leaves its view as inflated.
            SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
            String head = preferences.getString("headUrl","");
            String nickname = preferences.getString("nickname","");
            if (!DateUtil2.isBlank(head))
                activity.loadImage("http://www.sportapp.example/vrbicycle" + head, holder.headImage);
            if (!DateUtil2.isBlank(nickname))
                holder.nicknameText.setText(nickname);
            holder.questionCountText.setText(correctCount + activity.getString(R.string.question));

            // The score is correctCount minus 5 once at least 6 answers are right, and 0
            // otherwise. For example, 8 correct shows "+3" and 5 correct shows "+0".
            if(correctCount>=6){
                holder.scoreText.setText( "+" +( correctCount-5 ));
            }else {
                holder.scoreText.setText("+0");
            }


        } else if (type != 11) {
            QuestionHolder holder = (QuestionHolder) viewHolder;

            // Position p reads questions.get(p - 1) because position 0 is taken by the header.
            AskInfo question = questions.get(position - 1);

            if (question != null) {
                // Even positions get one background color and odd positions another, which
                // alternates the row shading; position 2 gets the first color.
                if (position % 2 == 0) {
                    holder.rowView.setBackgroundColor(Color.parseColor("#FAFAFA"));
                } else
                    holder.rowView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                // The row number comes from the adapter position, run through DateUtil2.padZero.
                holder.numberText.setText(DateUtil2.padZero(position));
                holder.questionText.setText(question.getQuestion());

                // Shows the option whose letter matches getRightAsk, from A to D. Any other letter
                // leaves the answer text as inflated. The text color below then tells a right
                // answer from a wrong one.
                if (question.getRightAsk().equals("A")) {
                    holder.answerText.setText(question.getOptionA());
                } else if (question.getRightAsk().equals("B")) {
                    holder.answerText.setText(question.getOptionB());
                } else if (question.getRightAsk().equals("C")) {
                    holder.answerText.setText(question.getOptionC());
                }else if (question.getRightAsk().equals("D")) {
                    holder.answerText.setText(question.getOptionD());
                }

                if (question.isright()) {
                    holder.answerText.setTextColor(Color.parseColor("#65c7c6"));
                } else {
                    holder.answerText.setTextColor(Color.parseColor("#ec4040"));
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Returning the position gives each row its own view type. onBindViewHolder can then test
        // the type against 0 and 11 directly, and a holder created for one position is only ever
        // bound to that position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets the header layout. Every other type, including 11, gets a question row.
        if (viewType == 0) {
            return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ask_question_header,
                    parent, false));
        }
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ask_question,
                parent, false);

        return new QuestionHolder(rowView);
    }

    private class QuestionHolder extends RecyclerView.ViewHolder {
        private View rowView;
        private TextView numberText;
        private TextView questionText;
        private TextView answerText;


        private QuestionHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            numberText = (TextView) itemView.findViewById(R.id.tv_number);
            answerText = (TextView) itemView.findViewById(R.id.tv_answer);
            questionText = (TextView) itemView.findViewById(R.id.tv_question);

        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        private ImageView headImage;
        private TextView nicknameText;
        private TextView questionCountText;
        private TextView scoreText;


        protected HeaderHolder(View itemView) {
            super(itemView);
            headImage = (ImageView) itemView.findViewById(R.id.img_headview);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            questionCountText = (TextView) itemView.findViewById(R.id.tv_right_size);
            scoreText = (TextView) itemView.findViewById(R.id.tv_growth);
        }

    }
}
