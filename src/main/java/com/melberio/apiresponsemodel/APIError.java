/*
 * Model for a failed call's error body, read through errors().
 */
package com.melberio.apiresponsemodel;

public class APIError {
    private String errors;

    public String errors() {
        return errors;
    }
}
