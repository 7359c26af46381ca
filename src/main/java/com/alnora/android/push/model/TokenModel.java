/*
 * Plain mutable holder that pairs a push token string with a Target value; both fields start null
 * and the setters do no checks.
 */
package com.alnora.android.push.model;

import com.alnora.android.push.utils.Target;

public class TokenModel {
    private Target mTarget;
    private String mToken;

    public Target getTarget() {
        return this.mTarget;
    }

    public String getToken() {
        return this.mToken;
    }

    public void setTarget(Target target) {
        this.mTarget = target;
    }

    public void setToken(String token) {
        this.mToken = token;
    }
}
