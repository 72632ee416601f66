/*
 * Describes subscription state in one of two shapes and passes it through a Parcel. One
 * constructor holds only a list of showcase subscriptions, with no active subscription and a
 * period of -1. The other holds owned subscriptions with their remaining payment period and marks
 * a subscription as active. writeToParcel writes the flag, the period, the owned list and then the
 * showcase list, and the Parcel constructor reads them in that order, so the unused list of each
 * shape travels as null.
 */
package com.quabemex.bbs.controller.actions.data.payments;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.quabemex.bbs.billing.util.PurchaseDetails;
import com.quabemex.bbs.billing.util.SkuDetails;
import com.quabemex.bbs.controller.actions.data.ActionData;

import java.util.List;

public class SubscriptionsData implements ActionData {

    private boolean mHaveActiveSubscription = false;
    /**
     * -1 is the value kept when there is no active subscription; the owned-subscriptions
     * constructor stores whatever period it is given.
     */
    private int mPaymentPeriodLeft = -1;
    private List<SkuDetails> mShowcaseSubscriptions;
    private List<PurchaseDetails> mOwnedSubscriptions;

    public static final Parcelable.Creator<SubscriptionsData> CREATOR =
            new Parcelable.Creator<SubscriptionsData>() {
                public SubscriptionsData createFromParcel(Parcel source) {
                    return new SubscriptionsData(source);
                }

                public SubscriptionsData[] newArray(int size) {
                    return new SubscriptionsData[size];
                }
            };

    @SuppressWarnings("unchecked")
    public SubscriptionsData(Parcel in) {
        // The flag travels as an int: writeToParcel writes 1 or 0, and any nonzero value reads
        // back as true.
        mHaveActiveSubscription = in.readInt() != 0;
        mPaymentPeriodLeft = in.readInt();
        // readArrayList yields null for a list that was written as null
        mOwnedSubscriptions = in.readArrayList(PurchaseDetails.class.getClassLoader());
        mShowcaseSubscriptions = in.readArrayList(SkuDetails.class.getClassLoader());
    }

    public SubscriptionsData(@NonNull List<SkuDetails> availableSubscriptions) {
        mShowcaseSubscriptions = availableSubscriptions;
        mOwnedSubscriptions = null;
        mHaveActiveSubscription = false;
        mPaymentPeriodLeft = -1;
    }

    public SubscriptionsData(@NonNull List<PurchaseDetails> subscriptions, int paymentPeriodLeft) {
        mOwnedSubscriptions = subscriptions;
        mPaymentPeriodLeft = paymentPeriodLeft;
        mHaveActiveSubscription = true;
        mShowcaseSubscriptions = null;
    }

    public boolean haveActiveSubscriptions() {
        return mHaveActiveSubscription;
    }

    public int paymentPeriodLeft() {
        return mPaymentPeriodLeft;
    }

    public List<PurchaseDetails> getOwnedSubscriptions() {
        return mOwnedSubscriptions;
    }

    public List<SkuDetails> getShowcaseSubscriptions() {
        return mShowcaseSubscriptions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mHaveActiveSubscription ? 1 : 0);
        dest.writeInt(mPaymentPeriodLeft);
        dest.writeList(mOwnedSubscriptions);
        dest.writeList(mShowcaseSubscriptions);
    }

    @Override
    public String toString() {
        // Reports the period only when a subscription is active, and otherwise the showcase size,
        // counting a null list as 0; for example, three showcase items give "SubscriptionsData:
        // there is no active subscription. Showcase contains 3 subscriptions".
        final StringBuilder builder = new StringBuilder("SubscriptionsData: ");
        if (mHaveActiveSubscription) {
            builder.append(" have active subscriptions, period left: " + mPaymentPeriodLeft);
        } else {
            int total = mShowcaseSubscriptions == null ? 0 : mShowcaseSubscriptions.size();
            builder.append("there is no active subscription. Showcase contains " + total +
                    " subscriptions");
        }
        return builder.toString();
    }
}
