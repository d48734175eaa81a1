/*
 * Lists filter names, each with a selection label on the right, and tracks one chosen row as a
 * position plus the text chosen for it. setChanged and setClear only update that state, so the
 * caller must call notifyDataSetChanged for rows to redraw. With no selection, every label shows
 * the default "全部" text in the light colour. When a row is selected, it shows the chosen text in
 * red, unless that text is the default.
 */
package com.mivetix.adapter.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivetix.R;

import java.util.List;

public class SelectListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<String> list;
    private Context context;
    /**
     * -1 means nothing is selected; any other value is the row index whose label shows
     * selectedContent.
     */
    private int selectedPosition = -1;
    private String selectedContent = "全部";


    public SelectListAdapter(Context context, List<String> list) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;

    }

    public int getCount() {

        return list.size();
    }

    public Object getItem(int position) {

        return list.get(position);
    }

    public long getItemId(int position) {

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_select, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_selection = (TextView) convertView.findViewById(R.id.tv_selection);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(list.get(position));


        if (selectedPosition == -1) {

            holder.tv_selection.setText(selectedContent);
            holder.tv_selection.setTextColor(context.getResources().getColor(R.color.black_text_light));

        } else {

            // Only the selected row has its label text set; the branch below handles every other
            // row.
            if (selectedPosition == position) {

                holder.tv_selection.setText(selectedContent);
                if (selectedContent.equals("全部")) {
                    holder.tv_selection.setTextColor(context.getResources().getColor(R.color.black_text_light));
                } else {
                    holder.tv_selection.setTextColor(Color.RED);
                }

            } else {
                // Other rows keep whatever label text their view already holds and only have its
                // colour matched to it: the default text gets the light colour, and anything else
                // is shown in red.
                if ("全部".equals(holder.tv_selection.getText().toString())) {
                    holder.tv_selection.setTextColor(context.getResources().getColor(R.color.black_text_light));
                } else {
                    holder.tv_selection.setTextColor(Color.RED);
                }
            }
        }

        return convertView;
    }

    /**
     * Stores the chosen row and text without redrawing; for example, setChanged(2, "A") followed
     * by notifyDataSetChanged makes row 2 show "A" in red.
     */
    public void setChanged(int selectedPosition, String content) {
        this.selectedPosition = selectedPosition;
        this.selectedContent = content;
    }

    /**
     * Returns to the no-selection state, in which every row shows the default text; a redraw is
     * still left to the caller.
     */
    public void setClear() {

        this.selectedPosition = -1;
        this.selectedContent = "全部";

    }


    static class ViewHolder {
        private TextView tv_name;
        private TextView tv_selection;
    }


}
