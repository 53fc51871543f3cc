// Stand-in for xUtils 2's DbUtils (the library is not served here): the project only builds a
// DaoConfig (StationManager.saveList) and never opens a database, so the config just keeps the
// context it is given (possibly null) and the default database name.
package com.lidroid.xutils;

import android.content.Context;

public class DbUtils {
	public static class DaoConfig {
		private final Context context;
		private final String dbName = "xUtils.db";

		public DaoConfig(Context context) {
			this.context = context;
		}
	}
}
