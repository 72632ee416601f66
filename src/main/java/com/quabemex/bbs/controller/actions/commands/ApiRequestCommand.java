/*
 * Base for commands that call the backend through the shared ApiManager and keep the outcome in
 * mOutputData, which getResultData hands back. For a single method, a call counts as successful
 * when a response parser exists and its error code is negative. ApiManager inspects every response
 * and can ask for the call to be repeated once. Failures become ApiErrorData built from the
 * parser's tips, a generic unknown-error message or a connection issue. checkInstallId follows the
 * same path to fetch and store an installation id when none is saved yet.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quabemex.bbs.BBSApplication;
import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.MessageData;
import com.quabemex.bbs.controller.actions.data.MessageDataImpl;
import com.quabemex.bbs.controller.api.ApiManager;
import com.quabemex.bbs.controller.api.exception.NetworkUnavailableException;
import com.quabemex.bbs.controller.api.methods.ApiMethod;
import com.quabemex.bbs.controller.api.methods.BaseApiMethod;
import com.quabemex.bbs.controller.api.methods.MethodsContainer;
import com.quabemex.bbs.controller.api.methods.PostInstallationSetupMethod;
import com.quabemex.bbs.controller.settings.BBSSettings;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.ApiErrorData;
import com.quabemex.bbs.model.api.BaseRequestDataGson;
import com.quabemex.bbs.model.api.auth.InstallationSetupData;

public abstract class ApiRequestCommand extends BaseCommand {

    private static final String TAG = "ApiRequestCommand";
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();
    /**
     * Written by the executeMethod overloads and read through getResultData: MessageData on
     * success, which is null when the response carried no tips, or ApiErrorData on failure. Each
     * single-method executeMethod call replaces whatever an earlier call left here.
     */
    protected ActionData mOutputData;

    public ApiRequestCommand(Handler uiHandler, int requestCommandId) {
        super(uiHandler, requestCommandId);
    }

    public ApiRequestCommand(Handler uiHandler, int requestCommandId, BaseRequestDataGson baseRequestData) {
        super(uiHandler, requestCommandId);
    }

    public ApiRequestCommand(Handler uiHandler, int requestCommandId, ActionData inputData) {
        super(uiHandler, requestCommandId);
    }

    /**
     * Success here only needs a non-null response parser, with no error-code test, and
     * NetworkUnavailableException reaches the caller. mOutputData is written only on failure, so a
     * success leaves any earlier value in place.
     */
    protected boolean executeMethod(MethodsContainer methodsContainer) throws NetworkUnavailableException {
        if (methodsContainer == null) {
            return false;
        }
        boolean isSuccess;
        methodsContainer.execute(ApiManager.getInstance());
        ApiManager.getInstance().handleResponse(methodsContainer.getResponseParser());
        isSuccess = methodsContainer.getResponseParser() != null;
        if (!isSuccess) {
            mOutputData = createErrorData(methodsContainer);
        }
        return isSuccess;
    }

    protected boolean executeMethod(ApiMethod method, boolean tryToFix) {
        if (method == null) {
            return false;
        }

        sLogger.log(TAG, "--> Execute");
        sLogger.log(TAG, "--- Method: " + method.getClass().getSimpleName() + ", repeat: " + tryToFix);


        boolean isSuccess = false;
        try {
            method.execute(ApiManager.getInstance());
            // The boolean from handleResponse is the only trigger for a repeat: with tryToFix set
            // and a failed first call, true runs the method once more, never twice.
            boolean needRepeat = ApiManager.getInstance().handleResponse(method.getResponseParser());
            // A negative error code means success; a code of 0 or above, or a missing parser,
            // counts as failure.
            isSuccess = method.getResponseParser() != null && method.getResponseParser().getErrorCode() < 0;

            sLogger.log(TAG, "--- Success: " + isSuccess);

            if (tryToFix && !isSuccess && needRepeat) {
                sLogger.log(TAG, "--- There was some system error, that was fixed. Repeat request");
                method.execute(ApiManager.getInstance());
                isSuccess = method.getResponseParser() != null && method.getResponseParser().getErrorCode() < 0;
                sLogger.log(TAG, "--- Fix success: " + isSuccess);
            }

            if (isSuccess) {
                mOutputData = createMessageData(method);
            } else {
                ApiErrorData errorData = createErrorData(method);
                mOutputData = createErrorData(method);
                sLogger.log(TAG, "--- Error " + errorData.toString());
            }
        } catch (NetworkUnavailableException e) {
            // If something went wrong
            mOutputData = createDataConnectionIssue();
        }

        // When NetworkUnavailableException is caught on either attempt, isSuccess was never set to
        // true, so false is returned with connection-issue data in mOutputData.
        sLogger.log(TAG, "<-- Execute");
        return isSuccess;
    }

    /**
     * Default path, allowing one automatic repeat.
     */
    protected boolean executeMethod(ApiMethod method) {
        return executeMethod(method, true);
    }

    /**
     * Same success test as executeMethod but without handleResponse, without a repeat and without
     * touching mOutputData; a network failure is thrown to the caller.
     */
    protected boolean executeRawMethod(ApiMethod method) throws NetworkUnavailableException {
        method.execute(ApiManager.getInstance());
        return method.getResponseParser() != null && method.getResponseParser().getErrorCode() < 0;
    }

    /**
     * Returns true at once when a non-empty id is already saved. Otherwise it runs the setup
     * method through executeMethod, which also overwrites mOutputData, parses the response JSON
     * into InstallationSetupData and saves the id. Any missing piece along the way returns false
     * before anything is saved.
     */
    protected boolean checkInstallId() {
        if (!TextUtils.isEmpty(getInstallationId())) {
            return true;
        }
        QuabemexLogger.getInstance().log(TAG, "Installation id doesn't available. Install.");
        PostInstallationSetupMethod setupMethod = new PostInstallationSetupMethod();
        if (!executeMethod(setupMethod)) {
            return false;
        }

        InstallationSetupData installationSetupData = getGsonContext().fromJson(setupMethod.getResponse().toString(), InstallationSetupData.class);
        if (installationSetupData == null || installationSetupData.installation == null || installationSetupData.installation.id == null) {
            return false;
        }
        QuabemexLogger.getInstance().log(TAG, "Save id");
        return saveInstallationId(installationSetupData.installation.id);
    }

    protected String getInstallationId() {
        return BBSSettings.getInstance().getInstallationId();
    }

    private boolean saveInstallationId(String installId) {
        return BBSSettings.getInstance().saveInstallationId(installId);
    }

    protected ApiErrorData createDataConnectionIssue() {
        return new ApiErrorData(ApiManager.ErrorCase.ConnectionIssue);
    }

    /**
     * Every branch returns a new ApiErrorData, never null. Tips from the response take priority,
     * except for a connection issue; without tips only UnknownError gets a generic message, and
     * other cases carry just the case.
     */
    protected ApiErrorData createErrorData(ApiMethod apiMethod) {
        sLogger.log(TAG, "--- Create error data");
        // Check for error type
        // If connection issue => create connection error
        // Else parse the MessageData from the MAMA and check if there are mesages there
        //  else display 'Something went wrong' error

        ApiManager.ErrorCase errorCase = ApiManager.getInstance().parseError(apiMethod.getResponseParser());
        sLogger.log(TAG, "--- Error case: " + errorCase);

        if (errorCase.equals(ApiManager.ErrorCase.ConnectionIssue)) {
            return createDataConnectionIssue();
        } else {
            MessageData errorTips = createMessageData(apiMethod);
            if (errorTips != null) {
                // Check for MAMA error tips
                sLogger.log(TAG, "--- Error tips: " + errorTips.getTitle() + ": " + errorTips.getMessage());
                return new ApiErrorData(errorCase, errorTips);
            } else {
                // If there are no error tips
                if (errorCase.equals(ApiManager.ErrorCase.UnknownError)) {
                    // If the error title is unknown => create message for unhandled error
                    return new ApiErrorData(errorCase, getUnknownErrorMessageData(apiMethod.getResponseParser() == null ? 0 : apiMethod.getResponseParser().getErrorCode()));
                } else {
                    return new ApiErrorData(errorCase);
                }
            }
        }
    }

    protected MessageData getUnknownErrorMessageData() {
        return getUnknownErrorMessageData(0);
    }

    /**
     * A positive code appears in the text, so 500 fills the unknown_error_message format with 500.
     * Zero or less, including the 0 that createErrorData passes when there is no parser, uses the
     * common text.
     */
    protected MessageData getUnknownErrorMessageData(int errorCode) {
        String title = BBSApplication.getInstance().getString(R.string.unknown_error_title);
        String message = errorCode > 0 ?
                BBSApplication.getInstance().getString(R.string.unknown_error_message, errorCode) :
                BBSApplication.getInstance().getString(R.string.unknown_error_message_common);
        return new MessageDataImpl(title, message);
    }

    /**
     * Null for a null or empty method list. Because createErrorData(ApiMethod) never returns null,
     * the loop always stops at the first method, whose error then stands for the whole container.
     */
    protected ApiErrorData createErrorData(MethodsContainer methodsContainer) {
        sLogger.log(TAG, "--- Create error by methods container");
        if (methodsContainer.getMethods() == null || methodsContainer.getMethods().size() < 1) {
            return null;
        }

        for (BaseApiMethod current : methodsContainer.getMethods()) {
            ApiErrorData apiErrorData = createErrorData(current);
            if (apiErrorData != null) {
                return apiErrorData;
            }
        }

        return null;
    }

    /**
     * Null when there is no parser or it carries no tips; otherwise copies the tips' title and
     * message, which serve as the success message and as error tips alike.
     */
    protected MessageData createMessageData(ApiMethod apiMethod) {
        if (apiMethod.getResponseParser() == null || apiMethod.getResponseParser().getTips() == null) {
            return null;
        }

        return new MessageDataImpl(apiMethod.getResponseParser().getTips().getTitle(), apiMethod.getResponseParser().getTips().getMessage());
    }

    protected Gson getGsonContext() {
        return ApiManager.getInstance().getGsonContext();
    }

    /**
     * Final, so every subclass reports through mOutputData; it is null until some executeMethod
     * call has set it.
     */
    @Override
    public final ActionData getResultData() {
        return mOutputData;
    }
}
