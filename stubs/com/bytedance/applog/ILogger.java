// Stand-in for the Toutiao AppLog SDK (com.bytedance.applog): the members the ad plugin calls, each call logged through the config's logger.
package com.bytedance.applog;

public interface ILogger {

    void log(String msg, Throwable throwable);
}
