package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Wraper for URFA function USER5_BRIEF_REPORT_FOR_WINTRAY. 
 * Use the method getXXX() for access to function 
 * parameters.
 * 
 * @see biz.evtaro.control.transport.urfa.UrfaManager 
 */
public class UrfaUser5BriefReportForWintray{

	private UrfaManager manager;
	private boolean invoked = false;
	

	private int outUserIntStatus; 
	private double outBalance; 

	public UrfaUser5BriefReportForWintray(UrfaManager manager){
		this.manager = manager;
	}

	/**
	 * Represents invocation of wrapped URFA function. After this call
	 * getters become available.
	 * @throws UrfaException 
	 */
	public void call() throws UrfaException{
		
		// Set before the call, so a failed call leaves the getters returning 0.
		invoked = true;
		UrfaInvocation urfaInvocation = manager.startInvocation(-16422);
		
		try{
			// The function takes no inputs, so invoke() is called immediately.
			urfaInvocation.invoke();

			// The status is read before the balance. Swapping the reads would decode the reply
			// wrongly.
			outUserIntStatus = urfaInvocation.getInt();

			outBalance = urfaInvocation.getDouble();

		}finally{
			// The invocation is closed whether or not the reads succeed.
			urfaInvocation.close();
		}
		
	}

	
	/**
	 * <p>текущее состояние пользователя. 0 - нормальное, 1 - приостановленное, 2 - нерабочее более 6-и месяцев, 3 - нулевое, 4 - удаленное.</p>
	 * @return value received from the server.
	 * @throws IllegalStateException if this function was not invoked.
	 */

	public int getUserIntStatus(){
		if (invoked){
			return outUserIntStatus;
		}else{
			throw new IllegalStateException("Didn't invoke");
	    }
	}	
	
	/**
	 * <p>баланс клиента</p>
	 * @return value received from the server.
	 * @throws IllegalStateException if this function was not invoked.
	 */

	public double getBalance(){
		if (invoked){
			return outBalance;
		}else{
			throw new IllegalStateException("Didn't invoke");
	    }
	}	
	
}
