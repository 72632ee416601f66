package com.quabemex.bbs.controller.actions.data;

import com.google.gson.Gson;
import com.quabemex.bbs.controller.api.ApiManager;

/**
 * Basic class, which can be used as base for all project classes for gson reflection support
 * Include default structure of gsonConvertable object
 */
public abstract class GsonCompatData implements ActionData {

  /**
   * Default method for gson reflection compatibility support.
   *
   * @return application reflection compatible gson context.
   */
  protected Gson getGsonContext() {
    // Uses the shared Gson instance from ApiManager, so all subclasses convert with one
    // configuration.
    return ApiManager.getInstance().getGsonContext();
  }

  @Override public int describeContents() {
    return 0;
  }
}
