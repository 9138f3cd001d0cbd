/*
 * Lists the typefaces that TextTypefaceUtils returns as rows of one list, each row showing the
 * same sample text set in its own typeface. The typeface map is fetched once in the constructor.
 * getView looks up each row's typeface with its position as the map key, so the keys are expected
 * to run from 0 to the map size minus 1.
 */
package com.calvotor.style.daguerre.text;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.text.pgtext.TextTypefaceUtils;

import java.util.HashMap;

/**
 * One row per typeface of TextTypefaceUtils, showing a sample in that typeface. Each row view
 * carries its Typeface as its tag.
 */
public class TextFontAdapter extends BaseAdapter {
    private static final String SAMPLE_TEXT = "Sample Text";

    private Context mContext;
    private LayoutInflater mInflater;
    private HashMap<Integer, Typeface> mTypefaces;

    public TextFontAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mTypefaces = TextTypefaceUtils.getInstance(context).getFontTypes();
    }

    @Override
    public int getCount() {
        return mTypefaces.size();
    }

    @Override
    public Typeface getItem(int position) {
        // The position is used as the map key, not as an index into an ordered list.
        return mTypefaces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A layout is inflated only when no recycled row is passed in. The text, typeface,
            // colour and tag below are all reset, because a recycled row still carries those of
            // its previous position.
            convertView = mInflater.inflate(R.layout.text_font_item, parent, false);
        }
        Typeface typeface = getItem(position);
        TextView fontText = (TextView) convertView.findViewById(R.id.text_font);
        fontText.setText(SAMPLE_TEXT);
        fontText.setTypeface(typeface);
        // A recycled row may still show the highlight of the font it showed before.
        fontText.setTextColor(ContextCompat.getColor(mContext, R.color.text_font_color));
        // Lets the chosen Typeface be read back from the row view itself, without its position.
        convertView.setTag(typeface);
        return convertView;
    }
}
