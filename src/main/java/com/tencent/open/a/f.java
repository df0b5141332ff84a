/*
 * Lazily created singleton logger that hands each message to e.a and, when d.a.a(c.b, level)
 * allows it, to an a instance wrapping the shared b built once in the static initializer. The
 * first message after an instance is created is preceded by a level-32 summary line from the utils
 * d.b(). The static helpers map to levels 1, 2, 4, 8 and 16. b() calls d(), which calls a() and
 * b() on the a instance and drops it, then clears the singleton so the next call starts fresh.
 */
package com.tencent.open.a;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class f {
	public static f a_4;
	/**
	 * Set when an instance is created and cleared only once the summary is written; while the
	 * summary is empty it is retried on each message.
	 */
	private static boolean headerPending = false;
	protected static final b c_3;
	protected a b_3 = new a(f.c_3);

	static {
		int maxFileSize = c.m;
		long keepPeriod = c.n;
		File file = c();

		c_3 = new b(file, maxFileSize, c.g, c.h,
				c.c, c.i, 10, c.e, keepPeriod);
	}

	public static f a() {
		if (a_4 == null) {
			synchronized (f.class) {
				if (a_4 == null) {
					a_4 = new f();
					headerPending = true;
				}
			}
		}
		return a_4;
	}

	private f() {

	}

	/**
	 * If b_3 is null while the summary is still pending, the method returns before the message
	 * itself is passed on anywhere.
	 */
	protected void a(int level, String tag, String msg, Throwable t) {
		if (headerPending) {
			String summary = com.tencent.open.utils.d.b();
			if (!TextUtils.isEmpty(summary)) {
				summary += " SDK_VERSION:3.2.0.lite";
				if (b_3 == null) {
					return;
				}
				e.a.b(32, Thread.currentThread(),
						System.currentTimeMillis(), "openSDK_LOG", summary,
						null);
				b_3.b(32, Thread.currentThread(),
						System.currentTimeMillis(), "openSDK_LOG", summary,
						null);
				headerPending = false;
			}
		}
		e.a.b(level, Thread.currentThread(), System.currentTimeMillis(),
				tag, msg, t);
		if (d.a.a(c.b, level)) {
			if (b_3 == null) {
				return;
			}
			b_3.b(level, Thread.currentThread(), System.currentTimeMillis(),
					tag, msg, t);
		}
	}

	public static final void a(String tag, String msg) {
		a().a(1, tag, msg, null);
	}

	public static final void b(String tag, String msg) {
		a().a(2, tag, msg, null);
	}

	public static final void a(String tag, String msg,
			Throwable t) {
		a().a(2, tag, msg, t);
	}

	public static final void c(String tag, String msg) {
		a().a(4, tag, msg, null);
	}

	public static final void d(String tag, String msg) {
		a().a(8, tag, msg, null);
	}

	public static final void e(String tag, String msg) {
		a().a(16, tag, msg, null);
	}

	public static final void b(String tag, String msg,
			Throwable t) {
		a().a(16, tag, msg, t);
	}

	/**
	 * After this, the next a() builds a new f with a new a over the same c_3 and a pending
	 * summary.
	 */
	public static void b() {

		synchronized (f.class) {
			a().d();

			if (a_4 != null) {
				a_4 = null;
			}
		}
	}

	/**
	 * Uses the external storage directory only when d.b.b() returns a status whose c() exceeds
	 * c.f; otherwise it uses the directory from the utils d.c().
	 */
	protected static File c() {
		String logPath = c.d;
		d.c status = d.b.b();
		boolean external = status != null && status.c() > c.f;

		if (external) {
			File externalDir = Environment.getExternalStorageDirectory();
			return new File(externalDir, logPath);
		}

		return new File(com.tencent.open.utils.d.c(), logPath);
	}

	protected void d() {

		if (b_3 != null) {
			b_3.a();
			b_3.b();
			b_3 = null;
		}
	}
}
