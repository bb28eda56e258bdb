// Stand-in for the Baidu map SDK's PoiDetailResult (com.baidu.mapapi.search.poi), which no
// registry serves. The app asks for no place details, so none is ever made.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
