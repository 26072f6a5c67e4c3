package biz.evtaro.control.event;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

//* Event class

public class Event {

  protected String name;
  protected String version;
  /**
   * Set once a TemplateParameter value is stored. It is never cleared, even if that parameter is
   * later overwritten.
   */
  protected boolean isTemplate;
  protected int returnIndex = 0;
  /**
   * TreeMap keeps parameter names sorted, so toString lists them in name order.
   */
  protected TreeMap<String, Object> parameters = new TreeMap<String, Object>();

  // * default constructor
  public Event () {
    // Version stays null until setVersion is called.
    name = "";
  }

  public Event (String eventName, String eventVersion) {
    name = eventName;
    version = eventVersion;
  }

  public Event (String name, String version, final int returnIndex) {
      this.name = name;
      this.version = version;
      this.returnIndex = returnIndex;
  }

  //* setters and getters

  // * get event name, example: RAWPING
  public String getName() {
    return name;
  }

  // * set event name without family prefix :P, example: RAWPING
  // * @throws IllegalArgumentException occurred if name = null
  public void setName(String name) throws IllegalArgumentException {
    if(name == null) throw new IllegalArgumentException("name");
    this.name = name;
  }

  // * sets complex name, example: Mirror, RAWPING. This call will result in event with name 'Mirror:RAWPING'
  // * @throws IllegalArgumentException occurred if family = null or name = null
  public void setName(String family, String name) throws IllegalArgumentException {
    if(family == null) throw new IllegalArgumentException("family");
    if(name == null) throw new IllegalArgumentException("name");

    // An empty family adds no separator: ("", "RAWPING") gives "RAWPING", while ("Mirror",
    // "RAWPING") gives "Mirror:RAWPING".
    this.name = (family.length() > 0 ? family + ":" : "") + name;
  }

  // * gets version, example: 1.0.1
  public String getVersion() {
    return version;
  }

  // * set version
  // * @throws IllegalArgumentException occurred if version = null
  public void setVersion(String version) throws IllegalArgumentException {
    if(version == null) throw new IllegalArgumentException("version");
    this.version = version;
  }

  // * get parameter
  public Object getParameter(String name) throws IllegalArgumentException {
    if(name == null) throw new IllegalArgumentException("name");
    return parameters.get(name);
  }

  public Map<String, Object> getParameters () {
    // Returns the live map. Changes made through it bypass the null checks and do not update
    // isTemplate.
    return parameters;
  }

  // * set parameter
  public void setParameter(String name, Object value) throws IllegalArgumentException {
    if(name == null) throw new IllegalArgumentException("name");
    // Null values are rejected, so a null from getParameter means the name is absent.
    if(value == null) throw new IllegalArgumentException("value (name = " + name + ")");

    parameters.put(name, value);

    if(value instanceof TemplateParameter)
      isTemplate = true;
  }

  public boolean isTemplate() {
    return isTemplate;
  }

  public void setReturnIndex (int returnIndex) {
    this.returnIndex = returnIndex;
  }
  
  public int getReturnIndex () {
    return returnIndex;
  }

  //* serialization and debugging

  // * returns event in form: name[version] params={p1=v1, p2=v2}
  @Override
  public String toString() {
    return new StringBuilder().append(name).append("[").append(version).append("]")
      .append(" params=").append(parameters == null ? "" : parameters.toString()).toString();
  }

  // * overriden from Object
  @Override
  public boolean equals (Object o) {
    if (!(o instanceof Event)) return false;

    Event e = (Event)o;

    // Equality ignores returnIndex and isTemplate.
    if (!(getName().equals(e.getName()) && Objects.equals(getVersion(), e.getVersion()))) return false;
    return getParameters ().equals(e.getParameters ());
  }
}
