package com.quabemex.bbs.controller.api.parser.auth;

import com.quabemex.bbs.controller.api.parser.generic.BaseResponseModel;
import com.quabemex.bbs.model.UserModel;

/**
 * Anonymous user token handed out by the server.
 */
public class GetTokenResponseModel extends BaseResponseModel {

    public UserModel.AuthorizationToken token;

}
