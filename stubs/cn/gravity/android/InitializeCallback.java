// Stand-in for the Gravity engine SDK: the outcome of initialize.
package cn.gravity.android;

import org.json.JSONObject;

public interface InitializeCallback {
    void onFailed(String message, JSONObject initResultProperties);

    void onSuccess(JSONObject initParams, JSONObject initResultProperties);
}
