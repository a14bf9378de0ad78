/*
 * Carries the result of validating a user across arrays. It holds users keyed by one string map
 * and integer-and-string error pairs keyed by another. The constructor keeps the caller's map
 * references without copying, so later changes to those maps show through the getters, and either
 * map may be null.
 */
package com.zennoro.inform.api.internal.util;

import com.zennoro.inform.data.user.TPDArrayUser;

import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class TPDUserValidateResponse {
    private Map<String, TPDArrayUser> arrayWwn2user = null;
    private Map<String, Pair<Integer, String>> arrayIp2error = null;

    public TPDUserValidateResponse(Map<String, TPDArrayUser> arrayWwn2user,
            Map<String, Pair<Integer, String>> arrayIp2error) {
        this.arrayWwn2user = arrayWwn2user;
        this.arrayIp2error = arrayIp2error;
    }

    public Map<String, TPDArrayUser> getArrayWwn2user() {
        return arrayWwn2user;
    }

    public Map<String, Pair<Integer, String>> getArrayIp2error() {
        return arrayIp2error;
    }
}
