/*
 * Backs a RecyclerView feed of announces: a list of Announce rows, followed by one loader row
 * while mShowLoader is set. The owning fragment replaces the list with addFirstPage, extends it
 * with appendPage, removes rows by id and toggles the loader, and each change ends in a notify
 * call so the view rebinds. Binding decides for each row whether to show a date header by
 * comparing it with the row above, and row clicks go to the listener. The mark methods change a
 * flag on the matching Announce object in place and rebind only the affected rows.
 */
package com.quabemex.bbs.view.announce.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quabemex.bbs.model.api.announces.Announce;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for announce feed
 */
class AnnouncesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; the loader type only ever sits at the position just
     * past the last announce.
     */
    private static final int VIEW_TYPE_ANNOUNCE = 0;
    private static final int VIEW_TYPE_LOADER = 1;

    /**
     * Announce rows in display order; adapter positions 0 to size-1 map directly onto this list.
     */
    private List<Announce> mAnnounces = new ArrayList<>();
    /**
     * When false, no row shows a date header, whatever its neighbours are.
     */
    private boolean mShowHeaders = true;
    /**
     * Adds one extra trailing row for the page loader; getItemCount reads it.
     */
    private boolean mShowLoader = false;
    private Context mContext;
    private AnnounceAdapterListener mListener;

    AnnouncesAdapter(Context context) {
        mContext = context;
    }

    public void setListener(AnnounceAdapterListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_ANNOUNCE:
                return new AnnounceItemViewHolder(parent);
            case VIEW_TYPE_LOADER:
                return new FeedLoaderViewHolder(parent);
        }

        // Reached for any view type other than the two constants.
        throw new RuntimeException("Unsupportable view type");
    }

    /**
     * 1. If there is no previous announce - show header,
     * 2. If previous announce has same dates label as current - do not show,
     * 3. If current and prev is vip - hide,
     * 4. Otherwise - show.
     */
    private boolean isDateHeaderVisible(Announce current, int position) {
        final boolean visible;

        if (position == 0) {
            visible = true;
        } else {
            final Announce prev = mAnnounces.get(position - 1);
            final boolean hasSameDateLabel = current.getTimestampDisplayable()
                    .equalsIgnoreCase(prev.getTimestampDisplayable());

            // For example, if prev and current are both vip, this is false even when their labels
            // differ; if current is vip, prev is not, and the labels differ, it is true.
            visible = (!current.isVip() || !prev.isVip()) && !hasSameDateLabel;
        }
        return visible;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_ANNOUNCE:
                final Announce announce = mAnnounces.get(position);
                // mShowHeaders is checked first, so when headers are off isDateHeaderVisible is
                // not called.
                final boolean isHeaderVisible = mShowHeaders && isDateHeaderVisible(announce, position);

                ((AnnounceItemViewHolder) holder).setItem(mContext, announce, isHeaderVisible);
                // The listener is set again on every bind, so a recycled row reports the announce
                // it was bound to last, not the one it first showed.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) mListener.onShowAnnounceDetail(announce);
                    }
                });
                break;
            // The loader row has nothing to bind.
            case VIEW_TYPE_LOADER:
                break;
            default:
                throw new RuntimeException("Unsupportable view type");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 10 announces and the loader on, getItemCount is 11 and position 10 is
        // the loader.
        return position < mAnnounces.size() ? VIEW_TYPE_ANNOUNCE : VIEW_TYPE_LOADER;
    }

    /**
     * Returns null for the loader position or any position past the announces.
     */
    Announce getItem(int position) {
        if (mAnnounces.size() > position) {
            return mAnnounces.get(position);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return mAnnounces.size() + (mShowLoader ? 1 : 0);
    }

    /**
     * Counts announces only, without the loader row; the search fragment logs it as the next page
     * offset.
     */
    public int getCount() {
        return mAnnounces.size();
    }

    /**
     * Replaces the whole list, so any pages appended before are dropped.
     */
    void addFirstPage(List<Announce> announces) {
        mAnnounces.clear();
        mAnnounces.addAll(announces);
        notifyDataSetChanged();
    }

    /**
     * Skips announces the list already holds by List.contains, which uses Announce.equals, so
     * overlapping pages do not add duplicate rows.
     */
    void appendPage(List<Announce> announces) {
        for (Announce announce : announces) {
            if (!mAnnounces.contains(announce)) {
                mAnnounces.add(announce);
            }
        }
        notifyDataSetChanged();
    }

    private Announce getItemById(String id) {
        for (Announce announce : mAnnounces) {
            if (announce.getId().equals(id)) {
                return announce;
            }
        }

        return null;
    }

    void markVip(String id) {
        Announce announce = getItemById(id);
        // An unknown id leaves the adapter unchanged and triggers no notify; the same holds in
        // markRead and markAnswered.
        if (null != announce) {
            announce.setVip(true);
            // Changes the shared announce object in place and rebinds its own row and the next,
            // whose date header depends on this row's vip flag.
            final int index = mAnnounces.indexOf(announce);
            notifyItemRangeChanged(index, index + 1 < getItemCount() ? 2 : 1);
        }
    }

    void markRead(String id) {
        Announce announce = getItemById(id);
        if (null != announce) {
            announce.setViewedBefore(true);
            notifyItemChanged(mAnnounces.indexOf(announce));
        }
    }

    void markAnswered(String id) {
        Announce announce = getItemById(id);
        if (null != announce) {
            announce.setAnsweredOnThisDevice(true);
            notifyItemChanged(mAnnounces.indexOf(announce));
        }
    }

    void removeByIds(List<String> ids) {
        // Null or empty ids do nothing, and so does a list with no matching announce.
        if (null == ids || ids.isEmpty()) return;

        // Matches are gathered first and removed in a second loop, because removing from
        // mAnnounces inside its own for-each loop would throw ConcurrentModificationException.
        List<Announce> announcesToRemove = new ArrayList<>();
        for (Announce announce : mAnnounces) {
            if (ids.contains(announce.getId())) {
                announcesToRemove.add(announce);
            }
        }

        if (announcesToRemove.isEmpty()) return;

        for (Announce announce : announcesToRemove) {
            mAnnounces.remove(announce);
        }

        announcesToRemove.clear();

        notifyDataSetChanged();
    }

    void showLoader() {
        // Notifies only when the flag actually changes, so repeated calls cause no extra rebinds.
        if (!mShowLoader) {
            mShowLoader = true;
            notifyDataSetChanged();
        }
    }

    void hideLoader() {
        if (mShowLoader) {
            mShowLoader = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Takes effect on the next bind; it does not notify by itself.
     */
    public void setShowHeaders(boolean showHeaders) {
        mShowHeaders = showHeaders;
    }

    interface AnnounceAdapterListener {
        void onShowAnnounceDetail(Announce announce);
    }
}
