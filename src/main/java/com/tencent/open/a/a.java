/*
 * Buffers formatted log lines and appends them to a file, flushing when the buffer reaches a size
 * limit or when the flush interval has passed. All methods are synchronized on the instance, so
 * appends, writes and quitting do not interleave.
 */
package com.tencent.open.a;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** 文件日志: 先写缓冲, 缓冲满了或到了间隔时写入文件 */
public class a {
	private final b config;
	private final StringBuilder buffer = new StringBuilder();
	private final SimpleDateFormat format = new SimpleDateFormat("MM.dd HH:mm:ss.SSS", Locale.US);
	private long lastFlush = System.currentTimeMillis();
	private boolean quit;

	public a(b config) {
		this.config = config;
	}

	/**
	 * Appends one line built from the level, time, thread name, tag and message, plus the stack
	 * trace of t when t is present.
	 */
	public synchronized void b(int level, Thread thread, long time, String tag, String msg, Throwable t) {
		if (quit) {
			return;
		}
		buffer.append(e.b(level)).append('/').append(format.format(time)).append(" [")
				.append(thread.getName()).append("][").append(tag).append("] ").append(msg).append('\n');
		if (t != null) {
			buffer.append(Log.getStackTraceString(t)).append('\n');
		}
		// The interval check uses the caller's time: with flushInterval 10000 and lastFlush at
		// 1000, a line stamped 11000 triggers a flush.
		if (buffer.length() >= config.bufferSize || time - lastFlush >= config.flushInterval) {
			a();
		}
	}

	/** 写入文件 */
	public synchronized void a() {
		// The flush time is reset even when nothing is written or the write fails, so the interval
		// starts over.
		lastFlush = System.currentTimeMillis();
		if (buffer.length() == 0) {
			return;
		}
		File file = config.a(lastFlush);
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(buffer.toString());
			// The buffer is cleared only after a successful write, which keeps its lines for the
			// next attempt.
			buffer.setLength(0);
		} catch (IOException e) {
			Log.e(config.name, "write log failed", e);
			// After a failed write, the buffer is dropped only once it has grown beyond
			// maxBufferSize.
			if (buffer.length() > config.maxBufferSize) {
				buffer.setLength(0);
			}
		}
	}

	/** 退出, 之后的日志不再写入 */
	public synchronized void b() {
		// This only stops new lines; a later call to a() still writes whatever is buffered.
		quit = true;
	}
}
