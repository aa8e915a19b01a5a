// Stand-in for the map SDK's driving route result handler (SDK not served).
package com.baidu.platform.core.f;

public class c extends com.baidu.platform.base.d {
}
