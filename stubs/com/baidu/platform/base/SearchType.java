// Stand-in for the map SDK's search kinds (SDK not served): the route searches that are used.
package com.baidu.platform.base;

public enum SearchType {
    BIKE_ROUTE, DRIVE_ROUTE, INDOOR_ROUTE, MASS_TRANSIT_ROUTE, TRANSIT_ROUTE, WALK_ROUTE
}
