package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Wraper for URFA function USER5_CHANGE_INTERNET_STATUS. 
 * Use the method setXXX() for access to function 
 * parameters.
 * 
 * @see biz.evtaro.control.transport.urfa.UrfaManager 
 */
public class UrfaUser5ChangeIntStatus{

	private UrfaManager manager;
	private boolean invoked = false;
	
	private int inIntStatusRecv; 

	public UrfaUser5ChangeIntStatus(UrfaManager manager){
		this.manager = manager;
	}

	/**
	 * Represents invocation of wrapped URFA function. After this call
	 * setters are no longer allowed.
	 * @throws UrfaException 
	 */
	public void call() throws UrfaException{
		
		// Set before sending, so the setter is locked even when the call fails.
		invoked = true;
		UrfaInvocation urfaInvocation = manager.startInvocation(-16391);
		
		try{
			// The value is not checked against the 0–4 range listed in the setter doc. It is sent
			// as given and defaults to 0.
			urfaInvocation.putInt(inIntStatusRecv);

			urfaInvocation.invoke();

		}finally{
			// The invocation is closed on both success and failure.
			urfaInvocation.close();
		}
		
	}

	
	/**
	 * <p>Новый статус пользователя-(0 - нормальное, 1 - приостановленное,2 - нерабочее более 6-и месяцев, 3 - нулевое, 4-удаленное).</p>
	 * @param IntStatusRecv new value.
	 * @throws IllegalStateException if this function was already invoked.
	 */

	public void setIntStatusRecv(int IntStatusRecv){
		if (!invoked){
			inIntStatusRecv = IntStatusRecv;
		}else{
			throw new IllegalStateException("Already invoked");
		}
	}
	
}
