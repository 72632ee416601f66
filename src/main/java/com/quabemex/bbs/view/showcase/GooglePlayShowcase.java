/*
 * Shows a vertical list of store products inside a frame. The constructors inflate a layout and
 * give its RecyclerView a LinearLayoutManager. showProducts then stores the list and disclaimer,
 * sorts the list with SkuComparator and hands it to a new ShowcaseAdapter. A purchase request from
 * the adapter goes through mAdapterListener to the listener given to setListener, so setListener
 * has to be called before the user can tap a product.
 */
package com.quabemex.bbs.view.showcase;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.billing.util.SkuDetails;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.view.showcase.play.ShowcaseAdapter;
import com.quabemex.bbs.view.showcase.play.SkuComparator;

import java.util.Collections;
import java.util.List;

public class GooglePlayShowcase extends FrameLayout {
    private static final String TAG = "GooglePlayShowcase";
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    private TextView mPriceTextView;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    protected List<SkuDetails> mProducts;
    protected String mDisclaimer;

    protected ViewGroup mRootView;

    private ShowcaseListener mShowcaseListener;

    public GooglePlayShowcase(Context context) {
        super(context);
        initView(context);
    }

    public GooglePlayShowcase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    protected void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout to this frame, and inflate then
        // returns this frame itself, so mRootView is the view.
        mRootView = (ViewGroup) inflater.inflate(R.layout.showcase_googleplay_layout, this);

        mPriceTextView = (TextView) mRootView.findViewById(R.id.text_showcase_price);

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.activity_recyclerview);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    public void showProducts(List<SkuDetails> products, String disclaimer) {
        mProducts = products;
        mDisclaimer = disclaimer;

        // An empty list only logs and returns, so the RecyclerView keeps whatever adapter it had
        // before.
        if (mProducts.size() < 1) {
            sLogger.log(TAG, "Empty collection", true);
            return;
        }
        inflateProducts(mProducts);
    }

    protected void inflateProducts(List<SkuDetails> skuDetailses) {
        // Collections.sort reorders the caller's own list in place. The adapter reads mDisclaimer,
        // so showProducts must store it before this runs.
        Collections.sort(skuDetailses, new SkuComparator());

        ShowcaseAdapter adapter = new ShowcaseAdapter(skuDetailses, mDisclaimer);
        adapter.setListener(mAdapterListener);
        mRecyclerView.setAdapter(adapter);
    }

    protected ShowcaseAdapter.ShowcaseListener mAdapterListener = new ShowcaseAdapter.ShowcaseListener() {
        @Override
        public void onPurchaseRequest(SkuDetails product) {
            // Forwards without a null check, so mShowcaseListener must already be set when the
            // first purchase request arrives.
            mShowcaseListener.onBuyRequest(product);
        }
    };

    public void setListener(ShowcaseListener listener){
        mShowcaseListener = listener;
    }

    public interface ShowcaseListener {
        public void onBuyRequest(SkuDetails product);
    }
}
