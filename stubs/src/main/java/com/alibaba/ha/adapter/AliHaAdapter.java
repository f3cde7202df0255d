/* Stand-in for Aliyun EMAS HA (com.alibaba.ha.adapter, crash reporting): only the members this app calls; not the real library. */
package com.alibaba.ha.adapter;

/** Reports nothing; keeps the user nick it is given. */
public class AliHaAdapter {

    private static final AliHaAdapter INSTANCE = new AliHaAdapter();

    private String userNick;

    private AliHaAdapter() {
    }

    public static AliHaAdapter getInstance() {
        return INSTANCE;
    }

    public void updateUserNick(String userNick) {
        this.userNick = userNick;
    }
}
