// Stand-in for the SolarEngine SDK: a login event.
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

public class SELoginEventModel {
    private final String type, status;
    private final JSONObject properties;

    public SELoginEventModel(String type, String status, JSONObject properties) {
        this.type = type;
        this.status = status;
        this.properties = properties;
    }

    @Override
    public String toString() {
        return "type=" + type + " status=" + status + " properties=" + properties;
    }
}
