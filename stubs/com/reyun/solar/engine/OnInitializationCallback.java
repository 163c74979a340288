// Stand-in for the SolarEngine SDK: the outcome of initialize (0 success, other failure).
package com.reyun.solar.engine;

public interface OnInitializationCallback {
    void onInitializationCompleted(int code);
}
