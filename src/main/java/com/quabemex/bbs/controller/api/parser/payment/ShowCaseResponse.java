package com.quabemex.bbs.controller.api.parser.payment;

import com.quabemex.bbs.controller.api.parser.generic.BaseResponseModel;

import java.util.List;
import java.util.Map;

/**
 * Showcase of one product kind: Google Play items keyed by SKU and text message items keyed by
 * product id.
 */
public class ShowCaseResponse extends BaseResponseModel {

    public ShowCase showcase;

    public ShowCase getShowCase() {
        return showcase;
    }

    public static class ShowCase {

        public Map<String, PlayShowCaseItem> play;
        public Map<String, TextMessageShowCaseItem> messages;

        public Map<String, PlayShowCaseItem> getPlayItemsMap() {
            return play;
        }

        public Map<String, TextMessageShowCaseItem> getMessageItemsMap() {
            return messages;
        }

        /**
         * Empty when neither map holds an item.
         */
        public boolean isEmpty() {
            return (play == null || play.isEmpty()) && (messages == null || messages.isEmpty());
        }
    }

    /** Only its SKU, the map key, is read. */
    public static class PlayShowCaseItem {
    }

    public static class TextMessageShowCaseItem {
        public String productId;
        public String recipientPhonenUmber;
        public String textMessage;
        public List<OperatorItem> vendors;

        public static class OperatorItem {
            public String name;
            public String messagePrice;
            public String priceCurrency;
        }
    }

}
