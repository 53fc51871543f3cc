// Stand-in for the Baidu map SDK's InfoWindow (the SDK is not served here): the project only
// declares a field of this type and never shows one, so it carries nothing.
package com.baidu.mapapi.map;

public class InfoWindow {
}
