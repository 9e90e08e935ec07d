// Stand-in for Google Play services' MapsInitializer (not served by any registry here): the
// stand-in maps need no initialising.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	public static int initialize(Context context) {
		return 0;
	}
}
