package com.tencent.tmgp.ttzg;

import org.json.JSONObject;

/**
 * Receives an SDK result: a code (3 is login) and its parameters.
 */
public interface SDKResult {
    void onResult(int code, JSONObject param);
}
