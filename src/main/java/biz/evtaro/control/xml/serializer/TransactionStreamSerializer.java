package biz.evtaro.control.xml.serializer;

import biz.evtaro.control.event.Transaction;
import biz.evtaro.control.handler.TransactionListenerException;

import java.io.OutputStream;

/**
 * Writes each transaction as one XML document to the output stream. One serializer serves one
 * stream; clone gives a fresh one for another stream.
 */
public abstract class TransactionStreamSerializer implements TransactionSerializer
{
	protected OutputStream outputStream;

	public void setOutputStream(OutputStream outputStream)
	{
		this.outputStream = outputStream;
	}

	public abstract void onTransaction(Transaction transaction) throws TransactionListenerException;

	/**
	 * @return new serializer of the same kind, without an output stream
	 */
	protected abstract TransactionStreamSerializer newTransactionStreamSerializer();

	/**
	 * @return a fresh serializer from newTransactionStreamSerializer; no state is copied
	 */
	@Override
	public Object clone()
	{
		return newTransactionStreamSerializer();
	}
}
