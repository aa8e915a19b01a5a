// Stand-in for the map SDK's indoor route request (SDK not served): built from its option.
package com.baidu.platform.core.f;

import com.baidu.mapapi.search.route.IndoorRoutePlanOption;

public class g {
    public final IndoorRoutePlanOption option;

    public g(IndoorRoutePlanOption option) {
        this.option = option;
    }
}
