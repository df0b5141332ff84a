package com.tencent.open.a;

import android.util.Log;

/** logcat 日志 */
public class e {
	public static final e a = new e();

	public void b(int level, Thread thread, long time, String tag, String msg, Throwable t) {
		String text = t == null ? msg : msg + '\n' + Log.getStackTraceString(t);
		Log.println(a(level), tag, text);
	}

	static int a(int level) {
		switch (level) {
			case 1: return Log.VERBOSE;
			case 2: return Log.DEBUG;
			case 4: return Log.INFO;
			case 8: return Log.WARN;
			case 16: return Log.ERROR;
			default: return Log.ASSERT;
		}
	}

	static char b(int level) {
		return "VDIWEA".charAt(Integer.numberOfTrailingZeros(level));
	}
}
