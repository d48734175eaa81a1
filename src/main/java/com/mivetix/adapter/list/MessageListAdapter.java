/*
 * Renders MessageBean items into item_message rows with a heading, content text, image and
 * formatted push time, reusing rows through a ViewHolder tag. The type string is parsed once per
 * bind and drives two separate choices: the heading text, and whether the image is a bundled
 * drawable or is loaded remotely. The raw push time is formatted by StringUtils.formatMsgListDate.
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
import com.mivetix.bean.MessageBean;
import com.mivetix.util.ImageLoaderUtils;
import com.mivetix.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    private List<MessageBean> mDatas;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public MessageListAdapter(Context context, List<MessageBean> datas) {
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtils.getDefaultOptions();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int pos) {
        return mDatas.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_message, null);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Read once per bind; type, title, content, image and push time below all come from this
        // bean.
        MessageBean bean = mDatas.get(pos);
        //消息类型
        int type = Integer.valueOf(bean.getType());
        // type must be a numeric string, or Integer.valueOf throws NumberFormatException. Types 0,
        // 1, 3 and 4 show the title, and 2 and 5 show fixed labels. Any other value shows no
        // heading.
        if (type == 0) {
            holder.tv_type.setText(bean.getTitle());
        } else if (type == 1) {
            holder.tv_type.setText(bean.getTitle());
        } else if (type == 2) {
            holder.tv_type.setText("订单信息");
        } else if (type == 3) {
            holder.tv_type.setText(bean.getTitle());
        } else if (type == 4) {
            holder.tv_type.setText(bean.getTitle());
        } else if (type == 5) {
            holder.tv_type.setText("客服反馈");
        } else {
            // Clearing is needed because a recycled row would otherwise keep the heading of the
            // message it showed before.
            holder.tv_type.setText("");
        }
        //信息内容
        holder.tv_content.setText(bean.getContent());
        //消息图片
        if (type == 2) {
            // Types 2 to 5 use bundled icons. Types 0, 1 and any other value fall through to the
            // remote image, so each type's icon choice differs from its heading choice above.
            holder.iv_img.setImageResource(R.drawable.message_order);
        } else if (type == 3) {
            holder.iv_img.setImageResource(R.drawable.ic_shangpinshangjia);
        } else if (type == 4) {
            holder.iv_img.setImageResource(R.drawable.ic_shangpinxiajia);
        } else if (type == 5) {
            holder.iv_img.setImageResource(R.drawable.message_service);
        } else {
            // The image value is a relative path joined to a fixed image host prefix; every branch
            // sets the image, so a recycled row never keeps its previous picture source.
            imageLoader.displayImage("http://pic.mall.example/" + bean.getImg_url(), holder.iv_img, options);
        }

        //发布时间
        String date = bean.getPush_time();
        // The raw push time string is passed unchanged, and the helper decides the displayed form.
        holder.tv_date.setText(StringUtils.formatMsgListDate(date));

        return convertView;
    }

    /**
     * Holds the four child views looked up once per inflated row.
     */
    class ViewHolder {
        ImageView iv_img;
        TextView tv_content, tv_type, tv_date;
    }

}
