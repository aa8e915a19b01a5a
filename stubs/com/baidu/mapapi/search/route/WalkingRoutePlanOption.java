// Stand-in for the map SDK's walking route-plan option (SDK not served): only the type is used.
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption {
}
