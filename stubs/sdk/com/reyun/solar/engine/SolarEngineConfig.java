// Stand-in for the Reyun SolarEngine analytics SDK (not served by any registry): init configuration.
package com.reyun.solar.engine;

public class SolarEngineConfig {
    boolean debugModel;
    OnAttributionListener attributionListener;

    public void setOnAttributionListener(OnAttributionListener listener) {
        attributionListener = listener;
    }

    public static class Builder {
        private boolean debugModel;

        public Builder isDebugModel(boolean debug) {
            debugModel = debug;
            return this;
        }

        public SolarEngineConfig build() {
            SolarEngineConfig config = new SolarEngineConfig();
            config.debugModel = debugModel;
            return config;
        }
    }
}
