/*
 * Stand-in for the map SDK's MapActivity: a plain Activity that hosts MapViews.
 */
package com.amap.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
