// Stand-in for the host SDK's configuration, written for this project: the modules read nothing from it.
package com.bytedance.ttgame.core;

public class SdkConfig {
}
