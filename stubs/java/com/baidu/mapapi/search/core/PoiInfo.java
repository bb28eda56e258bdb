// Stand-in for the Baidu map SDK's PoiInfo (com.baidu.mapapi.search.core), which no registry
// serves: a named place and its point.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public LatLng location;
}
