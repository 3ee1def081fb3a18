package com.zaltedex.mpos.sdk.utils;

/**
 * 
 * String processing tool
 * 
 */
public final class StringUtil2 {

    /**
     * An empty string array (length=0).
     */
    public static final String[] EMPTY_STRING_ARRAY = {};

    public static boolean isEmpty(String str) {
        return str.length() == 0;
    }
    public static boolean isNotEmpty(String str){
    	return str != null && str.length() > 0;
    }

    /**
     * Check if the string is empty, that is, the string is null, or "", or contains only spaces
     */
    public static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    
    /**
	 * 判定字符串非空
	 * 
	 * @param str
	 *            string to check
	 * @return true if not null, not empty and not only whitespace
	 */
	public static boolean isNotBlank(String str) {  
		 int strLen;
	        if (str == null || (strLen = str.length()) == 0) {
	            return false;
	        }
	        for (int i = 0; i < strLen; i++) {
	            if (!Character.isWhitespace(str.charAt(i))) {
	                return true;
	            }
	        }
	        return false;
	}

    /**
     * Converts an amount string to the bytes of its value in hundredths
     * (at most 12 bytes).
     * 
     * @param amount
     * @return Switched amount, or null if it cannot be converted
     */
    public static byte[] formatAmountBytes(String amount) {
        byte[] temputf = null;
        String integer = null;
        String decimal = null;
        String[] strSplit = amount.split("\\.");
        if (strSplit.length > 2) {
            return temputf;
        }
        if (strSplit.length == 2) {
            switch (strSplit[1].length()) {
                case 1:
                    decimal = strSplit[1] + "0";
                    break;
                case 2:
                    decimal = strSplit[1];
                    break;
                default:
                    decimal = strSplit[1].substring(0, 2);
            }
            integer = strSplit[0];
            temputf = (integer + decimal).getBytes();
        } else if (strSplit.length < 2) {
            Integer temp;
            try {
                temp = Integer.parseInt(amount);
                decimal = "00";
                integer = "" + temp.intValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return temputf;
            }
            temputf = (integer + decimal).getBytes();
        }
        if (temputf.length > 12) {
            return temputf = null;
        }
        return temputf;
    }

    /**
     * Checks whether a string contains the search string
     * 
     * @param str
     * @param search
     * @return false if str is null
     */
    public static boolean contains(String str, String search) {
        if (str == null) {
            return false;
        } else {
            return str.indexOf(search) >= 0;
        }
    }
    
    /**
     * Gets the substring after the character or string.
     * @param str string to get the substring from
     * @param separator string to search for
     * @return
     */
    public static String substringAfter(String str, String separator){
    	if (str == null || str.length() == 0) {
            return str;
        }
        int pos = str.indexOf(separator);
        if (pos == -1) {
            return "";
        }
        return str.substring(pos + separator.length());
    }
    
    /**
     * Left fill the specified length
     * */
    public static String leftPad(String str, int size) {
    	if(str==null){
        	return null;
        }
    	// byte padding
    	if(size - str.getBytes().length <= 0){
    		return str;
    	}
    	
        return leftPad(str, size, " ");
    }
    private static String leftPad(String str, int size, String padStr) {
        if (str == null) {
            return null;
        }
        
        // Fill with byte length
        int spadStr = padStr.getBytes().length;
        int pads = size - str.getBytes().length;
        if (pads <= 0) {
            return str;
        }
        if (pads == spadStr) {
            return padStr.concat(str);
        } else if (pads < spadStr) {
            return padStr.substring(0, pads).concat(str);
        } else {
            char[] padding = new char[pads];
            char[] padChars = padStr.toCharArray();
            for (int i = 0; i < pads; i++) {
                padding[i] = padChars[i % spadStr];
            }
            return new String(padding).concat(str);
        }
    }
    
    public static String nullToEmpty(String str) {
		return (str == null ? "" : str);
    }
}
