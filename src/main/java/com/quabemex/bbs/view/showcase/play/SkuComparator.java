/*
 * Orders SKU details for display: entries with the same SKU compare equal, entries of the same
 * type sort by ascending price amount, and an "inapp" entry sorts before an entry of any other
 * type.
 */
package com.quabemex.bbs.view.showcase.play;

import com.quabemex.bbs.billing.util.SkuDetails;

import java.util.Comparator;

public class SkuComparator implements Comparator<SkuDetails> {
    @Override
    public int compare(SkuDetails lhs, SkuDetails rhs) {
        if (lhs.getSku().equals(rhs.getSku())) {
            return 0;
        }
        boolean typesAreSame = lhs.getType().equals(rhs.getType());
        if (typesAreSame) {
            return Float.compare(lhs.getPriceAmount(), rhs.getPriceAmount());
        } else {
            if (lhs.getType().equals("inapp")) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
