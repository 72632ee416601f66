package com.quabemex.bbs.controller.api.parser.generic;

/**
 * Request model without own fields; its fields, if any, are merged into the base POST body.
 */
public class BaseRequestModel {

}
