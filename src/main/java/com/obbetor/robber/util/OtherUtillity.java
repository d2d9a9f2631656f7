package com.obbetor.robber.util;

/**
 * Other utillity except time utillity.
 */

public class OtherUtillity {
	/**
	 * Set on every call, even refused ones, so taps under 800 ms apart keep being refused;
	 * starting at 0 lets the first call pass.
	 */
	private static long lastClickTime = 0;	
	public static boolean canClick(){  
	    long time = System.currentTimeMillis();   
	    long timeForJudge = time - lastClickTime;  
	    lastClickTime = time;   
	    return  timeForJudge>800;  
	}  
	
	private static int[] cityNumberByOrder = {0,13,35,58,76,80,88,102,140,166,172,
		204,212,227,237,254,257,289,316,335,361,389};
	
	// Linear scan over an ascending array: stops at the first element not smaller than number.
	public static boolean isInArray(int number) {
		int i;
		// i never passes the last index; an empty array would throw.
		for(i=0;number>cityNumberByOrder[i]&&i<cityNumberByOrder.length-1;i++){
			;
		}	
		return number==cityNumberByOrder[i];
	}
	
	// Same scan as above; all is expected to be sorted in ascending order.
	public static boolean isInArray(int number,int[] all) {
		int i;
		for(i=0;number>all[i]&&i<all.length-1;i++){
			;
		}	
		return number==all[i];
	}	
	
	public static boolean isInStringArray(String city,String[] array){
		for(int i=0;i<array.length;i++) {
			if(city.equals(array[i])) {
				return true;
			}
		}	
		return false;
	}
}
