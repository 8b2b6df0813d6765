package cn.sharesdk.framework;

import android.content.Context;

/** Stand-in for the share SDK's entry point: OnekeyShare needs no set-up here. */
public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
