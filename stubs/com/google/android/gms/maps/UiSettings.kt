// Stand-in for Google Maps' UiSettings (com.google.android.gms:play-services-maps): only the members the app calls.
package com.google.android.gms.maps

class UiSettings {
    var isCompassEnabled = true
}
