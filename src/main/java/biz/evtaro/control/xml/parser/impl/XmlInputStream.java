/*
 * Splits one underlying byte stream into successive documents separated by zero bytes: each zero
 * ends the current document as end of stream, resetEos lets reading go on with the next one, and
 * the real end of the underlying stream clears valid for good. Bulk reads go byte by byte through
 * read(), so both markers take effect there too.
 */
package biz.evtaro.control.xml.parser.impl;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/** Reports end of stream on a zero byte and ignores close(), so the underlying stream stays open */
public class XmlInputStream extends FilterInputStream{
	public XmlInputStream(InputStream is) {
		super(is);
	}
	
	protected boolean valid = true;
	protected boolean eos = false;
	
	@Override
	public void close() {}
	
	@Override
	public int read() throws IOException{
		if (!valid) return -1;
		if (eos) return -1;
		int b = super.read();
		if (b == -1){
			LOG.info("invalidating input stream");
			valid = false; //invalidate input stream
			return -1;
		}
		// The zero itself is consumed and never returned; eos stays set until resetEos, so every
		// later read returns -1 until then.
		if (b == 0){
			LOG.debug("sending end of stream");
			eos = true;
			return -1; //send END OF STREAM signal
		}
		return b;
	}
	
	@Override
	public int read(byte[] buf, int off, int len) throws IOException{
		LOG.debug("read(buf, " + off + ", " + len + ")");
		if (!valid) return -1;
		if (eos) return -1;
		int i;
		for(i = 0; i < len; i++){
			int b = read();
			if (b == -1){
				LOG.debug("end of stream detected");
				break;
			}
			buf[off+i] = (byte)b;
		}
		LOG.debug("bulk read returns " + i);
		// Returns the number of bytes copied; a terminator met mid-buffer shortens the count, one
		// met first gives 0, and -1 comes only from the next call.
		return i;
	}

	public boolean valid()
	{
		return valid;
	}
	
	public void resetEos(){
		eos = false;
	}
	
	private static final Logger LOG = Logger.getLogger(XmlInputStream.class);
}
