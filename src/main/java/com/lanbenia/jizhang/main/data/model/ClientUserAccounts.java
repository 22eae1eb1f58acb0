/*
 * Pairs a ClientMetaBean with a ServerUserAccounts.DataBean payload. Both fields start null and
 * are set only through their setters.
 */
package com.lanbenia.jizhang.main.data.model;

public class ClientUserAccounts {

    private ClientMetaBean meta;
    private ServerUserAccounts.DataBean data;

    public ClientMetaBean getMeta() {
        return meta;
    }

    public void setMeta(ClientMetaBean meta) {
        this.meta = meta;
    }

    public ServerUserAccounts.DataBean getData() {
        return data;
    }

    public void setData(ServerUserAccounts.DataBean data) {
        this.data = data;
    }
}
