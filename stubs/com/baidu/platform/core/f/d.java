// Stand-in for the map SDK's driving route request (SDK not served): built from its option.
package com.baidu.platform.core.f;

import com.baidu.mapapi.search.route.DrivingRoutePlanOption;

public class d {
    public final DrivingRoutePlanOption option;

    public d(DrivingRoutePlanOption option) {
        this.option = option;
    }
}
