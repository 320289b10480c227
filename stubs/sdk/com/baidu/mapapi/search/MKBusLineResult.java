/* Stand-in for the Baidu map SDK's MKBusLineResult: a type in MKSearchListener only; the stand-in never produces one. */
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
