package com.quabemex.bbs.controller.api.parser.payment;

import com.quabemex.bbs.controller.api.parser.generic.BaseResponseModel;

/**
 * Time left in the paid reply period.
 */
public class AnswerPurchaseLeftResponse extends BaseResponseModel {

    /**
     * Seconds.
     */
    public int leftTime;

}
