/*
 * Shows category tags as rows with an icon chosen from the tag's cate_str key, the category name,
 * and a tick image. Only the row whose key equals the cateStr given to the constructor is ticked.
 * Rows are reused through a ViewHolder kept in the row's tag.
 */
package com.mivetix.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.bean.TagsBean;
import com.mivetix.util.StringUtils;

import java.util.List;

public class TagsListViewAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<TagsBean> mDatas;
    /**
     * Key of the category to tick, fixed at construction; when it is empty, no row is ticked.
     */
    private String mCateStr;

    public TagsListViewAdapter(Context context, List<TagsBean> lists, String cateStr) {
        this.mContext = context;
        this.mDatas = lists;
        this.mInflater = LayoutInflater.from(mContext);
        this.mCateStr = cateStr;
    }

    public int getCount() {
        return mDatas.size();
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_tags, null);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_tick = (ImageView) convertView.findViewById(R.id.iv_tick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 按分类标识选择图标
        String cateStr = mDatas.get(position).getCate_str();
        // A switch on a String throws NullPointerException when cate_str is null. An unknown key
        // hits default and leaves the icon unchanged, so a recycled row keeps the icon of the
        // category it showed before.
        switch (cateStr) {
		case "appliance":
			holder.iv_icon.setImageResource(R.drawable.appliance);
			break;
		case "jewelry":
			holder.iv_icon.setImageResource(R.drawable.jewelry);
			break;
		case "beauty":
			holder.iv_icon.setImageResource(R.drawable.beauty);
			break;
		case "men":
			holder.iv_icon.setImageResource(R.drawable.men);
			break;
		case "bags":
			holder.iv_icon.setImageResource(R.drawable.bags);
			break;
		case "child":
			holder.iv_icon.setImageResource(R.drawable.child);
			break;
		case "shoes":
			holder.iv_icon.setImageResource(R.drawable.shoes);
			break;
		case "women":
			holder.iv_icon.setImageResource(R.drawable.women);
			break;
		default:
			break;
		}
        
        
        holder.tv_name.setText(mDatas.get(position).getCate_name());
        // The match is exact and case-sensitive; for example, cateStr "shoes" ticks only the row
        // whose key is shoes, and every other row is reset to the unchecked image.
        if (StringUtils.isEmpty(mCateStr) || !mCateStr.equals(cateStr)) {
            holder.iv_tick.setImageResource(R.drawable.checkbox_normal);
        } else {
            holder.iv_tick.setImageResource(R.drawable.checkbox_press);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView iv_icon, iv_tick;
        TextView tv_name;
    }

}
