package com.quabemex.bbs.view.showcase.play;

import com.quabemex.bbs.billing.util.SkuDetails;

import java.util.Comparator;

/**
 * Orders "inapp" products first, then by ascending price within a type. Equal SKUs compare as 0.
 */
public class SkuComparator implements Comparator<SkuDetails> {
    @Override
    public int compare(SkuDetails lhs, SkuDetails rhs) {
        if (lhs.getSku().equals(rhs.getSku())) {
            return 0;
        }
        boolean typesAreSame = lhs.getType().equals(rhs.getType());
        if (typesAreSame) {
            // Equal prices with different SKUs return 1, never 0.
            return lhs.getPriceAmount() < rhs.getPriceAmount() ? -1 : 1;
        } else {
            if (lhs.getType().equals("inapp")) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
