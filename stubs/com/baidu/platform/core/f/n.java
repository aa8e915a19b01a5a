// Stand-in for the map SDK's transit route request (SDK not served): built from its option.
package com.baidu.platform.core.f;

import com.baidu.mapapi.search.route.TransitRoutePlanOption;

public class n {
    public final TransitRoutePlanOption option;

    public n(TransitRoutePlanOption option) {
        this.option = option;
    }
}
