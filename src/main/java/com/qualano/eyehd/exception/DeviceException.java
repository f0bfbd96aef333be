/*
 * A checked exception carrying only a message, so device calls that throw it must be caught or
 * declared.
 */
package com.qualano.eyehd.exception;

public class DeviceException extends Exception {
    public DeviceException(String message) {
        super(message);
    }
}
