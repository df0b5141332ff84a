package com.tencent.open.a;

import java.io.File;

/** 文件日志的设置 */
public class b {
	public final File folder;
	public final int maxFileSize;
	public final int bufferSize;
	public final int maxBufferSize;
	public final String name;
	public final long flushInterval;
	public final int priority;
	public final String suffix;
	public final long keepPeriod;

	public b(File folder, int maxFileSize, int bufferSize, int maxBufferSize, String name,
			long flushInterval, int priority, String suffix, long keepPeriod) {
		this.folder = folder;
		this.maxFileSize = maxFileSize;
		this.bufferSize = bufferSize;
		this.maxBufferSize = maxBufferSize;
		this.name = name;
		this.flushInterval = flushInterval;
		this.priority = priority;
		this.suffix = suffix;
		this.keepPeriod = keepPeriod;
	}

	/** 今天的日志文件, 超过 maxFileSize 时换下一个 */
	public File a(long time) {
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(time);
		int index = 0;
		File file;
		do {
			file = new File(folder, day + (index == 0 ? "" : "." + index) + suffix);
			index++;
		} while (file.length() >= maxFileSize);
		return file;
	}
}
