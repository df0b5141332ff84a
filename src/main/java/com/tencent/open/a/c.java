package com.tencent.open.a;

/** 日志常量 */
public class c {
	// 写入文件的级别: D|I|W|E|A, 不含 V(1)
	public static int b = 62;
	public static final String c = "OpenSDK.File.Tracer";
	public static final String d = "Tencent/msflogs/com/tencent/mobileqq/";
	public static final String e = ".log";
	// 外部存储至少要有的空闲空间
	public static final long f = 8 * 1024 * 1024;
	public static final int g = 1024;
	public static final int h = 8 * 1024;
	public static final int i = 10000;
	public static final int m = 1024 * 1024;
	public static final long n = 7 * 24 * 60 * 60 * 1000L;
}
