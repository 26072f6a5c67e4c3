/*
 * Identifies an event by name and version, ordered by name first and then by version, so ids sort
 * and compare by value; clone builds a new id from the same two strings.
 */
package biz.evtaro.control.event;

public class EventId implements Comparable, Cloneable {
  public EventId (String name, String version) {
    this.name = name;
    this.version = version;
  }

  /**
   * Any object that is not an EventId compares as 0; equals adds its own instanceof check so such
   * objects are not treated as equal.
   */
  public int compareTo (Object obj) {
    int res = 0;

    if (obj instanceof EventId) {
      EventId ei = (EventId)obj;

      res = name.compareTo (ei.name);
      if (res == 0) res = version.compareTo (ei.version);
    }
    return res;
  }
  
  public Object clone () {
    return new EventId (getName (), getVersion ());
  }

  public boolean equals (Object obj) {
    return obj instanceof EventId && compareTo (obj) == 0;
  }

  public String getName () { return name; }
  public String getVersion () { return version; }

  public String toString () { return name + ":" + version; }
  
  private String name;
  private String version;
}
