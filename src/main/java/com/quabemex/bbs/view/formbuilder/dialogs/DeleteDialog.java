/*
 * Delete-confirmation dialog that reuses ApiResponseDialog's layout and button handling and
 * switches its content by which state keys are present in the arguments. onCreateView lets the
 * parent build the view, clears the title and icon it may have set, then applies the warning,
 * in-progress and error states in that order. When several keys are present, a later state
 * overwrites the earlier one's text and buttons. It needs a non-null arguments Bundle, since it
 * calls containsKey on it directly.
 */
package com.quabemex.bbs.view.formbuilder.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabemex.bbs.R;
import com.quabemex.bbs.view.inputs.ConfirmPanel;

/**
 * Dialog for delete process handling
 */
public class DeleteDialog extends ApiResponseDialog
{
    /* ------------------------------------------------------------------------- */

    public static final String ARGS_STATE_DELETE_PROCESS = "bbs.delete.dialog.args.state.deleting";

    public static final String ARGS_STATE_DELETE_ERROR = "bbs.delete.dialog.args.state.delete.error";

    public static final String ARGS_STATE_WARNING = "bbs.delete.dialog.args.state.warning";

    public static final String DEF_TAG = "deletedialog";

    private static final String TAG = "DeleteDialog";

    public static DeleteDialog newInstance(Bundle args)
    {
        DeleteDialog dialog = new DeleteDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /* ------------------------------------------------------------------------- */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // The parent shows the connection-issue title and icon when the arguments carry no title
        // or message, so both are hidden again.
        hideTitle();
        hideImage();

        if(getArguments().containsKey(ARGS_STATE_WARNING))
            showInput();

        if(getArguments().containsKey(ARGS_STATE_DELETE_PROCESS))
            showDeleteProcess();

        if(getArguments().containsKey(ARGS_STATE_DELETE_ERROR))
            showDeleteError();

        return mRootView;
    }

    /**
     * Puts the panel into its loading state and shows the in-progress message; the title and icon
     * are left as they were.
     */
    public void showDeleteProcess()
    {
        //rebuild ConfirmPanel
        mConfirmPanel.setState(ConfirmPanel.STATE_LOADING);

        mMessageView.setText(getResources().getString(R.string.message_announce_delete_process));
    }

    public void showDeleteError()
    {
        // A message passed under ARGS_MESSAGE replaces the default error text.
        if(getArguments().containsKey(ARGS_MESSAGE))
            mMessageView.setText(getArguments().getString(ARGS_MESSAGE));
        else
            mMessageView.setText(getResources().getString(R.string.message_announce_delete_error));

        setImage(R.drawable.message_connection_ic);
        setTitle(getString(R.string.title_announce_delete_error));

        //rebuild ConfirmPanel
        mConfirmPanel.hideCancelButton();
        // Only the confirm button remains, relabelled, and input is re-enabled after any earlier
        // loading state.
        mConfirmPanel.displayConfirmButton(getResources().getString(R.string.button_label_its_clear));
        mConfirmPanel.setState(ConfirmPanel.STATE_INPUT_ENABLED);

    }

    public void showInput()
    {
        setTitle(getResources().getString(R.string.title_announce_delete_warning));

        mMessageView.setText(getResources().getString(R.string.message_announce_delete_warning));

        //rebuild ConfirmPanel
        mConfirmPanel.setState(ConfirmPanel.STATE_INPUT_ENABLED);
        mConfirmPanel.displayConfirmButton(getResources().getString(R.string.button_label_delete));
        mConfirmPanel.displayCancelButton(getResources().getString(R.string.button_label_cancel));
        // The panel passes through the loading state and ends in STATE_INPUT_ENABLED with both
        // buttons shown.
        mConfirmPanel.setState(ConfirmPanel.STATE_LOADING);
        mConfirmPanel.setState(ConfirmPanel.STATE_INPUT_ENABLED);
        mConfirmPanel.setVisibility(View.VISIBLE);
    }
}
