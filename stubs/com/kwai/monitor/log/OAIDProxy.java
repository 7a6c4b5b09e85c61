// Stand-in for the Kuaishou ad SDK (com.kwai.monitor.log): the members the ad plugin calls, logging each call.
package com.kwai.monitor.log;

public interface OAIDProxy {

    String getOAID();
}
