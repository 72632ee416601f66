/*
 * Builds the reply-link content notice as a plain ApiResponseDialog, with its title, message and
 * auto-close flag taken from string resources.
 */
package com.quabemex.bbs.view.dialogs;

import android.content.Context;
import android.os.Bundle;

import com.quabemex.bbs.R;
import com.quabemex.bbs.view.formbuilder.dialogs.ApiResponseDialog;

public class BadReplyMessageDialog extends ApiResponseDialog {

    public static BBSFragmentDialog createDialog(Context context) {

        final Bundle dialogArguments = new Bundle();

        dialogArguments.putString(ARGS_TITLE, context.getString(R.string.reply_link_content_window_title));
        dialogArguments.putString(ARGS_MESSAGE, context.getString(R.string.reply_link_content_window_message));
        dialogArguments.putBoolean(ARGS_AUTO_CLOSE, true);

        // The instance created is the base ApiResponseDialog, returned under the wider
        // BBSFragmentDialog type.
        final ApiResponseDialog dialog = new ApiResponseDialog();
        dialog.setArguments(dialogArguments);

        return dialog;
    }

}
