/*
 * Checked exception that carries only a caller-supplied message, with no cause.
 */
package com.belretec.activity.comm;

public class ValidationException extends Exception {
    private static final String LOG_TAG = ValidationException.class.getSimpleName();

    public ValidationException(String errormessage) {
        super(errormessage);
    }
}
