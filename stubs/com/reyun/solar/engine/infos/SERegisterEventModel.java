// Stand-in for the SolarEngine SDK: a registration event.
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

public class SERegisterEventModel {
    private final String type, status;
    private final JSONObject properties;

    public SERegisterEventModel(String type, String status, JSONObject properties) {
        this.type = type;
        this.status = status;
        this.properties = properties;
    }

    @Override
    public String toString() {
        return "type=" + type + " status=" + status + " properties=" + properties;
    }
}
