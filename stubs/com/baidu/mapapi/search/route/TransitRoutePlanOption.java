// Stand-in for the map SDK's transit route-plan option (SDK not served): only the type is used.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
}
