/*
 * The public no-argument constructor leaves the code at 0 and the message null until set or
 * deserialized.
 */
package com.zendavio.iwla.entities;

/**
 * The body of an error reply, or a code the client sets itself (see GsonRequest).
 */
public class RestResponse {

	private int successCode;
	private String message;

	public RestResponse() {
	}

	public int getSuccessCode() {
		return successCode;
	}

	public void setSuccessCode(int successCode) {
		this.successCode = successCode;
	}

	public String getMessage() {
		return message;
	}

}
