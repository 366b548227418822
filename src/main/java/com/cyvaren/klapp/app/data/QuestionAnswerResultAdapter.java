/*
 * Binds VoteAnswersModel results to question_answer_result_row rows. Each row shows the answer's
 * percentage in a round drawable that is ticked when the answer status is "true", the answer text,
 * and a horizontal progress bar filled to that percentage in the answer's own color. getView calls
 * createDrawable on each bind to build a new bar drawable.
 */
package com.cyvaren.klapp.app.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.global.TextDrawable;
import com.cyvaren.klapp.app.model.VoteAnswersModel;

import java.util.ArrayList;

public class QuestionAnswerResultAdapter extends ArrayAdapter<VoteAnswersModel> {

    private Context context;
    private final ArrayList<VoteAnswersModel> list;

    public QuestionAnswerResultAdapter(Context mContext, ArrayList<VoteAnswersModel> answerArrayList) {
        super(mContext, R.layout.question_answer_result_row, answerArrayList);
        this.context = mContext;
        this.list = answerArrayList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.question_answer_result_row, parent, false);

            // The tag is set before the fields are filled, which works because the tag holds the
            // same holder object.
            convertView.setTag(viewHolder);
            viewHolder.mProgressBar = (ProgressBar) convertView
                    .findViewById(R.id.rowProgressBar);
            viewHolder.mLetterImageView = (ImageView) convertView.findViewById(R.id.alpahbetImageView);
            viewHolder.mQuestionTextView = (TextView) convertView.findViewById(R.id.questionTextView);

        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        int mainColor;

        // getDefaultColor must be hex without '#'; an invalid value makes parseColor throw
        // IllegalArgumentException.
        mainColor = Color.parseColor("#" + list.get(position).getDefaultColor());
        // Builds a 100 by 100 circle with bold text at size 25; a percent of 40 is shown as "40%",
        // with a tick only when getAnswerStatus parses as true.
        TextDrawable textDrawable = TextDrawable
                .builder(context)
                .beginConfig()
                .width(100)
                .setTicked(R.drawable.grey_tick, Boolean.parseBoolean(list.get(position).getAnswerStatus()))
                .bold()
                .height(100)
                .textColor(mainColor)
                .fontSize(25)
                .withBorder(2)
                .endConfig()
                .buildRound(list.get(position).getPercent() + "%", Color.TRANSPARENT);

        viewHolder.mLetterImageView.setImageDrawable(textDrawable);
        viewHolder.mQuestionTextView.setText(list.get(position).getAnswer());

        // Each answer can have its own color, so the bar gets a new drawable on every bind instead
        // of keeping a recycled row's drawable.
        viewHolder.mProgressBar.setProgressDrawable(createDrawable(context, list.get(position).getColor()));
        // ProgressBar clamps the value to its range of 0 to max.
        viewHolder.mProgressBar.setProgress(list.get(position).getPercent());
        return convertView;
    }

    /**
     * Builds a three-layer bar: transparent background and secondary-progress layers and a
     * ScaleDrawable of the color that scales only horizontally from the left. The ProgressBar
     * finds the progress layer by id and sets its level to progress / max * 10000, so 40 of 100
     * gives level 4000 and the left 40% is painted. The color must be hex without '#', or
     * parseColor throws IllegalArgumentException.
     */
    public static Drawable createDrawable(Context context, String color) {

        Color.parseColor("#" + color);
        Drawable bckgrndDr = new ColorDrawable(Color.TRANSPARENT);
        Drawable secProgressDr = new ColorDrawable(Color.TRANSPARENT);
        Drawable progressDr = new ScaleDrawable(new ColorDrawable(
                Color.parseColor("#" + color)), Gravity.LEFT, 1.0f, -1f);

        LayerDrawable resultDr = new LayerDrawable(new Drawable[]{bckgrndDr, secProgressDr, progressDr});
        // The ids let ProgressBar find the background, secondary and progress layers inside the
        // LayerDrawable.
        resultDr.setId(0, android.R.id.background);
        resultDr.setId(1, android.R.id.secondaryProgress);
        resultDr.setId(2, android.R.id.progress);

        return resultDr;
    }

    /**
     * Caches one row's percentage image, answer text and progress bar so binding does not repeat
     * view lookups.
     */
    private static class ViewHolder {
        private ImageView mLetterImageView;
        private TextView mQuestionTextView;
        private ProgressBar mProgressBar;
    }
}
