/*
 * Dialog fragment that shows an API response as an optional icon, title and message above a
 * ConfirmPanel, whose confirm and cancel buttons route to callOk and callCancel. onCreateView
 * inflates the layout, hides the title and icon, then reads the arguments Bundle. With no Bundle,
 * or with neither a title nor a message, it shows a fixed connection-issue layout; otherwise it
 * shows the given title and message. When ARGS_AUTO_CLOSE is true, each button press also
 * dismisses the dialog after the parent handler has run.
 */
package com.quabemex.bbs.view.formbuilder.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.view.dialogs.BBSFragmentDialog;
import com.quabemex.bbs.view.inputs.ConfirmPanel;

/**
 * Shows response information from API
 */
public class ApiResponseDialog extends BBSFragmentDialog
{

    /* ------------------------------------------------------------------------- */

    public static final String ARGS_IS_ERROR_CASE = "bbs.api.dialog.args.error.case";

    public static final String ARGS_TITLE = "bbs.api.dialog.args.title";

    public static final String ARGS_MESSAGE = "bbs.api.dialog.args.message";

    /**
     * Read as a boolean; when the key is absent, mAutoClose keeps its false default.
     */
    public static final String ARGS_AUTO_CLOSE = "bbs.api.dialog.args.auto.close";

    public static final String DEF_TAG = "messagedialog";

    private static final String TAG = "ApiResponseDialog";

    protected ImageView mIconView;
    protected TextView mTitleView;
    protected TextView mMessageView;
    protected ViewGroup mRootView;

    /**
     * False by default, so button presses leave the dialog open unless the arguments turn it on.
     */
    protected boolean mAutoClose = false;

    /* ------------------------------------------------------------------------- */

    public static ApiResponseDialog newInstance(Bundle args)
    {
        ApiResponseDialog dialog = new ApiResponseDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /* ------------------------------------------------------------------------- */

    protected ConfirmPanel mConfirmPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = (ViewGroup) inflater.inflate(R.layout.dialog_api_message, container, false);

        mIconView = (ImageView) mRootView.findViewById(R.id.dialog_icon);
        mTitleView = (TextView) mRootView.findViewById(R.id.dialog_title);
        mMessageView = (TextView) mRootView.findViewById(R.id.dialog_message);
        mConfirmPanel = (ConfirmPanel) mRootView.findViewById(R.id.activity_confirm_panel);
        mConfirmPanel.setState(ConfirmPanel.STATE_INPUT_ENABLED);
        // Both buttons go through callOk and callCancel, so the auto-close check applies to each
        // of them.
        mConfirmPanel.setListener(new ConfirmPanel.ConfirmPanelListener() {
            @Override
            public void onConfirmClick()
            {
                callOk();
            }

            @Override
            public void onCancelClick()
            {
                callCancel();
            }
        });

        // Title and icon start hidden and only the build methods reveal them, so a tips dialog
        // shows no icon.
        hideTitle();
        hideImage();

        Bundle args = getArguments();

        if(args == null)
        {
            buildConnectionIssueDialog();
            return mRootView;
        }

        // Bundle.getBoolean returns false when the key is absent.
        Boolean isErrorCase = args.getBoolean(ARGS_IS_ERROR_CASE);

        if(args.containsKey(ARGS_AUTO_CLOSE))
            mAutoClose = args.getBoolean(ARGS_AUTO_CLOSE);

        String title = null;
        String message = null;
        if(args.containsKey(ARGS_TITLE))
            title = args.getString(ARGS_TITLE);
        if(args.containsKey(ARGS_MESSAGE))
            message = args.getString(ARGS_MESSAGE);

        // An empty-string title still counts as present here: a Bundle with the title "" and no
        // message gives a tips dialog with a hidden title and blank message text.
        if(title == null && message == null)
            buildConnectionIssueDialog();
        else
            buildTipsDialog(isErrorCase, title, message);

        return mRootView;
    }

    /**
     * Populate "OK" button callback
     */
    @Override
    protected void callOk()
    {
        super.callOk();

        // Dismisses only after super.callOk has run.
        if(mAutoClose)
            dismiss();
    }

    /**
     * Populate "Cancel" button callback
     */
    @Override
    protected void callCancel()
    {
        super.callCancel();

        if(mAutoClose)
            dismiss();
    }

    /**
     * Hide title block
     */
    public void hideTitle()
    {
        setTitle(null);
    }

    /**
     * Hide icon block
     */
    public void hideImage()
    {
        setImage(0);
    }

    /**
     * Set title field in title block
     * If title is not set - title block hides
     * @param title title to set in title block
     */
    public void setTitle(String title)
    {
        // Null and empty titles are treated alike: the text is cleared and the view is removed
        // from the layout with GONE.
        if(title == null || title.isEmpty())
        {
            mTitleView.setText("");
            mTitleView.setVisibility(View.GONE);
        }
        else
        {
            mTitleView.setText(title);
            mTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set image in image block
     * If res is not set - image block hides
     * @param res drawable resource id
     */
    public void setImage(int res)
    {
        // 0 is never a valid resource id, so it serves as the signal to hide the icon.
        if(res == 0)
            mIconView.setVisibility(View.GONE);
        else
        {
            mIconView.setImageResource(res);
            mIconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Build default connection error dialog params
     */
    protected void buildConnectionIssueDialog()
    {
        // Relabels both buttons; the panel listener set in onCreateView is unchanged.
        setImage(R.drawable.message_connection_ic);
        setTitle(getString(R.string.message_connection_issue_title));
        mConfirmPanel.displayConfirmButton(getString(R.string.button_label_its_clear));
        mConfirmPanel.displayCancelButton(getString(R.string.button_label_repeat));

        mMessageView.setText(getResources().getString(R.string.message_connection_issue));
        mMessageView.setVisibility(View.VISIBLE);
    }

    /**
     * Build specified info dialog params
     */
    protected void buildTipsDialog(boolean isErrorCase, String title, String message)
    {
        // The icon stays hidden as set in onCreateView, and a null message shows as empty text.
        setTitle(title);
        mMessageView.setText(message);
        mMessageView.setVisibility(View.VISIBLE);
    }

}
