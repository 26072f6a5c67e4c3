package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Wraper for URFA function USER5_ADD_MIME_MESSAGE. Use the
 * method setXXX() for access to function parameters.
 * 
 * @see biz.evtaro.control.transport.urfa.UrfaManager 
 */
public class UrfaUser5AddMimeMessage{

	private UrfaManager manager;
	private boolean invoked = false;
	
	private String inSubject; 
	private String inMessage; 
	private String inMime; 
	private int inState; 

	public UrfaUser5AddMimeMessage(UrfaManager manager){
		this.manager = manager;
	}

	/**
	 * Represents invocation of wrapped URFA function. After this call
	 * setters are no longer allowed.
	 * @throws UrfaException 
	 */
	public void call() throws UrfaException{
		
		// invoked is set first, so the setters are locked even when the call fails.
		invoked = true;
		UrfaInvocation urfaInvocation = manager.startInvocation(-16436);
		
		try{
			// The order is fixed by the signature: subject, message, mime, then state. Changing it
			// shifts every later value.
			urfaInvocation.putString(inSubject);

			urfaInvocation.putString(inMessage);

			urfaInvocation.putString(inMime);

			// The value is sent unchecked. The setter doc lists 0 for unread and 1 for read. It
			// defaults to 0 if never set.
			urfaInvocation.putInt(inState);

			urfaInvocation.invoke();

		}finally{
			// close() runs whether or not invoke() succeeded.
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
	
	/**
	 * <p> сообщение в формате mime.</p>
	 * @param Mime new value.
	 * @throws IllegalStateException if this function was already invoked.
	 */

	public void setMime(String Mime){
		if (!invoked){
			inMime = Mime;
		}else{
			throw new IllegalStateException("Already invoked");
		}
	}
	
	/**
	 * <p> состояние сообщения: 0 - сообщение создано, но не прочитано пользователем; 1 - сообщение прочитано.</p>
	 * @param State new value.
	 * @throws IllegalStateException if this function was already invoked.
	 */

	public void setState(int State){
		if (!invoked){
			inState = State;
		}else{
			throw new IllegalStateException("Already invoked");
		}
	}
	
}
