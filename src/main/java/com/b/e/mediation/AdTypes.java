/*
 * Static helpers for ad type codes and privacy strings.
 */
package com.b.e.mediation;

public abstract class AdTypes {
	
    /**
     * Null or any unmatched string gives 0, because equals on the literal is false for null.
     */
    public static int parsePrivacyStatus(String value){
    	if("PrivacyStatusNonPersonalized".equals(value)){
    		return 1;
    	
    	}if("PrivacyStatusPersonalized".equals(value)){
    		return 2;
    	}else{
    		return 0;
    	}
    }
    
    /**
     * 1613, labelled BANNER by AdAdapter.getTypeName, is not accepted.
     */
    public static boolean isAdType(int type){
    	return type==1612
    			|| type==1610
    			|| type==1611;
    }
	
    /**
     * usageMode does not affect the result.
     */
    public static boolean isVideoType(int type, int usageMode){
    	return type==1610
    			|| type==1611;
    }
}
