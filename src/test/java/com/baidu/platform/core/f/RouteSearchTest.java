/*
 * Records, instead of sending, the three-argument send step of an anonymous subclass of j, then
 * checks that each of the six route options passed to a produces its own request type wrapping
 * that same option object. Each is paired with its own handler type, whose type field names the
 * matching SearchType, and with the registered listener. check reads one recorded call back by
 * index. After the no-argument a(), the test expects the next search to carry a null listener.
 */
package com.baidu.platform.core.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.IndoorRoutePlanOption;
import com.baidu.mapapi.search.route.MassTransitRoutePlanOption;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.platform.base.SearchType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The route search hands each option to its own request and handler, tagged with its SearchType. */
public class RouteSearchTest {
    /**
     * One entry per send, in call order: request, listener, handler.
     */
    private final List<Object[]> sent = new ArrayList<>();
    private final j search = new j() {
        @Override
        protected boolean a(Object request, Object listener, com.baidu.platform.base.d handler) {
            sent.add(new Object[]{request, listener, handler});
            // Returning true keeps the && chain of six searches going; a false result would cut it
            // short and leave the later entries missing.
            return true;
        }
    };

    private void check(int index, Class<?> request, Object option, Class<?> handler, SearchType type, Object listener) throws Exception {
        Object[] call = sent.get(index);
        assertEquals(request, call[0].getClass());
        // Read by reflection through the request's public option field; assertSame requires the
        // very object passed in, not an equal one.
        assertSame(option, request.getField("option").get(call[0]));
        assertSame(listener, call[1]);
        assertEquals(handler, call[2].getClass());
        assertEquals(type, ((com.baidu.platform.base.d) call[2]).type);
    }

    @Test
    public void eachOptionGoesToItsOwnHandlerAndRequest() throws Exception {
        OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
        };
        search.a(listener);
        BikingRoutePlanOption bike = new BikingRoutePlanOption();
        DrivingRoutePlanOption drive = new DrivingRoutePlanOption();
        IndoorRoutePlanOption indoor = new IndoorRoutePlanOption();
        MassTransitRoutePlanOption massTransit = new MassTransitRoutePlanOption();
        TransitRoutePlanOption transit = new TransitRoutePlanOption();
        WalkingRoutePlanOption walk = new WalkingRoutePlanOption();
        assertTrue(search.a(bike) && search.a(drive) && search.a(indoor) && search.a(massTransit) && search.a(transit) && search.a(walk));
        check(0, b.class, bike, a.class, SearchType.BIKE_ROUTE, listener);
        check(1, d.class, drive, c.class, SearchType.DRIVE_ROUTE, listener);
        check(2, g.class, indoor, f.class, SearchType.INDOOR_ROUTE, listener);
        check(3, i.class, massTransit, h.class, SearchType.MASS_TRANSIT_ROUTE, listener);
        check(4, n.class, transit, m.class, SearchType.TRANSIT_ROUTE, listener);
        check(5, p.class, walk, o.class, SearchType.WALK_ROUTE, listener);

        search.a();
        search.a(walk);
        // Index 6 is the seventh send, made after the no-argument a().
        assertNull(sent.get(6)[1]);
    }
}
