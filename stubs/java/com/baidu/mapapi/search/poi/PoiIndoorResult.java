// Stand-in for the Baidu map SDK's PoiIndoorResult (com.baidu.mapapi.search.poi), which no
// registry serves. The app runs no indoor search, so none is ever made.
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
