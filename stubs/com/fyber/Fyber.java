/*
 * Stand-in for the Fyber ad SDK: start() records the app, the user and the security token that the
 * requesters answer for. Before it, every request fails.
 */
package com.fyber;

import android.app.Activity;

public class Fyber {

    /** The started SDK, null before start(). */
    public static Fyber started;

    public final String appId;
    public String userId;
    public String securityToken;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public void start() {
        started = this;
    }
}
