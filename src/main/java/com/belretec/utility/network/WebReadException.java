/*
 * Unchecked exception that carries an HTTP status message and response code, both folded into the
 * exception text as Msg='…' code=N; the two-argument form records code 0.
 */
package com.belretec.utility.network;

public class WebReadException extends RuntimeException {
    private final int _httpResponseCode;
    private final String _httpMessage;

    public WebReadException(String httpMessage, Exception rootCause) {
        this(httpMessage, 0, rootCause);
    }

    public WebReadException(String httpMessage, int responseCode, Exception rootCause) {
        super( "Msg='"+httpMessage+"' code="+responseCode, rootCause);

        _httpResponseCode = responseCode;
        _httpMessage = httpMessage;
    }

    public int getHttpResponseCode() {
        return _httpResponseCode;
    }

    public String getHttpMessage() {
        return _httpMessage;
    }
}
