package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Wraper for URFA function USER5_BLOCKS_REPORT. Use the
 * method getXXX(), setXXX() for access to function parameters.
 * 
 * @see biz.evtaro.control.transport.urfa.UrfaManager 
 */
public class UrfaUser5BlocksReport{

	private UrfaManager manager;
	private boolean invoked = false;
	
	private int inTimeStart; 
	private int inTimeEnd; 

	private int outBlocksSize; 
	private int[] outAccountId1; 
	private int[] outStartDate1; 
	private int[] outExpireDate1; 
	private int[] outWhatBlocked1; 
	private int[] outBlockType1; 
	private String[] outComment1; 

	public UrfaUser5BlocksReport(UrfaManager manager){
		this.manager = manager;
	}

	/**
	 * Represents invocation of wrapped URFA function. After this call
	 * setters are no longer allowed and getters become available.
	 * @throws UrfaException 
	 */
	public void call() throws UrfaException{
		
		// invoked is set before the call. If it fails early, the array getters return null instead
		// of throwing.
		invoked = true;
		UrfaInvocation urfaInvocation = manager.startInvocation(-16403);
		
		try{
			// Start goes before end. Neither value is checked, so start may exceed end.
			urfaInvocation.putInt(inTimeStart);

			urfaInvocation.putInt(inTimeEnd);

			urfaInvocation.invoke();

			// The count comes first and sizes all six arrays. A negative count makes array
			// creation throw NegativeArraySizeException, after close() runs.
			outBlocksSize = urfaInvocation.getInt();

			outAccountId1 = new int[outBlocksSize];
			outStartDate1 = new int[outBlocksSize];
			outExpireDate1 = new int[outBlocksSize];
			outWhatBlocked1 = new int[outBlocksSize];
			outBlockType1 = new int[outBlocksSize];
			outComment1 = new String[outBlocksSize];
			// The arrays are parallel; index i across all six is one record. Each record is read
			// in this order: five ints, then one string. Example: a count of 2 means 10 getInt
			// calls and 2 getString calls.
			for(int i = 0; i < outBlocksSize; i++){

				outAccountId1[i] = urfaInvocation.getInt();

				outStartDate1[i] = urfaInvocation.getInt();

				outExpireDate1[i] = urfaInvocation.getInt();

				outWhatBlocked1[i] = urfaInvocation.getInt();

				outBlockType1[i] = urfaInvocation.getInt();

				outComment1[i] = urfaInvocation.getString();

			}

		}finally{
			urfaInvocation.close();
		}
		
	}

	
	/**
	 * <p> начало периода, в который действие(я) имели место или былипереоткрыты.</p>
	 * @param TimeStart new value.
	 * @throws IllegalStateException if this function was already invoked.
	 */

	public void setTimeStart(int TimeStart){
		if (!invoked){
			inTimeStart = TimeStart;
		}else{
			throw new IllegalStateException("Already invoked");
		}
	}
	
	/**
	 * <p> конец периода, в который действие(я) имел место или возобновил-ись. </p>
	 * @param TimeEnd new value.
	 * @throws IllegalStateException if this function was already invoked.
	 */

	public void setTimeEnd(int TimeEnd){
		if (!invoked){
			inTimeEnd = TimeEnd;
		}else{
			throw new IllegalStateException("Already invoked");
		}
	}
	
	
	/**
	 * <p>количество записей в отчёте.</p>
	 * @return value received from the server.
	 * @throws IllegalStateException if this function was not invoked.
	 */

	public int getBlocksSize(){
		// Equals the length of every array returned below.
		if (invoked){
			return outBlocksSize;
		}else{
			throw new IllegalStateException("Didn't invoke");
	    }
	}	
	
	/**
	 * <p> аккаунт, на который было оказано действие.</p>
	 * @return value received from the server.
	 * @throws IllegalStateException if this function was not invoked.
	 */

	public int[] getAccountId1(){
		if (invoked){
			// Returns the internal array, not a copy. Changes made by the caller are seen by later
			// getter calls.
			return outAccountId1;
		}else{
			throw new IllegalStateException("Didn't invoke");
	    }
	}	
	
	/**
	 * <p> время оказания действия или его начала.</p>
	 * @return value received from the server.
	 * @throws IllegalStateException if this function was not invoked.
	 */

	public int[] getStartDate1(){
		if (invoked){
			return outStartDate1;
		}else{
			throw new IllegalStateException("Didn't invoke");
	    }
	}	
	
	/**
	 * <p>время возобновления оказания услуги, если оно было приостановлено.</p>
	 * @return value received from the server.
	 * @throws IllegalStateException if this function was not invoked.
	 */

	public int[] getExpireDate1(){
		if (invoked){
			return outExpireDate1;
		}else{
			throw new IllegalStateException("Didn't invoke");
	    }
	}	
	
	/**
	 * <p> что было именно подвержено действию: 1 - dial; 2-in; 3- dial & in; 4-fbos</p>
	 * @return value received from the server.
	 * @throws IllegalStateException if this function was not invoked.
	 */

	public int[] getWhatBlocked1(){
		if (invoked){
			return outWhatBlocked1;
		}else{
			throw new IllegalStateException("Didn't invoke");
	    }
	}	
	
	/**
	 * <p>тип действия, имевшего место</p>
	 * @return value received from the server.
	 * @throws IllegalStateException if this function was not invoked.
	 */

	public int[] getBlockType1(){
		if (invoked){
			return outBlockType1;
		}else{
			throw new IllegalStateException("Didn't invoke");
	    }
	}	
	
	/**
	 * <p> комментарий, связанный с действием.</p>
	 * @return value received from the server.
	 * @throws IllegalStateException if this function was not invoked.
	 */

	public String[] getComment1(){
		if (invoked){
			return outComment1;
		}else{
			throw new IllegalStateException("Didn't invoke");
	    }
	}	
	
}
