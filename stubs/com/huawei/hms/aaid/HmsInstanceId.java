// Stand-in for HMS Push's instance id: no server is reached; this install's tokens come from a random part made once per process.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HmsInstanceId {
    private static final String INSTALL = UUID.randomUUID().toString();

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /**
     * This install's token for appId, the same on each call; an empty appId gets an empty token, and
     * one that isn't all digits names no registered app, so the fetch fails.
     */
    public String getToken(String appId, String scope) throws ApiException {
        if (appId == null || appId.isEmpty()) {
            return "";
        }
        if (!appId.chars().allMatch(Character::isDigit)) {
            throw new ApiException();
        }
        return UUID.nameUUIDFromBytes((INSTALL + appId).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
