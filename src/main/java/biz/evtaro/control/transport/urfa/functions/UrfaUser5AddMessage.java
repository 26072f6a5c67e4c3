package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Wraper for URFA function USER5_ADD_MESSAGE. Use the
 * method setXXX() for access to function parameters.
 * 
 * @see biz.evtaro.control.transport.urfa.UrfaManager 
 */
public class UrfaUser5AddMessage{

	private UrfaManager manager;
	private boolean invoked = false;
	
	private String inSubject; 
	private String inMessage; 

	public UrfaUser5AddMessage(UrfaManager manager){
		this.manager = manager;
	}

	/**
	 * Represents invocation of wrapped URFA function. After this call
	 * setters are no longer allowed.
	 * @throws UrfaException 
	 */
	public void call() throws UrfaException{
		
		// invoked is set first. A failed call still locks the setters, so a retry needs a new
		// object.
		invoked = true;
		UrfaInvocation urfaInvocation = manager.startInvocation(-16405);
		
		try{
			// Subject is put first, then message, as the signature expects. A field that was never
			// set is passed to putString as null.
			urfaInvocation.putString(inSubject);

			urfaInvocation.putString(inMessage);

			urfaInvocation.invoke();

		}finally{
			// The invocation is closed even if invoke() throws.
			urfaInvocation.close();
		}
		
	}

	
	/**
	 * <p> тема сообщения.</p>
	 * @param Subject new value.
	 * @throws IllegalStateException if this function was already invoked.
	 */

	public void setSubject(String Subject){
		if (!invoked){
			inSubject = Subject;
		}else{
			throw new IllegalStateException("Already invoked");
		}
	}
	
	/**
	 * <p> текст сообщения.</p>
	 * @param Message new value.
	 * @throws IllegalStateException if this function was already invoked.
	 */

	public void setMessage(String Message){
		if (!invoked){
			inMessage = Message;
		}else{
			throw new IllegalStateException("Already invoked");
		}
	}
	
}
