package com.quabemex.bbs.controller.api.parser;

import org.json.JSONObject;

/**
 * Parse the reply form: the form builder, the announce replied to, and whether the reply must be
 * paid.
 */
public class ReplyAnnounceFormParser extends AnnounceItemParser {

	private boolean mRequiresPayment;

	public ReplyAnnounceFormParser(JSONObject json) {
		super(json);
		// Without "requiresPayment" the announce's own reply flag decides.
		if(json.has(API_KEYS.KEY_REQUIRES_PAYMENT)) {
			mRequiresPayment = getBooleanOrDef(json, API_KEYS.KEY_REQUIRES_PAYMENT, false);
		} else {
			mRequiresPayment = getAnnounce() != null && getAnnounce().isReplayIsPaid();
		}
	}

	public boolean isRequiresPayment(){
		return mRequiresPayment;
	}

	static class API_KEYS{
		static final String KEY_REQUIRES_PAYMENT = "requiresPayment";
	}
}
