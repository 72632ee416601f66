/*
 * Holds the trailing loader row of the announce feed, inflated from its own layout against the
 * RecyclerView parent.
 */
package com.quabemex.bbs.view.announce.feed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabemex.bbs.R;

/**
 * Recycler view holder for item loader
 */
class FeedLoaderViewHolder extends RecyclerView.ViewHolder {
    private static View getLoaderView(ViewGroup parent) {
        return LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.announces_feed_listview_item_loader, parent, false);
    }

    FeedLoaderViewHolder(ViewGroup parent) {
        super(getLoaderView(parent));

        // Keeps this holder out of the recycled pool, so each loader row is inflated fresh.
        setIsRecyclable(false);
    }
}
