/*
 * Stand-in for the Cocos2d-x Lua-Java bridge. There is no Lua here: each call is logged under the
 * tag Cocos2dxLuaJavaBridge, so what Lua would get can be read.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	private static final String TAG = "Cocos2dxLuaJavaBridge";

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, luaFunctionId + " " + value);
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		Log.i(TAG, luaFunctionId + " released");
		return 0;
	}
}
