package com.quabemex.bbs.billing.util;

/**
 * Exception returned when there is an error during billing.
 */

 public class IabException extends Exception {

	 IabResult mResult;

	 public IabException( IabResult result) {
		 this( result, null);
	 }

	 public IabException( int response, String message) {
		 this( new IabResult(response, message));
	 }

	 public IabException( IabResult result, Exception cause) {
		 super( result.getMessage(), cause);
		 mResult = result;
	 }

	 public IabException( int response, String message, Exception cause) {
		 this( new IabResult(response, message), cause);
	 }

	 /** Returns the IAB result (error) that this exception signals. */
	 public IabResult getResult() { return mResult; }
 }
