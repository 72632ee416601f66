/*
 * Turns a raw action result into a typed callback: onSuccess passes data that is an instance of
 * the class given to the constructor to onActionSuccess, while null data, data of any other class
 * and failed actions all go to onActionFail.
 */
package com.quabemex.bbs.controller.actions;

import com.quabemex.bbs.controller.actions.data.ActionData;

/**
 * Base class for process data returned from action
 */
public abstract class ActionDataListener<DataClass extends ActionData> extends ActionListener {
    Class<DataClass> clazz;

    public ActionDataListener(Class<DataClass> dataClass) {
        clazz = dataClass;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onSuccess(ActionData data) {
        if (data == null) {
            return processFail(null);
        }

        if (clazz.isInstance(data)) {
            return onActionSuccess((DataClass) data);
        }

        return onActionFail(data);
    }

    @Override
    public int processFail(ActionData data) {
        return onActionFail(data);
    }

    public abstract int onActionSuccess(DataClass data);
    public abstract int onActionFail(ActionData data);
}
