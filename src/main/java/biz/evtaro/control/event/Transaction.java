/*
 * Combines the inherited header map with an ordered list of events, added one at a time or in
 * bulk. Equality checks both sizes first, then every header value, then the events pairwise in
 * insertion order.
 */
package biz.evtaro.control.event;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Transaction extends Header {
  public Iterator<Event> getEventIterator() {
    return events.iterator();
  }

  public int getTransactionSize() {
    return events.size();
  }
  
  public void addEvent(Event event) throws IllegalArgumentException {
    if(event == null) throw new IllegalArgumentException("event");
    events.add(event);
  }

  public void addEvents(List<Event> events) throws IllegalArgumentException {
    if(events == null) throw new IllegalArgumentException("event");
    this.events.addAll(events);
  }

  /**
   * Vector keeps insertion order, which the pairwise event comparison in equals depends on.
   */
  protected List<Event> events = new Vector<Event>();

  // override
  @Override
  public boolean equals (Object o) {
     if (!(o instanceof Transaction)) return false;

     Transaction e = (Transaction)o;

     // Because the sizes match, checking each of this transaction's keys against the other is
     // enough, and the two event iterators run out together.
     if (getTransactionSize () != e.getTransactionSize ()) return false;
     if (getHeaderSize () != e.getHeaderSize ()) return false;

     // compare headers
     for (java.util.Iterator<String> hI = getHeaderIterator (); hI.hasNext ();) {
       String key = hI.next ();
       String v1 = getHeader(key);
       String v2 = e.getHeader(key);
       // A null v2 means the other transaction lacks the key; v1 cannot be null because setHeader
       // rejects null values.
       if (v2 == null || !v1.equals (v2)) return false;
     }

     Iterator<Event> i1 = getEventIterator ();
     Iterator<Event> i2 = e.getEventIterator ();

     // compare events
     while (i1.hasNext () && i2.hasNext ())
       if (!i1.next ().equals (i2.next ())) return false;

     return true;
  }

  // override
  @Override
  public String toString() {
    // Prints the raw header map and the event list, each event through Event.toString.
    return "Header: " + header + ", events: " + events;
  }
}
