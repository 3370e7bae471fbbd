/*
 * Looks up a resource id at run time from a resource type name and an entry name in the app's own
 * package; the Android lookup gives 0 when nothing matches.
 */
package com.game.sdk.util;

import android.content.Context;

/**
 * 按名称查找资源id
 */
public class MResource {

	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}
}
