/*
 * Payload type that exposes a title and a message text.
 */
package com.quabemex.bbs.controller.actions.data;

public interface MessageData extends ActionData {
  public String getTitle();

  public String getMessage();
}
