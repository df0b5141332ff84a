package com.tencent.open.a;

import android.os.Environment;
import android.os.StatFs;

public class d {
	public static class a {
		/** filter 里含有 level 时才写 */
		public static boolean a(int filter, int level) {
			return (filter & level) == level;
		}
	}

	public static class b {
		/** 外部存储的状态, 未挂载时为 null */
		public static c b() {
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				return null;
			}
			try {
				StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
				return new c(stat.getAvailableBytes());
			} catch (RuntimeException e) {
				return null;
			}
		}
	}

	public static class c {
		private final long available;

		public c(long available) {
			this.available = available;
		}

		public long c() {
			return available;
		}
	}
}
