package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Wraper for URFA function RPCS_USER5_GET_SERVICES_NAME. 
 * Use the method getXXX(), setXXX() for access to function 
 * parameters.
 * 
 * @see biz.evtaro.control.transport.urfa.UrfaManager 
 */
public class UrfaRpcsUser5GetServicesName{

	private UrfaManager manager;
	private boolean invoked = false;
	
	private int inServiceId; 

	private int outServiceType; 
	private int outServiceId; 
	private String outServiceName; 
	private String outServiceComment; 
	private double outPeriodicCost; 

	public UrfaRpcsUser5GetServicesName(UrfaManager manager){
		this.manager = manager;
	}

	/**
	 * Represents invocation of wrapped URFA function. After this call
	 * setters are no longer allowed and getters become available.
	 * @throws UrfaException 
	 */
	public void call() throws UrfaException{
		
		// invoked is set before anything is sent. If startInvocation or a read throws, setters are
		// still locked and getters return the field defaults.
		invoked = true;
		// This function code selects the server function. It must agree with the single int put
		// and the five values read below.
		UrfaInvocation urfaInvocation = manager.startInvocation(-16427);
		
		try{
			// Inputs must be put before invoke(). The server reads them in signature order.
			urfaInvocation.putInt(inServiceId);

			urfaInvocation.invoke();

			// The reply is read in a fixed order: type, id, name, comment, cost. Reordering these
			// reads misdecodes every value after the change.
			outServiceType = urfaInvocation.getInt();

			outServiceId = urfaInvocation.getInt();

			outServiceName = urfaInvocation.getString();

			outServiceComment = urfaInvocation.getString();

			outPeriodicCost = urfaInvocation.getDouble();

		}finally{
			// close() runs even if a read throws. An exception thrown by close() replaces any
			// earlier one.
			urfaInvocation.close();
		}
		
	}

	
	/**
	 * <p> ID услуги.</p>
	 * @param ServiceId new value.
	 * @throws IllegalStateException if this function was already invoked.
	 */

	public void setServiceId(int ServiceId){
		if (!invoked){
			inServiceId = ServiceId;
		}else{
			throw new IllegalStateException("Already invoked");
		}
	}
	

	
	/**
	 * <p> ID типа услуги.</p>
	 * @return value received from the server.
	 * @throws IllegalStateException if this function was not invoked.
	 */

	public int getServiceType(){
		if (invoked){
			return outServiceType;
		}else{
			throw new IllegalStateException("Didn't invoke");
	    }
	}	
	
	/**
	 * <p> ID услуги.</p>
	 * @return value received from the server.
	 * @throws IllegalStateException if this function was not invoked.
	 */

	public int getServiceId(){
		if (invoked){
			return outServiceId;
		}else{
			throw new IllegalStateException("Didn't invoke");
	    }
	}	
	
	/**
	 * <p> название услуги.</p>
	 * @return value received from the server.
	 * @throws IllegalStateException if this function was not invoked.
	 */

	public String getServiceName(){
		if (invoked){
			return outServiceName;
		}else{
			throw new IllegalStateException("Didn't invoke");
	    }
	}	
	
	/**
	 * <p> описание услуги.</p>
	 * @return value received from the server.
	 * @throws IllegalStateException if this function was not invoked.
	 */

	public String getServiceComment(){
		if (invoked){
			return outServiceComment;
		}else{
			throw new IllegalStateException("Didn't invoke");
	    }
	}	
	
	/**
	 * <p> стоимость услуги.</p>
	 * @return value received from the server.
	 * @throws IllegalStateException if this function was not invoked.
	 */

	public double getPeriodicCost(){
		if (invoked){
			return outPeriodicCost;
		}else{
			throw new IllegalStateException("Didn't invoke");
	    }
	}	
	
}
