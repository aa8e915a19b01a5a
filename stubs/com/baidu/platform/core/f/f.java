// Stand-in for the map SDK's indoor route result handler (SDK not served).
package com.baidu.platform.core.f;

public class f extends com.baidu.platform.base.d {
}
