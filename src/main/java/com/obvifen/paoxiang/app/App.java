/*
 * Holds the running application in a static field so code without a Context can reach its
 * resources; getResources needs app to be set first.
 */
package com.obvifen.paoxiang.app;

import android.content.res.Resources;

public class App {
	public static volatile PXApplication app;

	public static final Resources getResources() {
		return app.getResources();
	}
}
