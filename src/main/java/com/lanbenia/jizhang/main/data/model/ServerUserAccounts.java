/*
 * Wraps one book row from pull/ as a read-only meta part and a settable data part; PullBean keeps
 * these in user_accounts_sync_data.
 */
package com.lanbenia.jizhang.main.data.model;

/**
 * A book as the sync server sends it in pull/.
 */
public class ServerUserAccounts {

    private MetaBean meta;
    private DataBean data;

    public MetaBean getMeta() {
        return meta;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * action: -1 delete, 0 ignore, 1 insert, 2 update; version: the server's version of the row.
     */
    public static class MetaBean {
        /**
         * Reads 0, the ignore code, when unset.
         */
        private int action;
        private int version;

        public int getAction() {
            return action;
        }

        public int getVersion() {
            return version;
        }
    }

    public static class DataBean {
        /**
         * Identifies the book on its own, since books carry no accounts_uuid; PushBean.FailItem
         * keys refused books by uuid only.
         */
        private String uuid;
        private String name;
        private String cover;
        /**
         * Boxed, so it stays null when the answer omits it.
         */
        private Long create_ts;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public Long getCreate_ts() {
            return create_ts;
        }

        public void setCreate_ts(Long create_ts) {
            this.create_ts = create_ts;
        }
    }
}
