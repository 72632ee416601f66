/*
 * Response data holding a nested installation object with a single string id.
 */
package com.quabemex.bbs.model.api.auth;

import com.quabemex.bbs.model.api.BaseResponseDataGson;

public class InstallationSetupData extends BaseResponseDataGson {

    public Installation installation;

    public class Installation {
        public String id;
    }

}
