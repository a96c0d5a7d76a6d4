/* Stand-in for the AMap search SDK class com.amap.api.services.route.DriveRouteResult (no drive search is made here). */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class DriveRouteResult extends RouteResult {

    DriveRouteResult(LatLonPoint startPos, LatLonPoint targetPos) {
        super(startPos, targetPos);
    }
}
