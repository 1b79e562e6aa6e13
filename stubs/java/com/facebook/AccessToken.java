/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the token of a login,
 * carrying only the user id.
 */
package com.facebook;

public class AccessToken {

    private final String userId;

    /**
     * The SDK's AccessToken constructor also takes the token string, application id and
     * permissions.
     */
    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
