// Stand-in for the Baidu map SDK's PoiResult (com.baidu.mapapi.search.poi), which no registry
// serves: one page of a place search, and how many pages there are (0 when nothing matched).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {
    private final List<PoiInfo> allPoi;
    private final int totalPageNum;

    PoiResult(List<PoiInfo> allPoi, int totalPageNum) {
        this.allPoi = allPoi;
        this.totalPageNum = totalPageNum;
    }

    /** The page's places, or null past the last page. */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }
}
