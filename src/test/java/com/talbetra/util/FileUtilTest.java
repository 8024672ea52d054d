package com.talbetra.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Test;

/** A magazine's WeekConfig.json may come as UTF-8, with or without BOM, or as GBK. */
public class FileUtilTest {

	static final String CONFIG = "{\"Items\": [{\"Image\": \"封面.jpg\"}]}";

	@Test
	public void textIsReadInTheEncodingItWasWrittenIn() throws Exception {
		byte[] utf8 = CONFIG.getBytes("UTF-8");
		byte[] bom = new byte[utf8.length + 3];
		bom[0] = (byte) 0xEF;
		bom[1] = (byte) 0xBB;
		bom[2] = (byte) 0xBF;
		System.arraycopy(utf8, 0, bom, 3, utf8.length);
		for (byte[] data : new byte[][] { utf8, bom, CONFIG.getBytes(Charset.forName("GBK")) }) {
			File file = File.createTempFile("WeekConfig", ".json");
			Files.write(file.toPath(), data);
			assertEquals(CONFIG, FileUtil.convertCodeAndGetText(file.getPath()));
			file.delete();
		}
	}
}
