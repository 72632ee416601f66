/*
 * Shows a non-cancelable block notice, either an IP block or a device block, chosen by an
 * argument, inside the ApiResponseDialog frame. The two factory methods differ only in the block
 * type they store. onCreateView reads that type and sets the title and buttons. It then turns the
 * part of the message between two underscores into a bold, colored, non-underlined link that opens
 * the terms page.
 */
package com.quabemex.bbs.view.dialogs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabemex.bbs.R;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.view.formbuilder.dialogs.ApiResponseDialog;

public class BlockDialog extends ApiResponseDialog {
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();
    private static final String TAG = "BlockDialog";

    private static final Uri SUPPORT_URI = Uri.parse("http://m.service.example/tips/agreement");

    /**
     * A missing value is read as BLOCK_TYPE_IP, and any value other than BLOCK_TYPE_IP gets the
     * device layout.
     */
    public static final String ARGS_BLOCK_TYPE = "bbs.api.dialog.args.block_type";
    public static final String BLOCK_TYPE_IP = "ip";
    public static final String BLOCK_TYPE_DEVICE = "device";

    public static final BlockDialog createDialogBlockIp() {
        final Bundle dialogArguments = new Bundle();
        dialogArguments.putBoolean(ARGS_AUTO_CLOSE, true);
        dialogArguments.putString(ARGS_BLOCK_TYPE, BLOCK_TYPE_IP);

        final BlockDialog dialog = new BlockDialog();
        dialog.setArguments(dialogArguments);

        return dialog;
    }

    public static final BlockDialog createDialogBlockDevice() {
        final Bundle dialogArguments = new Bundle();
        dialogArguments.putBoolean(ARGS_AUTO_CLOSE, true);
        dialogArguments.putString(ARGS_BLOCK_TYPE, BLOCK_TYPE_DEVICE);

        final BlockDialog dialog = new BlockDialog();
        dialog.setArguments(dialogArguments);

        return dialog;
    }

    /**
     * Expects the message to mark the link text with one pair of underscores. Example: for "Read
     * _terms_ now", startIndex is 5 and endIndex is 11. After every underscore is removed the text
     * is "Read terms now", and the spans cover 5 to 10, which is "terms".
     */
    private void setSpannableMessage(final String message) {
        final String delimiter = "_";

        final int startIndex = message.indexOf(delimiter);
        final int endIndex = message.indexOf(delimiter, startIndex+delimiter.length());

        final ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(final View view) {
                onTermsClick();
            }
        };

        final ForegroundColorSpan span = new ForegroundColorSpan(getResources()
                .getColor(R.color.app_text_color_cyan));

        // Removing the first underscore shifts the closing one left by one position, which is why
        // the end offset subtracts the delimiter length.
        final String spannableMessage = message.replace(delimiter, "");

        final Spannable spannable = new SpannableString(spannableMessage);
        spannable.setSpan(clickSpan, startIndex, endIndex-delimiter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(span, startIndex, endIndex-delimiter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex-delimiter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new NoUnderlineSpan(), startIndex, endIndex-delimiter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what lets the ClickableSpan react to taps; the transparent
        // highlight color hides the tap highlight.
        mMessageView.setClickable(true);
        mMessageView.setVisibility(View.VISIBLE);
        mMessageView.setText(spannable);
        mMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        mMessageView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Back press and outside touch cannot close the block notice.
        setCancelable(false);

        final Bundle data = getArguments();
        String blockType = data.getString(ARGS_BLOCK_TYPE, BLOCK_TYPE_IP);
        // The ip block shows only a support button. The device block shows both support and
        // close.
        if (blockType.equals(BLOCK_TYPE_IP)) {
            mConfirmPanel.displayCancelButton(getString(R.string.button_label_write_to_support));
            mConfirmPanel.hideConfirmButton();

            setTitle(getString(R.string.title_api_error_ipblock));
            setSpannableMessage(getString(R.string.message_api_error_ipblock));
        } else {
            mConfirmPanel.displayCancelButton(getString(R.string.button_label_support));
            mConfirmPanel.displayConfirmButton(getString(R.string.button_label_close));

            setTitle(getString(R.string.title_api_error_device_block));
            setSpannableMessage(getString(R.string.message_api_error_device_block));
        }

        mConfirmPanel.redrawState();

        return mRootView;
    }

    /**
     * The lint suppression covers the absent Parcelable CREATOR; the Parcel constructor ignores
     * its input.
     */
    @SuppressLint("ParcelCreator")
    private class NoUnderlineSpan extends UnderlineSpan {
        public NoUnderlineSpan() {
        }

        public NoUnderlineSpan(final Parcel parcel) {
        }

        /**
         * Turns underlining off for the text this span covers, so the link keeps its color and
         * bold style without an underline.
         */
        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setUnderlineText(false);
        }
    }

    /**
     * Opens the agreement page with an ACTION_VIEW intent; nothing happens when the fragment has
     * no activity.
     */
    protected void onTermsClick() {
        if (getActivity() != null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, SUPPORT_URI);
            getActivity().startActivity(intent);
        }
    }
}
