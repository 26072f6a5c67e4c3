package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Wraper for URFA function USER5_CARD_PAYMENT. Use the
 * method setXXX() for access to function parameters.
 * 
 * @see biz.evtaro.control.transport.urfa.UrfaManager 
 */
public class UrfaUser5CardPayment{

	private UrfaManager manager;
	private boolean invoked = false;
	
	private int inAccountId; 
	private int inCardId; 
	private String inSecret; 

	public UrfaUser5CardPayment(UrfaManager manager){
		this.manager = manager;
	}

	/**
	 * Represents invocation of wrapped URFA function. After this call
	 * setters are no longer allowed.
	 * @throws UrfaException 
	 */
	public void call() throws UrfaException{
		
		// invoked is set first. A failed payment attempt still locks the setters, so a retry needs
		// a new object.
		invoked = true;
		UrfaInvocation urfaInvocation = manager.startInvocation(-16901);
		
		try{
			// The order is fixed: account id, card id, secret. Unset ints are sent as 0.
			urfaInvocation.putInt(inAccountId);

			urfaInvocation.putInt(inCardId);

			// If setSecret was never called, null is passed to putString.
			urfaInvocation.putString(inSecret);

			urfaInvocation.invoke();

		}finally{
			// close() runs even if invoke() throws.
			urfaInvocation.close();
		}
		
	}

	
	/**
	 * <p>идентификатор аккаунта (RO).</p>
	 * @param AccountId new value.
	 * @throws IllegalStateException if this function was already invoked.
	 */

	public void setAccountId(int AccountId){
		if (!invoked){
			inAccountId = AccountId;
		}else{
			throw new IllegalStateException("Already invoked");
		}
	}
	
	/**
	 * <p>идентификатор карты.</p>
	 * @param CardId new value.
	 * @throws IllegalStateException if this function was already invoked.
	 */

	public void setCardId(int CardId){
		if (!invoked){
			inCardId = CardId;
		}else{
			throw new IllegalStateException("Already invoked");
		}
	}
	
	/**
	 * <p>кодовое слово для идентификации.</p>
	 * @param Secret new value.
	 * @throws IllegalStateException if this function was already invoked.
	 */

	public void setSecret(String Secret){
		if (!invoked){
			inSecret = Secret;
		}else{
			throw new IllegalStateException("Already invoked");
		}
	}
	
}
