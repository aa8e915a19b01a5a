// Stand-in for the map SDK's route-search interface (SDK not served): the calls j implements.
package com.baidu.platform.core.f;

import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.IndoorRoutePlanOption;
import com.baidu.mapapi.search.route.MassTransitRoutePlanOption;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;

public interface e {
    void a();

    void a(OnGetRoutePlanResultListener listener);

    boolean a(BikingRoutePlanOption option);

    boolean a(DrivingRoutePlanOption option);

    boolean a(IndoorRoutePlanOption option);

    boolean a(MassTransitRoutePlanOption option);

    boolean a(TransitRoutePlanOption option);

    boolean a(WalkingRoutePlanOption option);
}
