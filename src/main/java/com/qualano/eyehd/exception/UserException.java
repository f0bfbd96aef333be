/*
 * A checked exception carrying only a message, so user calls that throw it must be caught or
 * declared.
 */
package com.qualano.eyehd.exception;

public class UserException extends Exception {
    public UserException(String message) {
        super(message);
    }
}
