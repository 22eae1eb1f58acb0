package com.lanbenia.jizhang.main.data.model;

/**
 * Answer of the update check: update 1 when a newer version is served, 0 when this one is the latest.
 */
public class UpdateBean {

    private int update;
    private InfoBean info;

    public int getUpdate() {
        return update;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private int force;
        private String url;
        private String new_version;
        private String desc;

        public int getForce() {
            return force;
        }

        public String getUrl() {
            return url;
        }

        public String getNew_version() {
            return new_version;
        }

        public String getDesc() {
            return desc;
        }
    }
}
