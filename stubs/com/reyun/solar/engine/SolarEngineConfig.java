// Stand-in for the SolarEngine SDK: the configuration, built with Builder.
package com.reyun.solar.engine;

public class SolarEngineConfig {
    final boolean logEnabled;

    private SolarEngineConfig(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public static class Builder {
        private boolean logEnabled;

        public Builder logEnabled() {
            logEnabled = true;
            return this;
        }

        public SolarEngineConfig build() {
            return new SolarEngineConfig(logEnabled);
        }
    }
}
