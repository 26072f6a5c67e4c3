package biz.evtaro.control.transport;

import java.io.IOException;

/**
 * The server's handshake has no known signature or offers no protocol the client speaks.
 */
public class UnsupportedProtocolException extends IOException {
	public UnsupportedProtocolException() {
		super("Unsupported protocol");
	}
}
