/*
 * Turns a method id plus extra JSON into a performance parameter object.
 */
package com.netease.ntunisdk;

import org.json.JSONObject;

public interface PerfParamInterface {
    public JSONObject get(String methodId, JSONObject extJsonObj);
}
