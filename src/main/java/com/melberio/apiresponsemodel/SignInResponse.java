/*
 * Sign-in result: the Token plus a map of extra named properties.
 */
package com.melberio.apiresponsemodel;

import java.util.HashMap;
import java.util.Map;

public class SignInResponse {

    private Token token;

    /**
     * The getter hands out this live map, not a copy, so callers' changes show here; putting an
     * existing name overwrites its value.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }
}
