/*
 * Binds category records to grid cells, each showing a name and an image fetched through the
 * global image loader. The list is held by reference rather than copied, so getCount and getView
 * always read the caller's current list. Cells are recycled, with their child views cached in a
 * holder stored as the root view's tag.
 */
package com.mivetix.adapter.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivetix.R;
import com.mivetix.bean.CategoryBean;
import com.mivetix.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 三级分类：图片与名称，名称的tag为分类id
 */
public class CategoryGridviewAdapter extends BaseAdapter {

    private Context mContext;
    private List<CategoryBean> mDatas;

    public CategoryGridviewAdapter(Context context, List<CategoryBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and looks up child views only for new cells; a recycled cell takes its holder
        // back from the tag instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category_grid, parent, false);
            holder.tv_cate_name = (TextView) convertView.findViewById(R.id.tv_cate_name);
            holder.iv_cate_img = (ImageView) convertView.findViewById(R.id.iv_cate_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CategoryBean bean = mDatas.get(position);
        holder.tv_cate_name.setText(bean.getCate_name());
        // This tag goes on the name TextView, separate from the holder tag on the cell root, so
        // code that has only the name view can read the category id back.
        holder.tv_cate_name.setTag(bean.getCate_id());
        // Runs on every bind, including for recycled cells, so a reused ImageView is pointed at
        // the current row's URL.
        ImageLoader.getInstance().displayImage(bean.getCate_image_url(), holder.iv_cate_img,
                ImageLoaderUtils.getDefaultOptions());
        return convertView;
    }

    static class ViewHolder {
        TextView tv_cate_name;
        ImageView iv_cate_img;
    }
}
