package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Wraper for URFA function USER5_CHANGE_PASSWORD. Use the
 * method getXXX(), setXXX() for access to function parameters.
 * 
 * @see biz.evtaro.control.transport.urfa.UrfaManager 
 */
public class UrfaUser5ChangePassword{

	private UrfaManager manager;
	private boolean invoked = false;
	
	private String inOldPassword; 
	private String inNewPassword; 
	private String inNewPasswordRet; 

	private int outResult; 

	public UrfaUser5ChangePassword(UrfaManager manager){
		this.manager = manager;
	}

	/**
	 * Represents invocation of wrapped URFA function. After this call
	 * setters are no longer allowed and getters become available.
	 * @throws UrfaException 
	 */
	public void call() throws UrfaException{
		
		// invoked is set first. If the call fails, getResult() returns 0 rather than throwing.
		invoked = true;
		UrfaInvocation urfaInvocation = manager.startInvocation(-16417);
		
		try{
			// Old, new and confirmation passwords are sent in this order. The new and confirmation
			// values are not compared here; both go to the server.
			urfaInvocation.putString(inOldPassword);

			urfaInvocation.putString(inNewPassword);

			urfaInvocation.putString(inNewPasswordRet);

			urfaInvocation.invoke();

			// The result code is stored without being interpreted. A failure reported this way
			// does not raise an exception.
			outResult = urfaInvocation.getInt();

		}finally{
			// close() runs even if invoke() or the read throws.
			urfaInvocation.close();
		}
		
	}

	
	/**
	 * <p> Строка старого пароля</p>
	 * @param OldPassword new value.
	 * @throws IllegalStateException if this function was already invoked.
	 */

	public void setOldPassword(String OldPassword){
		if (!invoked){
			inOldPassword = OldPassword;
		}else{
			throw new IllegalStateException("Already invoked");
		}
	}
	
	/**
	 * <p>Строка нового пароля</p>
	 * @param NewPassword new value.
	 * @throws IllegalStateException if this function was already invoked.
	 */

	public void setNewPassword(String NewPassword){
		if (!invoked){
			inNewPassword = NewPassword;
		}else{
			throw new IllegalStateException("Already invoked");
		}
	}
	
	/**
	 * <p>Строка нового пароля (проверка).</p>
	 * @param NewPasswordRet new value.
	 * @throws IllegalStateException if this function was already invoked.
	 */

	public void setNewPasswordRet(String NewPasswordRet){
		if (!invoked){
			inNewPasswordRet = NewPasswordRet;
		}else{
			throw new IllegalStateException("Already invoked");
		}
	}
	
	
	/**
	 * <p>результат.</p>
	 * @return value received from the server.
	 * @throws IllegalStateException if this function was not invoked.
	 */

	public int getResult(){
		if (invoked){
			return outResult;
		}else{
			throw new IllegalStateException("Didn't invoke");
	    }
	}	
	
}
