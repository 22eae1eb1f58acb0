/*
 * Binds a list of AccountsFlow items to three row layouts: date headers with a total price, ad
 * rows, and single-entry rows. The CommonSupport callbacks pick a layout from each item's
 * LAYOUT_MODE. convert then fills the row by switching on the layout the holder reports, so the
 * two stay consistent.
 */
package com.lanbenia.jizhang.main.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.main.data.model.AccountsFlow;
import com.lanbenia.jizhang.util.abslistview.CommonAdapter;
import com.lanbenia.jizhang.util.abslistview.ViewHolder;

import java.util.List;

public class AccountsFlowAdapter extends CommonAdapter<AccountsFlow> {

    private final Context context;

    public AccountsFlowAdapter(Context context, List<AccountsFlow> datas) {
        super(context, datas, new CommonAdapter.CommonSupport<AccountsFlow>() {
            @Override
            public int getLayoutId(int position, AccountsFlow item) {
                // The layout is chosen from the same view type the list uses for recycling, so a
                // recycled view always matches its layout.
                int viewType = getItemViewType(position, item);
                switch (viewType) {
                    case AccountsFlow.LAYOUT_TITLE: {
                        return R.layout.list_item_accounts_flow_title;
                    }
                    case AccountsFlow.LAYOUT_AD: {
                        return R.layout.listitem_ad_native_express;
                    }
                    // Any mode other than title or ad falls back to the entry row layout.
                    default: {
                        return R.layout.list_item_accounts_flow_item;
                    }
                }
            }
            @Override
            public int getViewTypeCount() {
                // Must equal the number of distinct layouts that getLayoutId can return, which is
                // three.
                return 3;
            }
            @Override
            public int getItemViewType(int position, AccountsFlow item) {
                // An item carrying an ad is rewritten to LAYOUT_AD in place, so later calls and
                // convert treat it as an ad row whatever mode it had. Items without an ad keep
                // their stored mode.
                if (item.ad != null) {
                    item.LAYOUT_MODE = AccountsFlow.LAYOUT_AD;
                } else {
                    return item.LAYOUT_MODE;
                }
                return item.LAYOUT_MODE;
            }
        });
        this.context = context;
    }

    @Override
    public void convert(ViewHolder holder, AccountsFlow item) {
        switch (holder.getLayoutResId()) {
            case R.layout.listitem_ad_native_express: {
                // The ad fills the row's root ViewGroup, which is why the ad layout's root must be
                // a ViewGroup.
                item.ad.into((ViewGroup) holder.getConvertView());
                break;
            }
            case R.layout.list_item_accounts_flow_title: {
                ((TextView) holder.getView(R.id.title)).setText(item.date);
                final TextView priceTv = (TextView) holder.getView(R.id.price);
                // The header price is made visible on every bind, so a row never keeps a hidden
                // price view.
                priceTv.setVisibility(View.VISIBLE);
                priceTv.setText(item.getTotalPriceDisplay());
                break;
            }
            case R.layout.list_item_accounts_flow_item: {
                final ImageView iconIv = (ImageView) holder.getView(R.id.category_icon);
                iconIv.setImageResource(item.getIconRes(context));
                final TextView categoryNameTv = (TextView) holder.getView(R.id.category_name);
                // An empty subcategory shows the placeholder "未分类" instead of a blank name.
                categoryNameTv.setText(TextUtils.isEmpty(item.accountsTable.getSubCategory()) ? "未分类" : item.accountsTable.getSubCategory());
                final TextView remarkTv = (TextView) holder.getView(R.id.remark);
                remarkTv.setText(item.accountsTable.getRemark());
                // An empty remark hides the remark view so the row does not keep an empty line.
                remarkTv.setVisibility(TextUtils.isEmpty(item.accountsTable.getRemark()) ? View.GONE : View.VISIBLE);
                final TextView priceTv = (TextView) holder.getView(R.id.price);
                priceTv.setText(item.getPriceDisplay());
                break;
            }
            default:
                break;
        }
    }
}
