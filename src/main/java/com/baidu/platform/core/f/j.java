/*
 * Starts route-planning searches of six kinds, bike, drive, indoor, mass transit, transit and
 * walk, through one shared path. Each overload builds a fresh handler object, tags it with the
 * SearchType for its kind, wraps the caller's option in a request object, and passes request,
 * listener and handler to the inherited a(request, listener, handler), whose boolean it returns.
 * The listener is held in one field that the two single-argument a() methods set and clear under
 * the inherited field a's lock.
 */
package com.baidu.platform.core.f;

import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.IndoorRoutePlanOption;
import com.baidu.mapapi.search.route.MassTransitRoutePlanOption;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.platform.base.SearchType;

public class j extends com.baidu.platform.base.a implements e {
    /**
     * Null until a listener is registered and null again after a() clears it; overloads pass
     * whatever it holds at call time, null included.
     */
    private OnGetRoutePlanResultListener b = null;

    public j() {
    }

    @Override
    public void a() {
        // Clearing takes the same lock as registration, so a clear and a set never interleave on
        // this field.
        this.a.lock();
        this.b = null;
        this.a.unlock();
    }

    @Override
    public void a(OnGetRoutePlanResultListener listener) {
        this.a.lock();
        this.b = listener;
        this.a.unlock();
    }

    @Override
    public boolean a(BikingRoutePlanOption option) {
        com.baidu.platform.base.d handler = new a();
        // The SearchType is set on the handler before it is handed over, so the handler carries
        // its kind with it.
        handler.a(SearchType.BIKE_ROUTE);
        b request = new b(option);
        // Each call builds its own handler and request, so concurrent searches of different kinds
        // share only the listener field.
        return this.a(request, this.b, handler);
    }

    @Override
    public boolean a(DrivingRoutePlanOption option) {
        com.baidu.platform.base.d handler = new c();
        handler.a(SearchType.DRIVE_ROUTE);
        d request = new d(option);
        return this.a(request, this.b, handler);
    }

    @Override
    public boolean a(IndoorRoutePlanOption option) {
        com.baidu.platform.base.d handler = new f();
        handler.a(SearchType.INDOOR_ROUTE);
        g request = new g(option);
        return this.a(request, this.b, handler);
    }

    @Override
    public boolean a(MassTransitRoutePlanOption option) {
        com.baidu.platform.base.d handler = new h();
        handler.a(SearchType.MASS_TRANSIT_ROUTE);
        i request = new i(option);
        return this.a(request, this.b, handler);
    }

    @Override
    public boolean a(TransitRoutePlanOption option) {
        com.baidu.platform.base.d handler = new m();
        handler.a(SearchType.TRANSIT_ROUTE);
        n request = new n(option);
        return this.a(request, this.b, handler);
    }

    @Override
    public boolean a(WalkingRoutePlanOption option) {
        com.baidu.platform.base.d handler = new o();
        handler.a(SearchType.WALK_ROUTE);
        p request = new p(option);
        return this.a(request, this.b, handler);
    }
}
