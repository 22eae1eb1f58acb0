/*
 * Binds AccountsFlow items to the same three row types that the account flow list uses: date
 * headers, ad rows and entry rows. Layouts come from each item's LAYOUT_MODE through the
 * CommonSupport callbacks, and convert fills each row by its layout. Unlike the account flow list,
 * header rows show only the date, and icons are resolved with mContext inherited from
 * CommonAdapter.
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

public class CategoryFlowAdapter extends CommonAdapter<AccountsFlow> {
    private final Context context;
    public CategoryFlowAdapter(Context context, List<AccountsFlow> datas) {
        super(context, datas, new CommonAdapter.CommonSupport<AccountsFlow>() {
                @Override
                public int getLayoutId(int position, AccountsFlow item) {
                    // The layout is derived from the view type, so the recycling type and the
                    // inflated layout cannot disagree.
                    int viewType = getItemViewType(position, item);
                    switch (viewType) {
                        case AccountsFlow.LAYOUT_TITLE: {
                            return R.layout.list_item_accounts_flow_title;
                        }
                        case AccountsFlow.LAYOUT_AD: {
                            return R.layout.listitem_ad_native_express;
                        }
                        default: {
                            return R.layout.list_item_accounts_flow_item;
                        }
                    }
                }

                @Override
                public int getItemViewType(int position, AccountsFlow item) {
                    // Having an ad overrides the item's stored mode, and the override is written
                    // back into the item.
                    if (item.ad != null) {
                        item.LAYOUT_MODE = AccountsFlow.LAYOUT_AD;
                    } else {
                        return item.LAYOUT_MODE;
                    }
                    return item.LAYOUT_MODE;
                }

                @Override
                public int getViewTypeCount() {
                    // Three view types match the three layouts that getLayoutId returns.
                    return 3;
                }
            });
        this.context = context;
    }

    @Override
    public void convert(ViewHolder holder, AccountsFlow item) {

        switch (holder.getLayoutResId()) {
            case R.layout.listitem_ad_native_express: {
                // The ad is attached to the row's root view, so the ad layout's root must be a
                // ViewGroup.
                item.ad.into((ViewGroup) holder.getConvertView());
                break;
            }
            case R.layout.list_item_accounts_flow_title: {
                ((TextView) holder.getView(R.id.title)).setText(item.date);
                break;
            }
            case R.layout.list_item_accounts_flow_item: {


                final ImageView iconIv = (ImageView) holder.getView(R.id.category_icon);
                // The icon resource is looked up per item, using the adapter's inherited context.
                iconIv.setImageResource(item.getIconRes(mContext));
                final TextView categoryNameTv = (TextView) holder.getView(R.id.category_name);
                // Entries with no subcategory are labelled "未分类".
                categoryNameTv.setText(TextUtils.isEmpty(item.accountsTable.getSubCategory()) ? "未分类" : item.accountsTable.getSubCategory());
                final TextView remarkTv = (TextView) holder.getView(R.id.remark);
                remarkTv.setText(item.accountsTable.getRemark());
                // The remark view collapses when the remark is empty.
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
