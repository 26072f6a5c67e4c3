package biz.evtaro.control.xml.serializer;

import java.io.IOException;

/**
 * A transaction that cannot be written as XML (an empty event name, an unsupported collection).
 */
public class SerializationException extends IOException
{
	public SerializationException(String message)
	{
		super(message);
	}
}
