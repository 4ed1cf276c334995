/*
 * Per-user values from sign-in: the API token, currency and display name.
 */
package com.melberio.apiresponsemodel;

public class Token {

    private String api_token;
    private String currency;
    private String name;

    public String getApi_token() {
        return api_token;
    }

    public String getCurrency() {
        return currency;
    }

    public String getName() {
        return name;
    }

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }

    public void setName(String name) {
        this.name = name;
    }
}
