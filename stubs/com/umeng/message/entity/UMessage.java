/*
 * Stand-in for the Umeng SDK's UMessage: a push message built from its raw JSON payload; dismiss
 * comes from the payload's "dismiss" flag.
 */
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public boolean dismiss;
    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
        this.dismiss = raw.optBoolean("dismiss", false);
    }

    public JSONObject getRaw() {
        return raw;
    }
}
