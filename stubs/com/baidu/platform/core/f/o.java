// Stand-in for the map SDK's walking route result handler (SDK not served).
package com.baidu.platform.core.f;

public class o extends com.baidu.platform.base.d {
}
