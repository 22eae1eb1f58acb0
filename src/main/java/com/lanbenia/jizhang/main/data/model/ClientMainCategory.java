/*
 * Pairs a ClientMetaBean with a ServerMainCategory.DataBean payload. Both fields start null and
 * are set only through their setters.
 */
package com.lanbenia.jizhang.main.data.model;

public class ClientMainCategory {

    private ClientMetaBean meta;
    private ServerMainCategory.DataBean data;

    public ClientMetaBean getMeta() {
        return meta;
    }

    public void setMeta(ClientMetaBean meta) {
        this.meta = meta;
    }

    public ServerMainCategory.DataBean getData() {
        return data;
    }

    public void setData(ServerMainCategory.DataBean data) {
        this.data = data;
    }
}
