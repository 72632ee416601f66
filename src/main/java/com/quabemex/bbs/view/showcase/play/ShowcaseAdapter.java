/*
 * Feeds a RecyclerView with one row per SkuDetails product and, when the disclaimer text is
 * non-empty, one extra disclaimer row after the last product. Product rows show a shortened title,
 * the description and the price. Tapping a row maps its adapter position back to a product and
 * hands it to the ShowcaseListener. The product list and disclaimer are fixed at construction, and
 * the disclaimer text is set once, when its holder is created, rather than on bind.
 */
package com.quabemex.bbs.view.showcase.play;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.billing.util.SkuDetails;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.view.utils.TypeFaceProvider;

import java.util.List;

public class ShowcaseAdapter extends RecyclerView.Adapter {

    private final String TAG = ShowcaseAdapter.class.getSimpleName();
    private ShowcaseAdapter.ShowcaseListener mListener;
    private QuabemexLogger sLog = QuabemexLogger.getInstance();
    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; their
     * values only need to differ from each other.
     */
    private final int VIEW_TYPE_PRODUCT = 23;
    private final int VIEW_TYPE_DISCLAIMER = 24;

    /**
     * Interface to recieve showcase events.
     */
    public interface ShowcaseListener {
        public void onPurchaseRequest(SkuDetails sku);
    }

    private List<SkuDetails> mProducts;
    private String mDisclaimer;
    /**
     * Decided once in the constructor; it controls both the extra row counted in getItemCount and
     * the type given to the last position.
     */
    private boolean mUseDisclaimer = false;

    public ShowcaseAdapter(List<SkuDetails> products, String disclaimer) {
        mProducts = products;
        mDisclaimer = disclaimer;
        mUseDisclaimer = !TextUtils.isEmpty(mDisclaimer);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_PRODUCT:
                holder = createProductViewHolder(parent);
                break;
            case VIEW_TYPE_DISCLAIMER:
                holder = createDisclaimerViewHolder(parent);
                break;
        }
        return holder;
    }

    protected RecyclerView.ViewHolder createProductViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.showcase_googleplay_product_layout, parent, false);
        return new SkuViewHolder(parent.getContext(), view);
    }

    protected RecyclerView.ViewHolder createDisclaimerViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.showcase_disclaimer_layout, parent, false);
        // The disclaimer text is bound here at creation, because onBindViewHolder skips holders
        // that are not SKU rows.
        return new DisclaimerViewHolder(view, mDisclaimer);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only product rows are bound; the position indexes mProducts directly because the
        // disclaimer row, if any, comes after all products.
        if (SkuViewHolder.class.isInstance(holder)) {
            SkuDetails sku = mProducts.get(position);
            SkuViewHolder skuHolder = (SkuViewHolder) holder;
            skuHolder.update(sku);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 products with a disclaimer give 4 items, with positions 0 to 2 as
        // products and position 3 as the disclaimer.
        int disclaimer = mUseDisclaimer ? 1 : 0;
        return mProducts.size() + disclaimer;
    }

    @Override
    public int getItemViewType(int position) {
        if (!mUseDisclaimer) {
            return VIEW_TYPE_PRODUCT;
        }
        // The disclaimer row sits at index mProducts.size(), one past the last product.
        return position == mProducts.size() ? VIEW_TYPE_DISCLAIMER : VIEW_TYPE_PRODUCT;
    }

    protected void onSelect(SkuViewHolder skuViewHolder) {
        // Reads the holder's position at tap time; a position at or past the product count, which
        // is the disclaimer row, is ignored.
        int position = skuViewHolder.getAdapterPosition();
        if (position >= mProducts.size()) {
            return;
        }
        SkuDetails product = mProducts.get(position);

        sLog.log(TAG, "On purchase request of " + product);

        // The request is logged even when no listener is set, and is then dropped.
        if (mListener != null) {
            mListener.onPurchaseRequest(product);
        }
    }

    public void setListener(ShowcaseListener listener) {
        mListener = listener;
    }


    /**
     * Sets the text only when the inflated layout contains the disclaimer TextView.
     */
    class DisclaimerViewHolder extends RecyclerView.ViewHolder {
        protected TextView mDisclaimerView;

        public DisclaimerViewHolder(View itemView, String disclaimer) {
            super(itemView);
            mDisclaimerView = (TextView) itemView.findViewById(R.id.showcase_disclaimer_textview);
            if (mDisclaimerView != null) {
                mDisclaimerView.setText(disclaimer);
            }
        }
    }

    class SkuViewHolder extends RecyclerView.ViewHolder {

        protected TextView mTitleView;
        protected TextView mDescView;
        protected TextView mPriceView;

        public SkuViewHolder(Context context, View itemView) {
            super(itemView);
            // The click goes back to the outer adapter's onSelect with this holder, so the product
            // is chosen by the holder's position when tapped, not when bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelect(SkuViewHolder.this);
                }
            });
            mTitleView = (TextView) itemView.findViewById(R.id.showcase_product_title);
            mDescView = (TextView) itemView.findViewById(R.id.showcase_product_description);
            mPriceView = (TextView) itemView.findViewById(R.id.showcase_product_price);
            // The price uses the typeface returned by TypeFaceProvider.getRobotoLight.
            Typeface tf = TypeFaceProvider.getInstance().getRobotoLight(context);
            mPriceView.setTypeface(tf);

        }

        public void update(SkuDetails skuDetails) {
            // The title is shortened by cutAppTitle before display; the description and price are
            // shown as given.
            String title = cutAppTitle(skuDetails.getTitle());
            mTitleView.setText(title);
            mDescView.setText(skuDetails.getDescription());
            mPriceView.setText(skuDetails.getPrice());
        }

        // Strips the trailing " (...)" suffix from the product title
        protected String cutAppTitle(String sourceTile) {
            String title = sourceTile;
            // Uses the last '(' and ')': for "Coins (My App)" start is 6 and end is 13, so
            // substring(0, 5) gives "Coins". The character before '(' is dropped along with
            // everything from '(' on. A '(' at index 0, a missing bracket, or a ')' before the '('
            // leaves the title unchanged.
            int start = title.lastIndexOf("(");
            int end = title.lastIndexOf(")");
            if (start > 0 && end > 0 && end > start) {
                title = title.substring(0, start - 1);
            }
            return title;
        }
    }
}
