// Stand-in for the AMap map SDK's UiSettings: the map's gesture and control settings (none are changed by the app).
package com.amap.api.maps;

public class UiSettings {
    UiSettings() {
    }
}
