package biz.evtaro.control.event;

/**
 * A value placeholder: the parameter named parameter of the result of the event family:name of
 * version version at return_index. The server fills it in.
 */
public class TemplateParameter {
	public int return_index;
	public String family;
	public String name;
	public String version;
	public String parameter;
}
