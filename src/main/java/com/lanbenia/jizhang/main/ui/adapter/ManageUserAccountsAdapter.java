/*
 * Lists user account books in a RecyclerView, in either a normal mode or a manage mode. Normal
 * mode marks one selected book with a check mark and lets the whole row be clicked. Manage mode
 * shows delete and edit controls and disables row clicks. The selection is held as UUIDs: every
 * setter clears mSelected before adding one, and lastSelectedUUID remembers the previous choice so
 * a click refreshes only the old and new rows. A book without a cover gets a drawable name built
 * from its position.
 */
package com.lanbenia.jizhang.main.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.ui.activity.EditUserAccountsActivity;
import com.lanbenia.jizhang.util.BaseRecyclerAdapter;
import com.lanbenia.jizhang.util.BaseRecyclerHolder;

import java.util.List;
import java.util.TreeSet;

public class ManageUserAccountsAdapter extends BaseRecyclerAdapter<UserAccountsTable> {

    /**
     * Holds at most one UUID, because every add is preceded by a clear.
     */
    private final TreeSet<String> mSelected = new TreeSet<>();
    /**
     * The previously selected book, whose row must be redrawn when another one is picked.
     */
    private String lastSelectedUUID;
    /**
     * Toggled by switchManageState. closeManageState resets it without notifying, so the change
     * only shows on the next rebind.
     */
    private boolean manageState;

    public ManageUserAccountsAdapter(Context context) {
        super(context, null, R.layout.list_item_choose_accounts);
    }

    @Override
    public void convert(BaseRecyclerHolder helper, UserAccountsTable item, int position) {
        View deleteIv = helper.getView(R.id.iv_delete);
        ImageView selectIv = (ImageView) helper.getView(R.id.iv_right);
        helper.getView(R.id.tv_edit).setVisibility(manageState ? View.VISIBLE : View.GONE);
        // In manage mode rows ignore clicks and show no selection. The right icon becomes a
        // clickable edit button.
        if (manageState) {
            helper.itemView.setClickable(false);
            helper.itemView.setSelected(false);
            deleteIv.setVisibility(View.VISIBLE);

            selectIv.setClickable(true);
            selectIv.setVisibility(View.VISIBLE);
            selectIv.setImageResource(R.drawable.edit);
        } else {
            helper.itemView.setClickable(true);
            // The check mark and selected state follow membership in mSelected, which is re-read
            // on every bind.
            boolean selected = mSelected.contains(item.getUUID());
            selectIv.setVisibility(selected ? View.VISIBLE : View.GONE);
            helper.itemView.setSelected(selected);

            deleteIv.setVisibility(View.GONE);
            selectIv.setClickable(false);
            selectIv.setImageResource(R.drawable.accounts_selected);
        }
        helper.setText(R.id.tv_accounts_name, item.getName());
        helper.setText(R.id.tv_accounts_count, mContext.getString(R.string.accounts_count, item.getAccounts_count()));

        String cover = item.getCover();
        if (TextUtils.isEmpty(cover)) {
            // With no stored cover, the name is built from the position modulo COVER_COUNT, so
            // default covers repeat in a cycle down the list.
            cover = mContext.getString(R.string.accounts_cover_, position % EditUserAccountsActivity.COVER_COUNT);
        }
        // The cover name is resolved to a drawable id at runtime. getIdentifier returns 0 when no
        // drawable has that name.
        helper.setImageResource(R.id.iv_accounts_img, mContext.getResources()
                .getIdentifier(cover, "drawable", mContext.getPackageName()));
    }

    public void setNewDataWithCurrentAccounts(List<UserAccountsTable> data, String uuid) {
        // An empty uuid leaves both the selection and the data unchanged.
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        mSelected.clear();
        mSelected.add(uuid);
        lastSelectedUUID = uuid;
        setNewData(data);
    }

    public void closeManageState() {
        manageState = false;
    }

    /**
     * Returns the new mode and rebinds every row, because each row's controls depend on it.
     */
    public boolean switchManageState() {
        manageState = !manageState;
        notifyDataSetChanged();
        return manageState;
    }

    public void setSelected(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        mSelected.clear();
        mSelected.add(uuid);
        lastSelectedUUID = uuid;
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(RecyclerView parent, BaseRecyclerHolder holder, int position) {
        // A null item for the position is ignored, which leaves the selection unchanged.
        final UserAccountsTable selectAccounts = getData(position);
        if (selectAccounts == null) {
            return;
        }
        mSelected.clear();
        mSelected.add(selectAccounts.getUUID());
        // The new row is refreshed first. Then the old row is found by UUID, and only after that
        // is the old UUID replaced.
        notifyItemChanged(position);
        // With no parent, a null layout manager is passed, so the old row is refreshed without
        // checking whether it is visible.
        notifyItemChangedByUUID(lastSelectedUUID, parent != null ? parent.getLayoutManager() : null);
        lastSelectedUUID = selectAccounts.getUUID();
    }

    public void notifyItemChangedByUUID(String uuid, RecyclerView.LayoutManager layoutManager) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        List<UserAccountsTable> datas = getData();
        // If the UUID is not in the list, position stays 0 and row 0 is refreshed instead.
        int position = 0;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getUUID().equals(uuid)) {
                position = i;
                break;
            }
        }

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            int first = llm.findFirstVisibleItemPosition();
            int last = llm.findLastVisibleItemPosition();

            // The old row is only refreshed when it is on screen, since off-screen rows rebind
            // anyway when they scroll back into view.
            if (position >= first && position <= last) {
                notifyItemChanged(position);
            }
        } else {
            notifyItemChanged(position);
        }
    }

    /**
     * A null item or one with an empty UUID counts as not selected.
     */
    public boolean isSelected(UserAccountsTable item) {
        if (item == null) {
            return false;
        }
        if (TextUtils.isEmpty(item.getUUID())) {
            return false;
        }
        return mSelected.contains(item.getUUID());
    }
}
