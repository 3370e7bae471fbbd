/*
 * Stand-in for the Umeng share SDK (not served by any registry): only the members this project calls.
 * The share here sends text through ACTION_SEND, so the image is not attached.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, int resId) {
	}
}
