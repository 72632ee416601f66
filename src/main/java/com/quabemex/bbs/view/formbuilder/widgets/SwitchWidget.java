/*
 * Shows a form field as an on/off switch and stores its state in the field as the string "true" or
 * "false". populate fills the labels, restores the checked state from the field value and then
 * wires two listeners. A switch change writes the new value back and notifies mListener. A tap on
 * the learn-more text is forwarded to the about listener if one is set. mSwitcher is assigned only
 * in populate, so setEnabled and getValue need populate to have run first.
 */
package com.quabemex.bbs.view.formbuilder.widgets;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quabemex.bbs.R;

public class SwitchWidget extends FormBuilderWidget {
    private static final String TAG = SwitchWidget.class.getSimpleName();

    private static final int DEFAULT_MAX_TIME = 3;

    private SwitchCompat mSwitcher;
    private TextView mText;
    private View mTextLearnMore;

    private Listener mAboutListener;

    private int mMaxTime = DEFAULT_MAX_TIME;

    public SwitchWidget(Context context) {
        super(context);
    }

    @Override
    protected int getInflateResource() {
        return R.layout.fb_widget_switch_layout;
    }

    @Override
    protected void populate() {
        super.populate();

        mText = mMainTextView;

        mText.setText(mField.getName());

        mNameTextView.setText(getContext().getString(R.string.announce_form_vip_status_switcher_desc));

        this.mSwitcher = (SwitchCompat) findViewById(R.id.switch_vip);
        if (mField.getValue() != null) {
            // Boolean.valueOf gives true only for "true" in any letter case, so any other stored
            // string leaves the switch off.
            mSwitcher.setChecked(Boolean.valueOf(mField.getValue()));
        }

        // Registered after the state is restored, so the initial setChecked neither rewrites the
        // field nor notifies mListener.
        this.mSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch is read again rather than using isChecked; both hold the same value
                // here, e.g. checked gives "true".
                mField.setValue(String.valueOf(mSwitcher.isChecked()));
                if(mListener != null) {
                    mListener.onValueChanged(SwitchWidget.this);
                }
            }
        });

        mTextLearnMore = findViewById(R.id.learn_more_textview);
        mTextLearnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAboutListener != null) {
                    mAboutListener.onAboutRequest();
                }
            }
        });
    }

    public void setAboutListener(Listener aboutListener) {
        this.mAboutListener = aboutListener;
    }

    public String getValue() {
        return String.valueOf(mSwitcher.isChecked());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.mSwitcher.setEnabled(enabled);
    }

    public void setMaxTime(int maxTime) {
        this.mMaxTime = maxTime;
    }

    /**
     * Callback for the learn-more tap, set through setAboutListener.
     */
    public static interface Listener {
        void onAboutRequest();
    }
}
