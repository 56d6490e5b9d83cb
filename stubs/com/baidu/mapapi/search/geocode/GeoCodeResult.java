// Stand-in for the Baidu search SDK's GeoCodeResult (answer to a forward geocode; the stand-in
// GeoCoder only does reverse geocodes).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
