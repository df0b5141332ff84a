package com.tencent.open.a;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class fTest {
	@Test
	public void linesGoToLogcatAndTheFilteredOnesToTheFile() throws Exception {
		f.a("TAG", "verbose line");
		f.c("TAG", "hello");
		f.e("TAG", "bad thing");
		f.b();

		// Every file in the directory is joined, so the checks do not depend on which file a line
		// landed in. listFiles returns null if the path is not a directory.
		File[] files = f.c().listFiles();
		StringBuilder text = new StringBuilder();
		for (File file : files) {
			text.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		}
		String log = text.toString();
		assertTrue(log, log.contains("SDK_VERSION:3.2.0.lite"));
		assertTrue(log.contains("PACKAGE:org.brinetro.sudoku"));
		assertTrue(log.contains("I/") && log.contains("[TAG] hello"));
		assertTrue(log.contains("E/") && log.contains("[TAG] bad thing"));
		// The verbose line must reach logcat but must be kept out of the file.
		assertFalse(log.contains("verbose line"));
		boolean inLogcat = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
			inLogcat |= item.msg.equals("verbose line");
		}
		assertTrue(inLogcat);
	}

	@Test
	public void filterPassesOnlyTheLevelsItHolds() {
		// Levels are passed as plain ints. 2 and 16 pass c.b, 1 does not, and 4 rejects 8.
		assertTrue(d.a.a(c.b, 2));
		assertTrue(d.a.a(c.b, 16));
		assertFalse(d.a.a(c.b, 1));
		assertFalse(d.a.a(4, 8));
	}
}
