/*
 * Binds VoteListModel votes to question_result_overviewpage_row rows. Each row shows the title,
 * the question, a status label, a round label drawable that is ticked when the vote status is
 * "true", and a frame colored from the answer color. Each row's "SE RESULTAT" view carries its
 * position as a tag and sends clicks to the QuestionAnswerOverviewFragment, which can read that
 * tag to find the entry. addData appends entries to the shared list and redraws the rows.
 */
package com.cyvaren.klapp.app.data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaren.klapp.app.QuestionAnswerOverviewFragment;
import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.global.CustomTextView;
import com.cyvaren.klapp.app.global.TextDrawable;
import com.cyvaren.klapp.app.model.VoteListModel;

import java.util.ArrayList;

public class QuestionAnswerOverViewPageAdapter extends ArrayAdapter<VoteListModel> {
    private Context context;
    private ArrayList<VoteListModel> list;
    private String voteString;
    private QuestionAnswerOverviewFragment listener;

    public QuestionAnswerOverViewPageAdapter(Context context,
                                             ArrayList<VoteListModel> list, QuestionAnswerOverviewFragment questionAnswerOverviewFragment) {
        super(context, R.layout.question_result_overviewpage_row, list);
        this.context = context;
        this.list = list;
        listener = questionAnswerOverviewFragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // -65536 is 0xFFFF0000, opaque red, which stays as the color when the answer color cannot
        // be parsed.
        int mainColor = -65536;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.question_result_overviewpage_row,
                    parent, false);
            holder.mAlpahbetImageView = (ImageView) convertView.findViewById(R.id.alpahbetImageView);
            holder.mTitleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.mQuestionTextView = (TextView) convertView.findViewById(R.id.questionTextView);
            holder.showMoreImageView = (TextView) convertView.findViewById(R.id.showMoreTextview);
            holder.statusTextView = (CustomTextView) convertView.findViewById(R.id.statusView);
            holder.mDummyImageView = (ImageView) convertView.findViewById(R.id.imageView7);
            holder.frameLayout = (FrameLayout) convertView.findViewById(R.id.frame);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mTitleTextView.setText(list.get(position).getVoteTitle());


        holder.mQuestionTextView.setText(list.get(position).getVoteQuestion());
        // A parse failure is swallowed, so the row falls back to the red default rather than
        // failing.
        try {
            mainColor = Color.parseColor("#" + list.get(position).getAnswerColor());
        } catch (Exception e) {

        }

        // Every branch sets voteString to "AFHOLDT", so the label text is the same for any status.
        // That text never equals "Live", so the finished background is applied on every bind.
        String finalNote = list.get(position).getVoteStatus();
        if (finalNote != null && finalNote.length() > 0) {
            if (finalNote.equalsIgnoreCase("true")){
                voteString = "AFHOLDT";
            }else{
                voteString = "AFHOLDT";
            }
        }else{
            voteString = "AFHOLDT";
        }
        if (!voteString.equalsIgnoreCase("Live")) {
            holder.statusTextView.setBackgroundColor(context.getResources().getColor(
                    R.color.finished));
        }

        holder.statusTextView.setText(voteString);


        // Boolean.parseBoolean gives true only for "true" in any case, so a null or other status
        // shows no tick; a null label is drawn as "!".
        TextDrawable textDrawable = TextDrawable
                .builder(context)
                .beginConfig()
                .width(70)
                .setTicked(R.drawable.grey_tick, Boolean.parseBoolean(list.get(position).getVoteStatus()))
                .height(70)
                .textColor(context.getResources().getColor(R.color.dark_blue_grey))
                .withBorder(2)
                .endConfig()
                .buildRound(list.get(position).getOptionLabel() == null ? "!" : list.get(position).getOptionLabel(), Color.TRANSPARENT);

        holder.mAlpahbetImageView.setImageDrawable(textDrawable);
        // A non-empty answer color paints the strip and frame with mainColor (red if it did not
        // parse); an empty one uses continer_color_voting. getAnswerColor must be non-null.
        if (list.get(position).getAnswerColor().length() > 0) {
            holder.mDummyImageView.setBackgroundColor(mainColor);
            holder.frameLayout.setBackgroundColor(mainColor);
        } else {
            holder.mDummyImageView.setBackgroundColor(context.getResources().getColor(
                    R.color.continer_color_voting));
            holder.frameLayout.setBackgroundColor(context.getResources().getColor(
                    R.color.continer_color_voting));
        }
        holder.showMoreImageView.setText("SE RESULTAT");
        // The position tag lets the single shared listener tell which row's button was tapped.
        holder.showMoreImageView.setTag(position);
        holder.showMoreImageView.setOnClickListener(listener);

        return convertView;
    }

    /**
     * Appends to the same list the adapter was built with, then notifyDataSetChanged makes the
     * list bind the new rows.
     */
    public void addData(final ArrayList<VoteListModel> listModels) {
        list.addAll(listModels);
        notifyDataSetChanged();
    }

    /**
     * Caches one row's child views so that binding does not repeat view lookups.
     */
    private static class ViewHolder {
        private ImageView mAlpahbetImageView;
        private FrameLayout frameLayout;
        private TextView mQuestionTextView;
        private TextView showMoreImageView;
        private ImageView mDummyImageView;
        private TextView mTitleTextView;
        private CustomTextView statusTextView;

    }

}
