// Stand-in for the map SDK's biking route result handler (SDK not served).
package com.baidu.platform.core.f;

public class a extends com.baidu.platform.base.d {
}
