/*
 * Paging callback receiving a page number, an untyped object and a filter flag.
 */
package com.mellevik.org.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore(int pageno, Object obj, boolean isFilter);
}
