// Stand-in for Umeng remote config's settings (com.umeng.cconfig.RemoteConfigSettings).
package com.umeng.cconfig;

public class RemoteConfigSettings {
    public final boolean autoUpdateModeEnabled;

    public RemoteConfigSettings(boolean autoUpdateModeEnabled) {
        this.autoUpdateModeEnabled = autoUpdateModeEnabled;
    }

    public static class Builder {
        public boolean autoUpdateModeEnabled;

        public Builder setAutoUpdateModeEnabled(boolean enabled) {
            autoUpdateModeEnabled = enabled;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(autoUpdateModeEnabled);
        }
    }
}
