// Stand-in for the Toutiao AppLog SDK (com.bytedance.applog): the members the ad plugin calls, each call logged through the config's logger.
package com.bytedance.applog;

public class InitConfig {

    final String aid;
    final String channel;
    ILogger logger;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {}

    public void setEnablePlay(boolean enablePlay) {}

    public void setAutoStart(boolean autoStart) {}

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }
}
