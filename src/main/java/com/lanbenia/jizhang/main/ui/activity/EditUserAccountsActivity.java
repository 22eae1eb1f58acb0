/*
 * Reads the mode, the comma-joined names of the existing books and, in edit mode, the book as JSON
 * from the intent, then builds a row of cover images and a save button. Tapping a cover stores its
 * resource name in cover and re-fades the row. save checks the name against the list, then writes
 * or creates the book on a NonBlockTask with SyncDataLock. When that finishes it posts the list
 * event, plus a rename event if the book is the current one, and closes the page. The fields set
 * in onCreate are the state that save and its two runnables read later.
 */
package com.lanbenia.jizhang.main.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lanbenia.jizhang.BaseActivity;
import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.MyAppUtils;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.events.ChangeUserAccountsEvent;
import com.lanbenia.jizhang.events.UserAccountsListEvent;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.thread.lock.SyncDataLock;
import com.lanbenia.jizhang.main.ui.widget.MyOnClickListener;
import com.lanbenia.jizhang.util.GsonUtil;
import com.lanbenia.jizhang.util.NonBlockTask;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Creates (type 1) or edits (type 2) an account book's name and cover, from the extras the book list
 * passes; the list learns of it by UserAccountsListEvent.
 */
public class EditUserAccountsActivity extends BaseActivity {

    /**
     * Number of cover drawables offered, named by index 0 to COVER_COUNT - 1; a name with no
     * drawable resolves to id 0 and shows no image.
     */
    public static final int COVER_COUNT = 6;

    private EditText mNameEt;
    private LinearLayout mCoversLl;
    /**
     * 1 creates a book, 2 edits the one passed as USER_ACCOUNTS; a missing extra means 1.
     */
    private int type;
    /**
     * Set from the intent only in edit mode; in create mode the background runnable fills it with
     * the new book so the completion runnable can post it.
     */
    private UserAccountsTable userAccounts;
    /**
     * True when the edited book is the one currently selected; it stays false in create mode.
     */
    private boolean isCurrent;
    private List<String> names;
    /**
     * Resource name of the chosen cover; it starts at the first cover and is replaced by the
     * edited book's cover when that is not empty.
     */
    private String cover = "accounts_cover_0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!verifyIntent()) {
            return;
        }
        setContentView(R.layout.activity_edit_user_accounts);

        type = getIntent().getIntExtra("EDIT_USER_ACCOUNTS_ACTIVITY_TYPE", 1);
        String allNames = getIntent().getStringExtra("EDIT_USER_ACCOUNTS_ACTIVITY_NAMES");
        // A missing extra becomes an empty string, which splits into no names, so names is never
        // null; "家庭,旅行" gives two names.
        names = Arrays.asList(TextUtils.split(allNames == null ? "" : allNames, ","));
        initCustomActionBar(type == 2 ? "编辑账本" : "新建账本");
        mNameEt = findViewById(R.id.et_name);
        mCoversLl = findViewById(R.id.ll_covers);
        if (type == 2) {
            // Gson builds a new object from the JSON; the edits and the save are made on that
            // object.
            userAccounts = GsonUtil.getGson().fromJson(getIntent().getStringExtra("USER_ACCOUNTS"), UserAccountsTable.class);
            isCurrent = getIntent().getBooleanExtra("IS_CURRENT_SELECTED", false);
            mNameEt.setText(userAccounts.getName());
            if (!TextUtils.isEmpty(userAccounts.getCover())) {
                cover = userAccounts.getCover();
            }
        }
        initCovers();
        findViewById(R.id.btn_save).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                save();
            }
        });
    }

    /**
     * One image per cover; the chosen one is shown opaque, the others faded.
     */
    private void initCovers() {
        // Each cover is 38dp wide and four thirds as tall in integer pixels, e.g. 38 px at 1x
        // gives 38 * 4 / 3 = 50, with 8dp after each cover.
        int size = ConvertUtils.dp2px(38);
        for (int i = 0; i < COVER_COUNT; i++) {
            // The formatted name is the drawable name, the view's tag and the value put in cover,
            // so refreshCovers can match them by equals.
            final String name = getString(R.string.accounts_cover_, i);
            ImageView coverIv = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size * 4 / 3);
            lp.rightMargin = ConvertUtils.dp2px(8);
            coverIv.setLayoutParams(lp);
            coverIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            coverIv.setImageResource(getResources().getIdentifier(name, "drawable", getPackageName()));
            coverIv.setTag(name);
            coverIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cover = name;
                    refreshCovers();
                }
            });
            mCoversLl.addView(coverIv);
        }
        // Marks the starting cover, which may be the edited book's own.
        refreshCovers();
    }

    /**
     * Compares each child's tag with cover; if cover matches no tag, for instance a saved cover
     * outside the COVER_COUNT names, every image is faded.
     */
    private void refreshCovers() {
        for (int i = 0; i < mCoversLl.getChildCount(); i++) {
            View child = mCoversLl.getChildAt(i);
            child.setAlpha(cover.equals(child.getTag()) ? 1f : 0.3f);
        }
    }

    private void save() {
        // Trimming runs before both checks, so a name of only spaces counts as empty and " 家庭 "
        // matches "家庭".
        final String name = mNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort("请输入账本名称");
            return;
        }
        // In edit mode the book's own name is in the list too and may stay.
        if (names.contains(name) && !(type == 2 && name.equals(userAccounts.getName()))) {
            ToastUtils.showShort("账本名称已存在");
            return;
        }
        // The first runnable writes the book and the second reports it, reading the userAccounts
        // the first one set; SyncDataLock is handed to the task together with both.
        new NonBlockTask(new Runnable() {
            @Override
            public void run() {
                if (type == 2) {
                    userAccounts.setName(name);
                    userAccounts.setCover(cover);
                    userAccounts.saveUserAccounts();
                    if (isCurrent) {
                        // Keeps the app's cached current book in step with the copy just saved.
                        MyApp.setCurrUserAccounts(userAccounts);
                    }
                } else {
                    userAccounts = UserAccountsTable.createUserAccounts(MyAppUtils.getLoginUserId(), name, cover);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Edit posts TYPE_UPDATE and create posts TYPE_ADD, each carrying the saved or the
                // new book.
                UserAccountsListEvent event = new UserAccountsListEvent(type == 2 ? UserAccountsListEvent.TYPE_UPDATE : UserAccountsListEvent.TYPE_ADD);
                event.data = userAccounts;
                EventBus.getDefault().post(event);
                // Only the current book's name is shown elsewhere, so only then is the new name
                // sent; the cover is not part of this event.
                if (isCurrent) {
                    ChangeUserAccountsEvent changeEvent = new ChangeUserAccountsEvent(ChangeUserAccountsEvent.TYPE_CHANGE);
                    changeEvent.name = name;
                    EventBus.getDefault().post(changeEvent);
                }
                // The page closes only after both events are posted.
                finish();
            }
        }, SyncDataLock.class).start();
    }
}
