// Stand-in for the GCloud voice engine: init keeps the context and activity and answers 0, or an error code for a missing one.
package com.gcloudsdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;

public class GCloudVoiceEngine {
    private static final int ERROR_PARAM_NULL = 1;
    private static GCloudVoiceEngine instance;
    private Context context;
    private Activity activity;

    public static synchronized GCloudVoiceEngine getInstance() {
        if (instance == null) {
            instance = new GCloudVoiceEngine();
        }
        return instance;
    }

    public int init(Context context, Activity activity) {
        if (context == null || activity == null) {
            return ERROR_PARAM_NULL;
        }
        this.context = context;
        this.activity = activity;
        return 0;
    }
}
