/*
 * Two-outcome callback delivering a TradingHistory on success, or a bare failure signal.
 */
package com.mellevik.org.interfaces;

import com.mellevik.org.model.TradingHistory;

public interface HistoryCallBack {

    void onSuccess(TradingHistory tradingHistory);
    void onFailure();
}
