/*
 * Holds string header name-value pairs in a hash map. setHeader rejects null names and values, so
 * getHeader returns null only for an absent name; names iterate in hash-map order.
 */
package biz.evtaro.control.event;

import java.util.HashMap;
import java.util.Iterator;

public class Header {
    public int getHeaderSize() {
        return header.size();
    }

    public String getHeader(String name) throws IllegalArgumentException {
        if(name == null) throw new IllegalArgumentException("name");
        return header.get(name);
    }
    
    public Iterator<String> getHeaderIterator() {
      return header.keySet().iterator();
    }

    public void setHeader(String name, String value) throws IllegalArgumentException {
        if(name == null) throw new IllegalArgumentException("name");
        if(value == null) throw new IllegalArgumentException("value");
        header.put(name, value);
    }

    /**
     * Protected so that subclasses can read it directly, as Transaction's toString does.
     */
    protected HashMap<String, String> header = new HashMap<String, String>();
}
