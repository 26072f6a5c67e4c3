package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Wraper for URFA function USER5_CORE_VERSION. 
 * Use the method getXXX() for access to function 
 * parameters.
 * 
 * @see biz.evtaro.control.transport.urfa.UrfaManager 
 */
public class UrfaUser5CoreVersion{

	private UrfaManager manager;
	private boolean invoked = false;
	

	private String outVersion; 

	public UrfaUser5CoreVersion(UrfaManager manager){
		this.manager = manager;
	}

	/**
	 * Represents invocation of wrapped URFA function. After this call
	 * getters become available.
	 * @throws UrfaException 
	 */
	public void call() throws UrfaException{
		
		// Set before the call, so a failed call leaves getVersion() returning null.
		invoked = true;
		UrfaInvocation urfaInvocation = manager.startInvocation(-69);
		
		try{
			// No inputs are needed, so invoke() is called at once.
			urfaInvocation.invoke();

			outVersion = urfaInvocation.getString();

		}finally{
			// close() runs whether or not the version was read.
			urfaInvocation.close();
		}
		
	}

	
	/**
	 * <p>версия ядра.</p>
	 * @return value received from the server.
	 * @throws IllegalStateException if this function was not invoked.
	 */

	public String getVersion(){
		if (invoked){
			return outVersion;
		}else{
			throw new IllegalStateException("Didn't invoke");
	    }
	}	
	
}
