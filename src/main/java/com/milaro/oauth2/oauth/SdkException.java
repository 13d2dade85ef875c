package com.milaro.oauth2.oauth;

/**
 * Thrown by the OAuth helpers when they are used before initialization or without the state a
 * step needs.
 */
public class SdkException extends Exception {

    public SdkException(String message) {
        super(message);
    }
}
