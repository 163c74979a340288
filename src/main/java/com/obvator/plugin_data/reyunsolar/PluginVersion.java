/*
 * Holds the SDK version string this Solar Engine plugin is paired with.
 */
package com.obvator.plugin_data.reyunsolar;

public class PluginVersion {

    //插件对应sdk 版本
    public static String SDK_VERSION = "1.0.0";

}
