/*
 * Checked exception carrying a fixed "Network is unavailable" message.
 */
package com.quabemex.bbs.controller.api.exception;

public class NetworkUnavailableException extends Exception {
    public NetworkUnavailableException() {
        super("Network is unavailable");
    }
}
