/*
 * Sends a POST to "announce/delete", passing the id and password to the parent constructor.
 */
package com.quabemex.bbs.controller.api.methods;

public class DeleteAnnounceMethod extends GetEditFormMethod {
    public DeleteAnnounceMethod(String id, String password) {
        super(id, password);
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.POST;
    }

    @Override
    public String getMethod() {
        return "announce/delete";
    }
}
