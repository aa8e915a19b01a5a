// Stand-in for the map SDK's walking route request (SDK not served): built from its option.
package com.baidu.platform.core.f;

import com.baidu.mapapi.search.route.WalkingRoutePlanOption;

public class p {
    public final WalkingRoutePlanOption option;

    public p(WalkingRoutePlanOption option) {
        this.option = option;
    }
}
