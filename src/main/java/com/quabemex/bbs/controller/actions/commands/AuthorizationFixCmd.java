/*
 * Makes sure the user holds an authorization token the server accepts. doAction first posts any
 * stored token to the token-auth endpoint. If no token is stored, or that request does not
 * execute, it posts an empty request to the anon_users endpoint, stores the returned token in the
 * UserModel singleton and persists it. The outcome lands in mSuccess, which getSuccessful reports.
 * A NetworkUnavailableException from either request ends the attempt and sets the output data to a
 * connection-issue result.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.quabemex.bbs.controller.api.exception.NetworkUnavailableException;
import com.quabemex.bbs.controller.api.methods.generic.Fabric;
import com.quabemex.bbs.controller.api.methods.generic.GenericPostMethod;
import com.quabemex.bbs.controller.api.parser.auth.GetTokenResponseModel;
import com.quabemex.bbs.controller.api.parser.auth.PostTokenRequestModel;
import com.quabemex.bbs.controller.api.parser.generic.BaseRequestModel;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.UserModel;

/**
 * Fix existence of the authorization token. If a token already exists, send it to the server for
 * authorization; otherwise, or if that fails, register a new token through API.
 */
public class AuthorizationFixCmd extends ApiRequestCommand {

    private static final String TAG = AuthorizationFixCmd.class.getSimpleName();
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();
    /**
     * Stays false unless one of the two paths succeeds, so a failed or interrupted run reads as
     * unsuccessful.
     */
    private boolean mSuccess = false;

    public AuthorizationFixCmd(final Handler handler, final int code) {
        super(handler, code);
    }

    @Override
    protected void doAction() {
        sLogger.log(TAG, "Execute...");
        try {
            final boolean tokenAlreadyExist = UserModel.getInstance().isAuthTokenAvailable();
            sLogger.log(TAG, "Token already exist: " + tokenAlreadyExist);
            // A stored token that fails to send is not fatal: control falls through to registering
            // a fresh token.
            if (tokenAlreadyExist) {
                final boolean sent = sendTokenToAuthorize(UserModel.getInstance().getAuthToken());
                if (sent) {
                    sLogger.log(TAG, "Existed token associated. Complete");
                    mSuccess = true;
                    return;
                }
            }
            sLogger.log(TAG, "Register new token");
            if (registerNewToken()) {
                mSuccess = true;
                sLogger.log(TAG, "New token registered. Complete");
                return;
            }
        } catch (NetworkUnavailableException e) {
            // Thrown by either request; registration is not attempted after a network failure
            // during the token-auth request.
            mSuccess = false;
            mOutputData = createDataConnectionIssue();
        }
        // Reached when registration returns false or after a network failure; the early returns
        // skip it on success.
        sLogger.log(TAG, "Token still not registered");
    }

    /**
     * Returns whether the POST of the token executed, not any field of the response; a null token
     * yields false without sending a request.
     */
    private boolean sendTokenToAuthorize(UserModel.AuthorizationToken token) throws
            NetworkUnavailableException {
        sLogger.log(TAG, "Send token to server: " + token);
        if (token == null) {
            return false;
        }
        final PostTokenRequestModel requestModel = new PostTokenRequestModel();
        requestModel.token = token;
        final GenericPostMethod<PostTokenRequestModel, GetTokenResponseModel> dataMethod =
                Fabric.getInstance().buildPostMethod("anon_users/token-auth/", requestModel,
                new TypeToken<PostTokenRequestModel>(){}, new TypeToken<GetTokenResponseModel>
                () {});

        sLogger.log(TAG, "Execute post request");
        final boolean executed = executeRawMethod(dataMethod);
        sLogger.log(TAG, "Execute success status: " + executed);
        dataMethod.getResponseModel();

        return executed;
    }

    private boolean registerNewToken() throws NetworkUnavailableException {
        sLogger.log(TAG, "Registering new token...");
        final GenericPostMethod<BaseRequestModel, GetTokenResponseModel> dataMethod =
                Fabric.getInstance().buildPostMethod("anon_users/", new BaseRequestModel
                (), new TypeToken<BaseRequestModel>(){}, new TypeToken<GetTokenResponseModel> () {
        });

        sLogger.log(TAG, "Execute get-token request");
        final boolean executed = executeRawMethod(dataMethod);

        sLogger.log(TAG, "Request executing succeed: " + executed);
        // Registration counts only if the request executed and the response carries a non-null
        // token; an executed request whose response has no token still returns false and saves
        // nothing.
        if (executed && dataMethod.getResponseModel() != null &&
                dataMethod.getResponseModel().token != null) {
            saveAuthorizationToken(dataMethod.getResponseModel().token);
        } else {
            sLogger.log(TAG, "Token unavailable. Registration failed");
            return false;
        }
        return true;
    }

    private void saveAuthorizationToken(UserModel.AuthorizationToken authToken) {
        sLogger.log(TAG, "Save token: " + authToken);
        // The token is set before save() so the persisted model includes it.
        UserModel.getInstance().setAuthToken(authToken);
        UserModel.getInstance().save();
        sLogger.log(TAG, "Saved");
    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }
}
