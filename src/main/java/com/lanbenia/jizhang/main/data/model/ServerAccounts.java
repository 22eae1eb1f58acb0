/*
 * Wraps one entry row from pull/ in two parts: a meta part saying what to do with the row and at
 * which server version, and a data part with the row's fields. PullBean collects these in
 * accounts_sync_data. Only the data part has setters, so the meta part can only be read once it is
 * filled.
 */
package com.lanbenia.jizhang.main.data.model;

/**
 * An entry as the sync server sends it in pull/.
 */
public class ServerAccounts {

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
         * An unset action reads 0, which by the listed codes means ignore.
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
         * Together with accounts_uuid, forms the row's key, the same way PushBean.FailItem keys
         * refused entries.
         */
        private String uuid;
        private String accounts_uuid;
        /**
         * Primitive, so it reads 0 when absent, unlike the boxed fields below, which stay null.
         */
        private int accounts_type;
        private Long accounts_ts;
        private String main_category;
        private String sub_category;
        /**
         * Boxed Double, so code that unboxes it needs a null check first.
         */
        private Double price;
        private Long write_ts;
        private String remark;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getAccounts_uuid() {
            return accounts_uuid;
        }

        public void setAccounts_uuid(String accounts_uuid) {
            this.accounts_uuid = accounts_uuid;
        }

        public int getAccounts_type() {
            return accounts_type;
        }

        /**
         * Takes an Integer but stores an int, so the argument is unboxed and must not be null, or
         * a NullPointerException is thrown.
         */
        public void setAccounts_type(Integer accounts_type) {
            this.accounts_type = accounts_type;
        }

        public Long getAccounts_ts() {
            return accounts_ts;
        }

        public void setAccounts_ts(Long accounts_ts) {
            this.accounts_ts = accounts_ts;
        }

        public String getMain_category() {
            return main_category;
        }

        public void setMain_category(String main_category) {
            this.main_category = main_category;
        }

        public String getSub_category() {
            return sub_category;
        }

        public void setSub_category(String sub_category) {
            this.sub_category = sub_category;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        public Long getWrite_ts() {
            return write_ts;
        }

        public void setWrite_ts(Long write_ts) {
            this.write_ts = write_ts;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
