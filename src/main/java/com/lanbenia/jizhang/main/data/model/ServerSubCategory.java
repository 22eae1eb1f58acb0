/*
 * Wraps one sub category row from pull/ as a read-only meta part and a settable data part;
 * PullBean keeps these in sub_category_data. Besides the fields a main category has, the data
 * names its main category by main_name and carries a count.
 */
package com.lanbenia.jizhang.main.data.model;

/**
 * A sub category as the sync server sends it in pull/.
 */
public class ServerSubCategory {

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
         * Reads 0, the ignore code, when the answer sets no action.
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
         * Paired with accounts_uuid, this forms the row's key.
         */
        private String uuid;
        private String accounts_uuid;
        private String name;
        /**
         * Links the sub category to its main category by name, not by uuid, the same pairing of
         * main name and sub name that WarpSubCategory uses.
         */
        private String main_name;
        private Long count;
        /**
         * Primitive int, so it reads 0 when absent, while count, create_ts and weight are boxed
         * and stay null.
         */
        private int accounts_type;
        private Long create_ts;
        private String icon;
        private Integer weight;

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

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMain_name() {
            return main_name;
        }

        public void setMain_name(String main_name) {
            this.main_name = main_name;
        }

        public Long getCount() {
            return count;
        }

        public void setCount(Long count) {
            this.count = count;
        }

        public int getAccounts_type() {
            return accounts_type;
        }

        /**
         * Unboxes its Integer argument, so null throws a NullPointerException.
         */
        public void setAccounts_type(Integer accounts_type) {
            this.accounts_type = accounts_type;
        }

        public Long getCreate_ts() {
            return create_ts;
        }

        public void setCreate_ts(Long create_ts) {
            this.create_ts = create_ts;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public Integer getWeight() {
            return weight;
        }

        public void setWeight(Integer weight) {
            this.weight = weight;
        }
    }
}
