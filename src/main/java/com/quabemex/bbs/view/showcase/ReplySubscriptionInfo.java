/*
 * Shows how much of a paid period is left as one styled sentence. setPeriodValue turns a number of
 * seconds into a relative time phrase at minute resolution and inserts it into a string resource.
 * It then styles the text before the phrase with one text appearance and the phrase itself with
 * another.
 */
package com.quabemex.bbs.view.showcase;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

public class ReplySubscriptionInfo extends FrameLayout {
    private static final String TAG = "ReplySubscriptionInfo";
    public static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    /**
     * Minute resolution for getRelativeTimeSpanString. The int cast loses nothing, since a minute
     * in milliseconds is 60000.
     */
    static final int LEFT_RESOLUTION = (int) DateUtils.MINUTE_IN_MILLIS;

    protected ViewGroup mRootView;

    protected TextView mPeriodTextView;

    public ReplySubscriptionInfo(Context context) {
        super(context);
        initView(context);
    }

    public ReplySubscriptionInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReplySubscriptionInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mRootView = (ViewGroup) inflater.inflate(R.layout.showcase_payed_period_view, this, true);
        mPeriodTextView = (TextView) mRootView.findViewById(R.id.payed_period_left_time);
    }

    public void setPeriodValue(int timeStampLeft) {
        long now = System.currentTimeMillis();
        // Converts seconds to milliseconds. The long literal keeps the product out of int range,
        // for example 3,000,000 seconds becomes 3,000,000,000 ms, which is past Integer.MAX_VALUE.
        long left = timeStampLeft*1000L;
        // now+left is a future instant, so the phrase reads as time remaining; for example 7200
        // seconds gives a phrase for two hours ahead.
        CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(now+left, now, LEFT_RESOLUTION);
        String relativeTimeLowercase = relativeTime.toString().toLowerCase();
        String fullResource = getResources().getString(R.string.message_reply_payed_period_left, relativeTimeLowercase);

        // Finds the phrase by its text. This works because the same lowercased string is both the
        // format argument and the search key, and the first match is used.
        int relativeTimeIndex = fullResource.indexOf(relativeTimeLowercase);
        // Turns a trailing ".." into "." when the relative text's own dot meets the resource's
        // final dot. Only the tail changes, so relativeTimeIndex stays valid.
        String text = fullResource.replaceAll("\\.\\.$", "\\.");

        Spannable spannable = new SpannableString(text);
        TextAppearanceSpan darkTextSpan = new TextAppearanceSpan(getContext(), R.style.Mamba_LargeDarkestTextStyle);
        TextAppearanceSpan brightTextSpan = new TextAppearanceSpan(getContext(), R.style.Mamba_LargeBrightTextStyle);
        // The dark span ends one character before the phrase, so the character just before it gets
        // neither style.
        spannable.setSpan(darkTextSpan, 0, relativeTimeIndex-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(brightTextSpan, relativeTimeIndex, relativeTimeIndex+relativeTimeLowercase.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPeriodTextView.setText(spannable);
    }
}
