/*
 * Wraps the multipart body's output stream so each write is counted and the running byte total
 * goes to the listener. cancel sets a flag that the counting stream checks on every write; after
 * that, further bytes are dropped without an exception being thrown here.
 */
package com.melmevex.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/*
 * Multipart entity that reports upload progress through a listener
 * and can be cancelled while writing.
 */

public class CustomMultipartEntity extends MultipartEntity {
	private final ProgressListener listener;
	private CountingOutputStream countingOutputStream;
	private boolean isCancel;

	public CustomMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
		isCancel = false;
	}
	
	public void cancel() {
		isCancel = true;
	  }
	
	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A new counter is made for each writeTo call, so a repeated write counts again from zero.
		countingOutputStream = new CountingOutputStream(outstream, this.listener);
		super.writeTo(countingOutputStream);
	}

	/**
	 * Counts written bytes and reports them to the listener.
	 */
	public class CountingOutputStream extends FilterOutputStream {
		private ProgressListener listener;
		private long transferred = 0;

		public CountingOutputStream(final OutputStream out,
				final ProgressListener listener) {
			super(out);
			this.listener = listener;
		}
		
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (!isCancel) {
				out.write(b, off, len);
				// The listener gets the running total, not the size of each chunk: two 4096-byte
				// writes report 4096, then 8192.
				this.transferred += len;
				this.listener.transferred(this.transferred);
			}
		}

		@Override
		public void write(int b) throws IOException {
			if (!isCancel) {
				out.write(b);
				this.transferred++;
				this.listener.transferred(this.transferred);
			}
		}
	}

	public static interface ProgressListener {
		void transferred(long num);
	}
}
