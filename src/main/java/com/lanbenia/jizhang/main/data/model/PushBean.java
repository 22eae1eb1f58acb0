package com.lanbenia.jizhang.main.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the sync server's push/: the rows it refused. Rows not listed were taken.
 */
public class PushBean extends AbstractBaseData {

    private List<FailItem> user_accounts_sync_fail_list = new ArrayList<>();
    private List<FailItem> main_category_sync_fail_list = new ArrayList<>();
    private List<FailItem> sub_category_sync_fail_list = new ArrayList<>();
    private List<FailItem> accounts_sync_fail_list = new ArrayList<>();

    public List<FailItem> getUser_accounts_sync_fail_list() {
        return user_accounts_sync_fail_list;
    }

    public List<FailItem> getMain_category_sync_fail_list() {
        return main_category_sync_fail_list;
    }

    public List<FailItem> getSub_category_sync_fail_list() {
        return sub_category_sync_fail_list;
    }

    public List<FailItem> getAccounts_sync_fail_list() {
        return accounts_sync_fail_list;
    }

    /**
     * Matches a refused row to its local sync row (SearchLocalDataInter.getSelfUnique).
     */
    public interface SearchUniqueIdentify {
        String getSelfUnique();
    }

    /**
     * A refused row: books are known by uuid, categories and entries by accounts_uuid + uuid.
     */
    public static class FailItem implements SearchUniqueIdentify {
        private String uuid;
        private String accounts_uuid;

        @Override
        public String getSelfUnique() {
            return accounts_uuid == null ? uuid : accounts_uuid + uuid;
        }
    }
}
