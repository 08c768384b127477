/*
 * Binds each PermissionItemInfo to one row of the layout passed in, showing its title and, when it
 * has one, its icon.
 */
package com.example.eyeprotector.ui.utils;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.eyeprotector.R;
import com.example.eyeprotector.bean.PermissionItemInfo;

import java.util.List;

public class PermissionRvAdapter extends BaseQuickAdapter<PermissionItemInfo, BaseViewHolder> {

    public PermissionRvAdapter(int layoutResId, List<PermissionItemInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PermissionItemInfo item) {
        helper.setText(R.id.item_permission_title_tv, item.getTitle());
        // A resource id of 0 or less skips setImageResource, so the row keeps whatever image its
        // view already has.
        if (item.getResId() > 0) {
            ((ImageView) helper.getView(R.id.iv_logo)).setImageResource(item.getResId());
        }
    }
}
