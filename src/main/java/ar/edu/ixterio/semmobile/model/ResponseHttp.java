/*
 * Holds an error code and an error message. The no-argument constructor leaves both null, while
 * the two-argument one fills them through the setters; ResponseWS builds on this class.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

@Keep
public class ResponseHttp {
	private Integer errorCode;
	private String messageError;

	public ResponseHttp() {}

	public ResponseHttp(Integer errorCode, String messageError) {
		this.setErrorCode(errorCode);
		this.setMessageError(messageError);
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public String getMessageError() {
		return messageError;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public void setMessageError(String messageError) {
		this.messageError = messageError;
	}
}
