package com.quabemex.bbs.view.dialogs;

import android.content.Context;
import android.os.Bundle;

import com.quabemex.bbs.R;
import com.quabemex.bbs.view.formbuilder.dialogs.ApiResponseDialog;

public class BadReplyMessageDialog extends ApiResponseDialog {

    /**
     * Returns a plain ApiResponseDialog with the reply-link title and message and auto-close on.
     * It uses the same argument keys as BlockDialog.
     */
    public static BBSFragmentDialog createDialog(Context context) {

        final Bundle dialogArguments = new Bundle();

        dialogArguments.putString("bbs.api.dialog.args.title", context.getString(R.string.reply_link_content_window_title));
        dialogArguments.putString("bbs.api.dialog.args.message", context.getString(R.string.reply_link_content_window_message));
        dialogArguments.putBoolean("bbs.api.dialog.args.auto.close", true);

        final ApiResponseDialog dialog = new ApiResponseDialog();
        dialog.setArguments(dialogArguments);

        return dialog;
    }

}
