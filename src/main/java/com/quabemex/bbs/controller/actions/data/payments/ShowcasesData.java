/*
 * Carries two showcases through a Parcel, one of SkuDetails and one of text-message items, each in
 * a map keyed by string. writeToParcel turns each map into a JSON string with getGsonContext() and
 * writes the play showcase first, then the text-message showcase; the Parcel constructor reads
 * them back in that same order. Both values are strings, so a mismatch in order would hand each
 * map the other's JSON.
 */
package com.quabemex.bbs.controller.actions.data.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;
import com.quabemex.bbs.billing.util.SkuDetails;
import com.quabemex.bbs.controller.actions.data.GsonCompatData;
import com.quabemex.bbs.controller.api.parser.payment.ShowCaseResponse;

import java.lang.reflect.Type;
import java.util.Map;

public class ShowcasesData extends GsonCompatData {

    private Map<String, SkuDetails> mPlayShowcase;
    private Map<String, ShowCaseResponse.TextMessageShowCaseItem> mTextMessageShowcase;

    public static final Parcelable.Creator<ShowcasesData> CREATOR =
            new Parcelable.Creator<ShowcasesData>() {
                public ShowcasesData createFromParcel(Parcel source) {
                    return new ShowcasesData(source);
                }

                public ShowcasesData[] newArray(int size) {
                    return new ShowcasesData[size];
                }
            };

    public ShowcasesData(Map<String, SkuDetails> showCase,
                         Map<String, ShowCaseResponse.TextMessageShowCaseItem> textMessageShowCase) {
        mPlayShowcase = showCase;
        mTextMessageShowcase = textMessageShowCase;
    }

    public Map<String, SkuDetails> getPlayShowcase() {
        return mPlayShowcase;
    }

    public Map<String, ShowCaseResponse.TextMessageShowCaseItem> getTextMessageShowcase() {
        return mTextMessageShowcase;
    }

    public ShowcasesData(Parcel in) {
        // The TypeTokens keep the generic key and value types, which a plain Map.class would lose
        // to erasure, so the JSON is decoded into the right element classes.
        Type stringSkuMapType = new TypeToken<Map<String, SkuDetails>>() {}.getType();
        Type stringTextShowCaseMapType =
                new TypeToken<Map<String, ShowCaseResponse.TextMessageShowCaseItem>>() {}.getType();

        final String playShowcaseJson = in.readString();
        mPlayShowcase = getGsonContext().fromJson(playShowcaseJson, stringSkuMapType);

        // Read second because writeToParcel writes the text-message showcase after the play
        // showcase.
        final String textMessageShowCaseJson = in.readString();
        mTextMessageShowcase =
                getGsonContext().fromJson(textMessageShowCaseJson, stringTextShowCaseMapType);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String playShowcaseJson = getGsonContext().toJson(mPlayShowcase);
        String textMessageShowCaseJson = getGsonContext().toJson(mTextMessageShowcase);

        dest.writeString(playShowcaseJson);
        dest.writeString(textMessageShowCaseJson);
    }
}
