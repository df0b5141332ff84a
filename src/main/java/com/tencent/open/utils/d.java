package com.tencent.open.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;

public class d {
	/** 当前进程的 Application */
	public static Context a() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}

	/** 日志头: 设备与应用的信息 */
	public static String b() {
		Context context = a();
		if (context == null) {
			return null;
		}
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			// 没有版本信息
		}
		return "MODEL:" + Build.MODEL + " BRAND:" + Build.BRAND + " SDK_INT:" + Build.VERSION.SDK_INT
				+ " PACKAGE:" + (context == null ? "" : context.getPackageName()) + " VERSION:" + version;
	}

	/** 应用自己的目录 */
	public static File c() {
		Context context = a();
		return context == null ? null : context.getFilesDir();
	}
}
