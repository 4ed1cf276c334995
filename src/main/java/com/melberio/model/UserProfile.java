/*
 * Read-only holder of a user's name, email and mobileno; it has no setters, so it is filled by
 * field name.
 */
package com.melberio.model;

public class UserProfile {

    private String name;
    private String email;
    private String mobileno;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobileno() {
        return mobileno;
    }
}
