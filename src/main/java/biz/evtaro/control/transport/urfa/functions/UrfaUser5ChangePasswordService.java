package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Wraper for URFA function USER5_CHANGE_PASSWORD_SERVICE. 
 * Use the method getXXX(), setXXX() for access to function 
 * parameters.
 * 
 * @see biz.evtaro.control.transport.urfa.UrfaManager 
 */
public class UrfaUser5ChangePasswordService{

	private UrfaManager manager;
	private boolean invoked = false;
	
	private int inSlinkId; 
	private int inItemId; 
	private String inOldPassword; 
	private String inNewPassword; 
	private String inNewPasswordRet; 

	private int outStatus; 

	public UrfaUser5ChangePasswordService(UrfaManager manager){
		this.manager = manager;
	}

	/**
	 * Represents invocation of wrapped URFA function. After this call
	 * setters are no longer allowed and getters become available.
	 * @throws UrfaException 
	 */
	public void call() throws UrfaException{
		
		// Set before sending, so a failed call leaves getStatus() returning 0 instead of throwing.
		invoked = true;
		UrfaInvocation urfaInvocation = manager.startInvocation(-16421);
		
		try{
			// The five inputs go in signature order: slink id, item id, old, new, confirmation.
			// Unset ints are sent as 0.
			urfaInvocation.putInt(inSlinkId);

			urfaInvocation.putInt(inItemId);

			// The new and confirmation passwords are not compared locally. The server receives
			// both as given.
			urfaInvocation.putString(inOldPassword);

			urfaInvocation.putString(inNewPassword);

			urfaInvocation.putString(inNewPasswordRet);

			urfaInvocation.invoke();

			// The status is stored as received. A rejection reported here does not raise an
			// exception.
			outStatus = urfaInvocation.getInt();

		}finally{
			// The invocation is closed even if a put, invoke or read throws.
			urfaInvocation.close();
		}
		
	}

	
	/**
	 * <p>идентификатор типа услуги </p>
	 * @param SlinkId new value.
	 * @throws IllegalStateException if this function was already invoked.
	 */

	public void setSlinkId(int SlinkId){
		if (!invoked){
			inSlinkId = SlinkId;
		}else{
			throw new IllegalStateException("Already invoked");
		}
	}
	
	/**
	 * <p>идентификатор услуги клиента </p>
	 * @param ItemId new value.
	 * @throws IllegalStateException if this function was already invoked.
	 */

	public void setItemId(int ItemId){
		if (!invoked){
			inItemId = ItemId;
		}else{
			throw new IllegalStateException("Already invoked");
		}
	}
	
	/**
	 * <p>Строка старого пароля</p>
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
	 * <p>Статус.</p>
	 * @return value received from the server.
	 * @throws IllegalStateException if this function was not invoked.
	 */

	public int getStatus(){
		if (invoked){
			return outStatus;
		}else{
			throw new IllegalStateException("Didn't invoke");
	    }
	}	
	
}
