// Stand-in for the AMap (Gaode) search SDK: a failed search.
package com.amap.api.services.core;

public class AMapException extends Exception {
}
