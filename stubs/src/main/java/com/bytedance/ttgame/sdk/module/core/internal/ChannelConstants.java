// Stand-in for the host SDK's channel constants, written for this project: the game server's
// address comes from the system property gsdk.server.url, by default the settings server
// stand-in on this machine.
package com.bytedance.ttgame.sdk.module.core.internal;

public final class ChannelConstants {
    public static final String GSDK_SERVER_URL = System.getProperty("gsdk.server.url", "http://127.0.0.1:18765");
}
