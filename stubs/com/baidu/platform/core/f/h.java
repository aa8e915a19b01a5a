// Stand-in for the map SDK's mass-transit route result handler (SDK not served).
package com.baidu.platform.core.f;

public class h extends com.baidu.platform.base.d {
}
