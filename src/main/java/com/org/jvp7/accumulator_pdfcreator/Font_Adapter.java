/*
 * Builds list rows that each show a sample label drawn in a matching bundled typeface. The
 * adapter's row count comes from the list passed to the constructor, but getView takes each row's
 * label from its own fixed list of eleven strings and picks the typeface by row position, so the
 * caller's list must follow the same order as the fixed list here. Row views are inflated once and
 * then reused through a ViewHolder kept in the view's tag.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

public class Font_Adapter extends ArrayAdapter<String> {
    /**
     * Caches the row's TextView in the view tag so a reused row skips the findViewById lookup.
     */
    static class ViewHolder {
        TextView textview;
    }
    private LayoutInflater inflater;
    private Context mContext;

    /**
     * Passes 0 as the layout resource because getView inflates its own layout rather than using
     * ArrayAdapter's default row view.
     */
    Font_Adapter(Context context, List<String> fonts) {
        super(context, 0, fonts);
        this.mContext = context;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The label list is rebuilt on every call, and index i here must match case i of the
        // switch below; for example, position 2 gets the text Cairo-Bold 123 and the cairobold
        // typeface.
        List<String> fontName = new ArrayList<>();

        fontName.add("Amiri 123");//0
        fontName.add("Arimo 123");//1
        fontName.add("Cairo-Bold 123");//2
        fontName.add("Awesome 123");//3
        fontName.add("Gelasio 123");//4
        fontName.add("Ibarrarealnova 123");//5
        fontName.add("Roboto 123");//6
        fontName.add("Prompt 123");//7
        fontName.add("Cairo-Regular 123");//8
        fontName.add("Fruktur 123");//9
        fontName.add("Montserra 123");//10

        // All eleven typefaces are fetched on each call, even though the switch applies only one
        // of them to the row.
        Typeface amiri = ResourcesCompat.getFont(mContext,R.font.amiri);
        Typeface arimo = ResourcesCompat.getFont(mContext,R.font.arimo);
        Typeface cairobold = ResourcesCompat.getFont(mContext,R.font.cairobold);
        Typeface awesome =  ResourcesCompat.getFont(mContext,R.font.awesome);
        Typeface gelasio = ResourcesCompat.getFont(mContext,R.font.gelasio);
        Typeface ibarrarealnova = ResourcesCompat.getFont(mContext,R.font.ibarrarealnova);
        Typeface roboto = ResourcesCompat.getFont(mContext,R.font.roboto);
        Typeface prompt = ResourcesCompat.getFont(mContext,R.font.prompt);
        Typeface cairoregular = ResourcesCompat.getFont(mContext,R.font.cairoregular);
        Typeface fruktur = ResourcesCompat.getFont(mContext,R.font.fruktur);
        Typeface montserrat = ResourcesCompat.getFont(mContext,R.font.montserratsubrayada);

        // A null convertView means no row is available for reuse, so one is inflated with
        // attachToRoot false, which leaves attaching it to the list itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fonttextview, parent, false);
            holder = new ViewHolder();
            holder.textview = convertView.findViewById(R.id.textViewfont);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // Every branch sets both the typeface and size 21 (scaled pixels, the unit
        // setTextSize(float) uses), so a recycled row never keeps the previous row's font;
        // positions above 10 fall back to the cairoregular typeface.
        switch (position) {
            case 0:
                holder.textview.setTypeface(amiri);
                holder.textview.setTextSize(21);
                break;
            case 1:
                holder.textview.setTypeface(arimo);
                holder.textview.setTextSize(21);
                break;
            case 2:
                holder.textview.setTypeface(cairobold);
                holder.textview.setTextSize(21);
                break;
            case 3:
                holder.textview.setTypeface(awesome);
                holder.textview.setTextSize(21);
                break;
            case 4:
                holder.textview.setTypeface(gelasio);
                holder.textview.setTextSize(21);
                break;
            case 5:
                holder.textview.setTypeface(ibarrarealnova);
                holder.textview.setTextSize(21);
                break;
            case 6:
                holder.textview.setTypeface(roboto);
                holder.textview.setTextSize(21);
                break;
            case 7:
                holder.textview.setTypeface(prompt);
                holder.textview.setTextSize(21);
                break;
            case 8:
                holder.textview.setTypeface(cairoregular);
                holder.textview.setTextSize(21);
                break;
            case 9:
                holder.textview.setTypeface(fruktur);
                holder.textview.setTextSize(21);
                break;
            case 10:
                holder.textview.setTypeface(montserrat);
                holder.textview.setTextSize(21);
                break;
            default:
                holder.textview.setTypeface(cairoregular);
                holder.textview.setTextSize(21);
                break;
        }
        // The text comes from the fixed list rather than from the adapter's data, so what a row
        // shows depends only on its position.
        holder.textview.setText(fontName.get(position));
        return convertView;
    }
}
