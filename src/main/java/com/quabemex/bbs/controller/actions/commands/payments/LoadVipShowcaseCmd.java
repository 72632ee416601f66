/*
 * Loads the VIP showcase for one announce through the shared showcase flow, supplying only the API
 * request and keeping the base class's unfiltered Play details.
 */
package com.quabemex.bbs.controller.actions.commands.payments;

import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.api.methods.generic.Fabric;
import com.quabemex.bbs.controller.api.methods.generic.GenericGetMethod;
import com.quabemex.bbs.controller.api.parser.payment.ShowCaseResponse;

public class LoadVipShowcaseCmd extends LoadShowcaseCmd {

    private static final String TAG = "LoadVipShowcaseCmd";

    public LoadVipShowcaseCmd(Handler hndl, int cmdId, ActionData actData) {
        super(hndl, cmdId, actData);
    }

    @Override
    protected GenericGetMethod<ShowCaseResponse> buildApiRequest() {
        GenericGetMethod<ShowCaseResponse> method = Fabric.getInstance().buildGetMethod("product/announce_vip_showcase",
                new TypeToken<ShowCaseResponse>() {});
        // announceId is added whatever its value, unlike the reply showcase, which skips an empty
        // id.
        method.addGetParam("announceId", mInputData.getId());
        return method;
    }

}
