/*
 * Binds VoteAnswersBaseModel options to question_chooser_row rows. Each row shows the option label
 * in a round TextDrawable and the answer text, both tinted with the option's default color.
 * Recycled rows reuse the ViewHolder kept in their tag.
 */
package com.cyvaren.klapp.app.data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.global.TextDrawable;
import com.cyvaren.klapp.app.model.VoteAnswersBaseModel;

import java.util.ArrayList;

public class QuestionAdapter extends ArrayAdapter {

    private Context context;
    private ArrayList<VoteAnswersBaseModel> list;

    public QuestionAdapter(Context context, ArrayList<VoteAnswersBaseModel> list) {
        super(context, R.layout.question_chooser_row, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        int mainColor;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against the parent with attachToRoot false applies the parent's layout
            // params without attaching the row; the list attaches it itself.
            convertView = inflater.inflate(R.layout.question_chooser_row,
                    parent, false);

            holder.alphabetImageView = (ImageView) convertView.findViewById(R.id.alpahbetImageView);
            holder.questionTextView = (TextView) convertView.findViewById(R.id.questionTextView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getDefaultColor must be hex without '#', so "FF0000" becomes "#FF0000"; an unparseable
        // value, including null (which gives "#null"), makes parseColor throw
        // IllegalArgumentException.
        mainColor = Color.parseColor("#" + list.get(position).getDefaultColor());
        // Builds a 70 by 70 circle with a transparent fill and a 2px border, showing the label in
        // bold at font size 35 in the option color.
        TextDrawable textDrawable = TextDrawable
                .builder(context)
                .beginConfig()
                .width(70)
                .height(70)
                .textColor(mainColor)
                .withBorder(2)
                .bold().withBorder(2)
                .fontSize(35)
                .endConfig()
                .buildRound(list.get(position).getOptionLabel(), Color.TRANSPARENT);

        holder.alphabetImageView.setImageDrawable(textDrawable);
        holder.questionTextView.setTextColor(mainColor);

        holder.questionTextView.setText(list.get(position).getAnswer());

        return convertView;
    }

    private static class ViewHolder {
        private ImageView alphabetImageView;
        private TextView questionTextView;
    }

}
