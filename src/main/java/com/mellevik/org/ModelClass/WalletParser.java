/*
 * Keeps the WalletsFragment passed to its constructor in a package-visible field.
 */
package com.mellevik.org.ModelClass;

import com.mellevik.org.fragment.WalletsFragment;

public class WalletParser {
    WalletsFragment ctx;

    public WalletParser(WalletsFragment ctx) {
        this.ctx = ctx;
    }

    public void getpaymentHistoryMobile() {
    }
}
