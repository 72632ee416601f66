/*
 * Response data listing showcase products, each with a product id string and a float price.
 */
package com.quabemex.bbs.model.api.showcase;

import android.os.Parcel;

import com.quabemex.bbs.model.api.BaseResponseDataGson;

import java.util.ArrayList;

public class ShowcasePlayData extends BaseResponseDataGson {

    public ArrayList<Product> products;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Non-static inner class, so each product is tied to an enclosing ShowcasePlayData instance.
     */
    public class Product {
        public String product_id;
        public float price;

    }

}
