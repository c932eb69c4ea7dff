/*
 * Endless-scroll hook that appends whatever activity.loadNextPage(5) returns to displayRows and
 * refreshes the adapter.
 */
package com.gallenex.ledgerbooks;

import android.util.Log;

import java.util.List;

class LoadMoreScrollListener extends BalanceViewActivity.EndlessScrollListener {
    final BalanceViewActivity activity;
    LoadMoreScrollListener(BalanceViewActivity activity, int threshold) {
        // The qualified super call is required because EndlessScrollListener is an inner class
        // needing an enclosing activity.
        activity.super(threshold);
        this.activity = activity;
    }

    @Override
    public void onLoadMore(int page , int totalItemsCount) {
        Log.e("InfSrl: " , "onScroll().loadMore(page: "+page+" totalItemsCount: "+totalItemsCount+");");
        List segItemData = activity.loadNextPage(5);
        activity.displayRows.addAll(segItemData);
        activity.rowAdapter.notifyDataSetChanged();
    }
}
