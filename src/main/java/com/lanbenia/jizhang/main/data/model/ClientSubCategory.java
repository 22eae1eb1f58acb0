/*
 * Pairs a ClientMetaBean with a ServerSubCategory.DataBean payload. Both fields start null and are
 * set only through their setters.
 */
package com.lanbenia.jizhang.main.data.model;

public class ClientSubCategory {

    private ClientMetaBean meta;
    private ServerSubCategory.DataBean data;

    public ClientMetaBean getMeta() {
        return meta;
    }

    public void setMeta(ClientMetaBean meta) {
        this.meta = meta;
    }

    public ServerSubCategory.DataBean getData() {
        return data;
    }

    public void setData(ServerSubCategory.DataBean data) {
        this.data = data;
    }
}
