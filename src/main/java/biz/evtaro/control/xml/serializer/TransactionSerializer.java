package biz.evtaro.control.xml.serializer;

import biz.evtaro.control.handler.TransactionListener;

/**
 * Takes outgoing transactions and writes them out as XML documents.
 */
public interface TransactionSerializer extends TransactionListener {
}
