/*
 * Binds PermissionInfo items to rows of one layout, showing each item's icon resource, title and
 * content text. No click handling is attached, so the rows only display information.
 */
package com.ixrelin.esong.permission;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.esong.R;
import com.ixrelin.esong.entity.PermissionInfo;
import com.ixrelin.restructure.sdk.base.BaseViewHolder;
import com.ixrelin.restructure.sdk.base.SingleBaseAdapter;

/**
 * 类描述：申请权限
 */
public class ApplyPermissionAdapter extends SingleBaseAdapter<PermissionInfo> {

    public ApplyPermissionAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.common_module_item_apply_permission;
    }

    @Override
    protected void binderData(BaseViewHolder viewHolder, PermissionInfo item, int position) {
        // These ids must exist in the item layout; a missing view makes the cast or setter fail
        // when the row is bound.
        ImageView iconIv = (ImageView) viewHolder.getView(R.id.iv_permission);
        TextView titleTv = (TextView) viewHolder.getView(R.id.tv_title);
        TextView contentTv = (TextView) viewHolder.getView(R.id.tv_content);

        iconIv.setImageResource(item.getIcon());
        titleTv.setText(item.getTitle());
        contentTv.setText(item.getContent());
    }
}
