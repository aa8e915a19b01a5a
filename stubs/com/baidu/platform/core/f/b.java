// Stand-in for the map SDK's biking route request (SDK not served): built from its option.
package com.baidu.platform.core.f;

import com.baidu.mapapi.search.route.BikingRoutePlanOption;

public class b {
    public final BikingRoutePlanOption option;

    public b(BikingRoutePlanOption option) {
        this.option = option;
    }
}
