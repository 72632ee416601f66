/*
 * Shows an agreement message in which one stretch of text is a tappable link, and passes each tap
 * to one listener. The constructor inflates the layout and reads the message string. It removes
 * the underscore markers and attaches a span over the text that sat between the first two of them.
 * The span reads mListener when it is clicked, so setListener can be called any time after
 * construction.
 */
package com.quabemex.bbs.view.formbuilder.widgets;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quabemex.bbs.R;

public class AgreementWidget extends FrameLayout {

    AgreementListener mListener;

    public AgreementWidget(Context context) {
        super(context);
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.fb_widget_agreement_layout, this);

        final TextView messageView = (TextView) findViewById(R.id.fb_widget_main_textview);
        // Taps on the link reach the listener only when one is set; with none, a tap does nothing.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onAgreementClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link takes the text view's current colour, so it looks like the rest of the
                // message and is marked out only by being clickable.
                ds.linkColor = messageView.getCurrentTextColor();
                super.updateDrawState(ds);
                // After super, which underlines every link.
                ds.setUnderlineText(false);
            }
        };

        String message = getContext().getString(R.string.message_agreement);
        // Worked example with a made-up message "Accept _terms_ now": the first marker is at 7 and
        // the second at 13. After removing markers the text is "Accept terms now", and the span
        // runs 7 to 12, covering "terms".
        int linkFirstIndex = message.indexOf("_");
        int linkLastIndex = message.indexOf("_", linkFirstIndex + "_".length());
        String messageString = message.replace("_", "");
        Spannable spannable = new SpannableString(messageString);
        // The end index subtracts one marker length because the first marker, which came before
        // the second, has been removed from the text.
        spannable.setSpan(clickableSpan, linkFirstIndex,
                linkLastIndex - (1 * "_".length()),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setClickable(true);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(spannable);
        messageView.setMovementMethod(LinkMovementMethod.getInstance()); // without
        // LinkMovementMethod, link
        // can not click
        messageView.setHighlightColor(getResources().getColor(android.R.color.transparent)); // prevent
        // TextView
        // change
        // background
        // when
        // hightlight
    }

    public void setListener(AgreementListener listener) {
        mListener = listener;
    }

    public static interface AgreementListener {
        void onAgreementClick();
    }

}
