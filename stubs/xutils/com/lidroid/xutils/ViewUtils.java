// Stand-in for xUtils 2's ViewUtils (the library is not served here). The library binds the fields
// an activity marks with its view annotations; no class of this project marks any field (the
// only caller, NewsIndexActivity, looks its views up with findViewById), so inject has nothing
// to bind and only checks its argument.
package com.lidroid.xutils;

import android.app.Activity;

public class ViewUtils {
	public static void inject(Activity activity) {
		if (activity == null)
			throw new IllegalArgumentException("activity is null");
	}
}
