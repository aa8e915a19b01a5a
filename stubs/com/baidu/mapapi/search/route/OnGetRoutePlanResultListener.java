// Stand-in for the map SDK's route-plan result listener (SDK not served): only the type is used.
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
}
