/*
 * Adapts a list of maps to the rows of the call prompt dialog's list. Each map may hold a String
 * under "text", a drawable resource id under "imageView" and a Boolean under "prompt". getView
 * inflates a row once, caches its three child views in a ViewHold tag and rebinds whichever keys
 * are present on each call. Positions past the end of the list are tolerated by getItem and
 * getView instead of throwing.
 */
package com.hihonor.associateassistant.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.DisplayUtils;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 手机呼叫提示弹窗中间的listView适配器
 *
 */
public class CallListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is held by reference, so changes to it appear on the next getCount or getView.
     */
    private List<Map<String, Object>> data;

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param data 数据
     */
    public CallListViewAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * 获取adapter中指定item
     *
     * @param position item位置
     * @return item
     */
    @Override
    public Optional<Object> getItem(int position) {
        // A position at or past the size gives an empty Optional, and so does a null map stored in
        // the list.
        if (this.data.size() <= position) {
            return Optional.ofNullable(null);
        }
        return Optional.ofNullable(data.get(position));
    }

    /**
     * 获取adapter数量
     *
     * @return 数量
     */
    @Override
    public int getCount() {
        return this.data.size();
    }

    /**
     * 获取指定索引位置item渲染后的view
     *
     * @param position 索引位置
     * @param convertView item渲染view
     * @param parent 渲染view根路径
     * @return 渲染后view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 索引越界时直接返回原view
        if (this.data.size() <= position) {
            // Returns convertView unchanged, which is null when no view was offered for recycling.
            return convertView;
        }

        ViewHold view;
        // Keys below are rebound only when their value has the expected type; an absent or
        // mistyped key leaves that child as it was, so a recycled row keeps the previous item's
        // text, image or prompt state.
        Map<String, Object> curItem = this.data.get(position);
        if (convertView == null) {
            // Inflating with a null parent drops the layout's root parameters, which is why the
            // row height is set explicitly below.
            convertView =
                    LayoutInflater.from(this.context).inflate(R.layout.call_prompt_list_item, null);
            // 获取item布局，并设置高度
            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            (int) DisplayUtils.convertDpToPixel(36, this.context));
            view = new ViewHold();
            // Each newly inflated row gets a full-width, 36 dp high layout; recycled rows keep the
            // parameters set here.
            convertView.setLayoutParams(lp);
            view.titleView = convertView.findViewById(R.id.call_prompt_list_item_tv);
            view.subTextView = convertView.findViewById(R.id.call_prompt_list_item_sub_tv);
            view.imageView = convertView.findViewById(R.id.call_prompt_list_item_image);
            convertView.setTag(view);
        } else {
            if (convertView.getTag() instanceof ViewHold) {
                view = (ViewHold) convertView.getTag();
            } else {
                // A recycled view without a ViewHold tag is returned unbound rather than
                // re-inflated.
                return convertView;
            }
        }

        // 设置item的text
        if (curItem.get("text") instanceof String) {
            String curItemText = (String) curItem.get("text");
            view.titleView.setText(curItemText);
        }

        // 设置item的图片资源
        if (curItem.get("imageView") instanceof Integer) {
            // The Integer is unboxed and resolved as a drawable resource id through the adapter's
            // context.
            int curItemImage = (int) curItem.get("imageView");
            Drawable drawable = context.getResources().getDrawable(curItemImage, null);
            view.imageView.setImageDrawable(drawable);
        }

        if (curItem.get("prompt") instanceof Boolean) {
            Boolean curItemPrompt = (Boolean) curItem.get("prompt");
            // true shows the sub text with the connect_tips_new_3 string; false uses GONE so the
            // sub text takes no space in the row.
            if (curItemPrompt) {
                view.subTextView.setVisibility(View.VISIBLE);
                view.subTextView.setText(R.string.connect_tips_new_3);
            } else {
                view.subTextView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * 返回指定索引位置item的ID
     *
     * @param position 索引位置
     * @return ID
     */
    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an item's id changes when the list is reordered.
        return position;
    }

    /**
     * Caches the row's three child views so rebinding does not repeat the findViewById calls.
     */
    private static class ViewHold {
        HwTextView titleView;
        HwTextView subTextView;
        ImageView imageView;
    }
}
