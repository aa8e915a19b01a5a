// Stand-in for the map SDK's mass-transit route request (SDK not served): built from its option.
package com.baidu.platform.core.f;

import com.baidu.mapapi.search.route.MassTransitRoutePlanOption;

public class i {
    public final MassTransitRoutePlanOption option;

    public i(MassTransitRoutePlanOption option) {
        this.option = option;
    }
}
