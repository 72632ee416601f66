package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.settings.UserModelAdapter;
import com.quabemex.bbs.model.UserModel;

/**
 * Base for commands that move values between forms and the user model through one shared adapter.
 */
public abstract class FormBuilderRequestCommand extends ApiRequestCommand {

    private static final String TAG = "FormBuilderRequestCommand";
    private final UserModelAdapter mSettingsAdapter = new UserModelAdapter();

    /**
     * Creates a command capable to work with form builders.
     *
     * @param handler         handler to send a completion message to
     * @param completeMessage completion message ID
     */
    public FormBuilderRequestCommand(Handler handler, int completeMessage) {
        super(handler, completeMessage);
    }

    /**
     * Creates a command capable to work with form builders.
     * @param handler handler to send a completion message to
     * @param completeMessage completion message ID
     * @param inputData   the data for processing, can be null in some cases
     */
    public FormBuilderRequestCommand(Handler handler, int completeMessage, ActionData inputData) {
        super(handler, completeMessage, inputData);
    }

    /**
     * Copies user model values into the form. The model itself is not changed or saved.
     */
    void fillFormBySettingsData(FormBuilder formBuilder) {
        mSettingsAdapter.updateFormByModel(formBuilder, UserModel.getInstance());
    }

    /**
     * Writes form values into the user model and then saves the model, so a plain update is not
     * left unsaved.
     */
    void updateSettingsByForm(FormBuilder formBuilder) {
        mSettingsAdapter.updateModelByForm(UserModel.getInstance(), formBuilder);
        UserModel.getInstance().save();
    }

}
