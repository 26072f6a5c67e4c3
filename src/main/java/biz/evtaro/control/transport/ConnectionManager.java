package biz.evtaro.control.transport;

import biz.evtaro.control.handler.TransactionListener;

/**
 * Opens and closes connections to control services: it takes outgoing transactions through
 * onTransaction and hands incoming ones to its transaction listener.
 */
public interface ConnectionManager extends TransactionListener {
	void setTransactionListener(TransactionListener transactionListener);
}
