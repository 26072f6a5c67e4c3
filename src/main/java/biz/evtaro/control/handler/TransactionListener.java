package biz.evtaro.control.handler;

import biz.evtaro.control.event.Transaction;

/**
 * Receives whole transactions, incoming from a parser or outgoing to a manager or serializer.
 */
public interface TransactionListener {
	void onTransaction(Transaction transaction) throws TransactionListenerException;
}
