// Stand-in for the Baidu map SDK's MapPoi (the SDK is not served here): the type handed to
// OnMapClickListener.onMapPoiClick. The plain map draws no points of interest, so none is ever
// reported and the type carries nothing.
package com.baidu.mapapi.map;

public class MapPoi {
}
