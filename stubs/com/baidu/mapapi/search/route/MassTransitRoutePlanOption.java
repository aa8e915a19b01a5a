// Stand-in for the map SDK's masstransit route-plan option (SDK not served): only the type is used.
package com.baidu.mapapi.search.route;

public class MassTransitRoutePlanOption {
}
