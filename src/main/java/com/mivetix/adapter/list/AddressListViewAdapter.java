/*
 * Drives a three-step region picker inside a SelectAddressPopupWindow. The list first shows
 * provinces, then the chosen province's cities, then that city's counties, and it does this by
 * swapping which string list the adapter serves. Tapping a row records its index for the current
 * level and moves up a level. If the next level has no entries, or a county has just been picked,
 * the popup is dismissed and the picked names and region ids are written to static fields of
 * AddressEditActivity. The back_step view goes back one level and re-checks the row picked there.
 */
package com.mivetix.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.bean.CityBean;
import com.mivetix.bean.CountyBean;
import com.mivetix.bean.ProvinceBean;
import com.mivetix.ui.activity.AddressEditActivity;
import com.mivetix.ui.popview.SelectAddressPopupWindow;
import com.mivetix.util.BaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressListViewAdapter extends BaseAdapter {
    
    /**
     * The list on screen right now. It is swapped by reference, so while level 2 or 3 shows it is
     * the same object as level_2_lists or level_3_lists.
     */
    private List<String> lists;

    private LayoutInflater inflater;

    /**
     * Maps a row index to its check state. getView unboxes the entry for every position shown, so
     * each shown index needs an entry.
     */
    private HashMap<Integer, Boolean> isSelected;

    private Context mContext;

    private ListView listview;

    private SelectAddressPopupWindow addressPopupWindow;

    private TextView back_step;

    /**
     * A copy of the province names from the constructor, kept so that going back to level 1 can
     * restore them.
     */
    private List<String> level_1_lists;

    private List<String> level_2_lists;

    private List<String> level_3_lists;

    /**
     * Level 1 is provinces, 2 is cities and 3 is counties; after a county pick it is left at 4 and
     * the popup is dismissed.
     */
    private int currentLevel = 1;// 1 2 3

    /**
     * The index picked at each level, or -1 until one is chosen. These indices point into the name
     * lists and also into provinceBean_list's nested city and county lists, so both must be in the
     * same order.
     */
    private int level_1_position = -1;

    private int level_2_position = -1;

    private int level_3_position = -1;

    private List<ProvinceBean> provinceBean_list;

    public AddressListViewAdapter(Context context, SelectAddressPopupWindow addressPopupWindow,
            ListView listView, TextView backStep, List<String> dataLists, List<ProvinceBean> provinceBean_list) {
        this.mContext = context;
        this.lists = dataLists;
        this.provinceBean_list = provinceBean_list;
        level_1_lists = new ArrayList<String>();
        level_2_lists = new ArrayList<String>();
        level_3_lists = new ArrayList<String>();
        level_1_lists.addAll(lists);
        this.addressPopupWindow = addressPopupWindow;
        this.listview = listView;
        this.back_step = backStep;
        // Always true here because the field starts at 1; level 1 has nothing to go back to.
        if (currentLevel == 1) {
            back_step.setVisibility(View.GONE);
        }
        isSelected = new HashMap<Integer, Boolean>();
        inflater = LayoutInflater.from(mContext);
        // resetSelection reads lists, so lists must be assigned first.
        resetSelection();

        back_step.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Going back clears the marks, restores the earlier level's list, re-checks the
                // row picked there and scrolls to it.
                if (currentLevel == 2) {
                    currentLevel--;
                    resetSelection();
                    back_step.setVisibility(View.GONE);
                    lists = level_1_lists;
                    isSelected.put(level_1_position, true);
                    notifyDataSetChanged();
                    listview.setSelection(level_1_position);
                } else if (currentLevel == 3) {
                    currentLevel--;
                    resetSelection();
                    // Back stays visible at level 2 because level 1 can still be reached.
                    back_step.setVisibility(View.VISIBLE);
                    lists = level_2_lists;
                    isSelected.put(level_2_position, true);
                    notifyDataSetChanged();
                    listview.setSelection(level_2_position);
                }
            }
        });
    }

    /**
     * Marks every index of the current list as unchecked. Index 0 is set outside the loop, so it
     * has an entry even when the list is empty. Keys are never removed, so entries left from a
     * longer earlier list stay in the map.
     */
    private void resetSelection() {
        isSelected.put(0, false);
        for (int i = 1; i < lists.size(); i++) {
            isSelected.put(i, false);
        }
    }

    @Override
    public int getCount() {
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_address_area, parent, false);
            vh.address_layout = (RelativeLayout) convertView.findViewById(R.id.address_layout);
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_goods);
            vh.address_name = (TextView) convertView.findViewById(R.id.address_name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The row position is stored as a string in the check box tag and parsed back when the row
        // is tapped.
        vh.checkBox.setTag("" + position);
        final ViewHolder holder = vh;
        vh.address_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: tapping the third province reads tag "2", so setNextData records
                // level_1_position 2 and loads that province's cities.
                holder.checkBox.setChecked(true);
                int p = Integer.parseInt((String) holder.checkBox.getTag());
                setNextData(p);

            }
        });
        vh.address_name.setText(lists.get(position));
        // Unboxing throws if the map has no entry for this position.
        vh.checkBox.setChecked(isSelected.get(position));
        return convertView;
    }

    public static class ViewHolder {
        CheckBox checkBox;

        TextView address_name;

        RelativeLayout address_layout;
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Only swaps the list being served; isSelected is left unchanged and the list view is not told
     * of the change.
     */
    public void setData(List<String> lists) {
        this.lists = lists;
    }

    /**
     * Records the tapped index for the current level, moves up one level, then loads the next
     * level's names or finishes the pick.
     */
    private void setNextData(int position) {
        resetSelection();

        if (currentLevel == 1) {
            level_1_position = position;
        } else if (currentLevel == 2) {
            level_2_position = position;
        } else if (currentLevel == 3) {
            level_3_position = position;
        }
        currentLevel++;
        if (currentLevel == 2) {
            back_step.setVisibility(View.VISIBLE);
            // Here position is the province index, the same as level_1_position just set.
            List<CityBean> city = provinceBean_list.get(position).getCity();
            if (!BaseUtils.isEmpty(city)) {

                level_2_lists.clear();
                for (int i = 0; i < city.size(); i++) {
                    level_2_lists.add(city.get(i).getRegion_name());
                }

                lists = level_2_lists;
                notifyDataSetChanged();
                listview.setSelection(0);
            } else {
                // A province with no cities ends the pick: its name is appended to
                // AddressEditActivity.lastAddress and shown in tv_area, and tv_area's tag holds
                // only the province region id.
                addressPopupWindow.dismiss();
                AddressEditActivity.lastAddress += level_1_lists.get(level_1_position) ;
                AddressEditActivity.tv_area.setText(AddressEditActivity.lastAddress);
                AddressEditActivity.tv_area.setTag("" + provinceBean_list.get(level_1_position).getRegion_id());
            }
        } else if (currentLevel == 3) {
            back_step.setVisibility(View.VISIBLE);

            List<CountyBean> county = provinceBean_list.get(level_1_position).getCity().get(level_2_position)
                    .getCounty();
            if (!BaseUtils.isEmpty(county)) {

                level_3_lists.clear();
                for (int i = 0; i < county.size(); i++) {
                    level_3_lists.add(county.get(i).getRegion_name());
                }
                
                lists = level_3_lists;
                notifyDataSetChanged();
                listview.setSelection(0);
            } else {
                addressPopupWindow.dismiss();
                AddressEditActivity.lastAddress += level_1_lists.get(level_1_position) + " "
                        + level_2_lists.get(level_2_position);
                AddressEditActivity.tv_area.setText(AddressEditActivity.lastAddress);
                // The tag lists region ids joined by commas, province first; for example, province
                // id 10 and city id 101 give "10,101".
                AddressEditActivity.tv_area.setTag(provinceBean_list.get(level_1_position).getRegion_id() + "," +
                        provinceBean_list.get(level_1_position).getCity().get(level_2_position).getRegion_id());
            }
        } else {

            // Reached after a county is picked, with currentLevel now 4. The three names are
            // joined by spaces and the three region ids by commas.
            addressPopupWindow.dismiss();
            AddressEditActivity.lastAddress += level_1_lists.get(level_1_position) + " "
                    + level_2_lists.get(level_2_position) + " "
                    + level_3_lists.get(level_3_position);
            AddressEditActivity.tv_area.setText(AddressEditActivity.lastAddress);
            
            AddressEditActivity.tv_area.setTag(
                    provinceBean_list.get(level_1_position).getRegion_id()+ "," +
                    provinceBean_list.get(level_1_position).getCity().get(level_2_position).getRegion_id()
                            + ","
                            + provinceBean_list.get(level_1_position).getCity().get(level_2_position).getCounty()
                                    .get(level_3_position).getRegion_id());

        }

    }

}
