package com.quabemex.bbs.view.announce.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quabemex.bbs.model.api.announces.Announce;

/**
 * ViewHolder for announces feed list adapter.
 */
class AnnounceItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * @param attachTo Parent view.
     */
    AnnounceItemViewHolder(ViewGroup attachTo) {
        // attachTo only supplies the context. The new row view is not added to it here.
        super(new AnnounceListItemView(attachTo.getContext()));
    }

    /**
     * Sets an announce item information to this view holder's view.
     *
     * @param context Context used to resolve strings.
     * @param announce Announce item to display.
     * @param displayDate Indicates whether to display the announce date tile or not.
     */
    void setItem(Context context, Announce announce, boolean displayDate) {
        ((AnnounceListItemView) itemView).displayAnnounce(context, announce, displayDate);
    }
}
