// Stand-in for the map SDK's transit route result handler (SDK not served).
package com.baidu.platform.core.f;

public class m extends com.baidu.platform.base.d {
}
