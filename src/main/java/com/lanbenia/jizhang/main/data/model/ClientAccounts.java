/*
 * Pairs a ClientMetaBean with a ServerAccounts.DataBean payload. Both fields start null and are
 * set only through their setters.
 */
package com.lanbenia.jizhang.main.data.model;

public class ClientAccounts {

    private ClientMetaBean meta;
    private ServerAccounts.DataBean data;

    public ClientMetaBean getMeta() {
        return meta;
    }

    public void setMeta(ClientMetaBean meta) {
        this.meta = meta;
    }

    public ServerAccounts.DataBean getData() {
        return data;
    }

    public void setData(ServerAccounts.DataBean data) {
        this.data = data;
    }
}
