/*
 * Runs without Robolectric. One test checks CustomMultipartEntity's progress reports and its
 * cancel. The other checks that ImageSearch.search returns false for a path that is not a readable
 * file.
 */
package com.melmevex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void multipartEntityReportsRunningTotalAndDropsWritesAfterCancel() throws Exception {
		List<Long> counts = new ArrayList<Long>();
		// counts::add is the progress listener; each call receives the running total of bytes
		// written so far.
		CustomMultipartEntity entity = new CustomMultipartEntity(counts::add);
		entity.addPart("image", new ByteArrayBody(new byte[5000], "a.png"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		// More than one report shows that progress arrives during the write, not only at its end.
		assertTrue(counts.size() > 1);
		for (int i = 1; i < counts.size(); i++) {
			assertTrue(counts.get(i) > counts.get(i - 1));
		}
		// The last total equals the whole body, multipart headers and boundaries included, not
		// just the 5000 picture bytes.
		assertEquals(out.size(), (long) counts.get(counts.size() - 1));

		counts.clear();
		entity.cancel();
		ByteArrayOutputStream cancelled = new ByteArrayOutputStream();
		entity.writeTo(cancelled);
		assertEquals(0, cancelled.size());
		assertTrue(counts.isEmpty());
	}

	@Test
	public void searchRefusesMissingFileAndDirectory() throws Exception {
		ImageSearch search = new ImageSearch(null);
		// The three cases are a null path, a file that does not exist and a directory; the boolean
		// only selects the engine.
		assertFalse(search.search(null, false));
		assertFalse(search.search(folder.getRoot().getPath() + "/missing.png", true));
		assertFalse(search.search(folder.getRoot().getPath(), false));
	}
}
