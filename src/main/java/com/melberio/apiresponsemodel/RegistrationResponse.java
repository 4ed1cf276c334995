/*
 * Holds the one message string read from the registration reply.
 */
package com.melberio.apiresponsemodel;

/**
 * Reply of RegistrationService.register.
 */
public class RegistrationResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}
