package com.quabemex.bbs.controller.api.parser.auth;

import com.quabemex.bbs.controller.api.parser.generic.BaseRequestModel;
import com.quabemex.bbs.model.UserModel;

/**
 * Anonymous user token sent to the server for authorization.
 */
public class PostTokenRequestModel extends BaseRequestModel {

    public UserModel.AuthorizationToken token;

}
