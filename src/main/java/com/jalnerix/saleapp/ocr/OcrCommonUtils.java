/*
 * Small string helpers for format checks, a width count and a check character.
 */
package com.jalnerix.saleapp.ocr;

public class OcrCommonUtils {
	
	public static boolean isDigit(String str){
		// True only for one or more ASCII digits. A null input throws.
		if (str.matches("[0-9]{1,}")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Counts each character from U+0391 to U+FFE5 as 2 and every other character as 1, so "ab中"
	 * gives 4.
	 */
	public static int length(String value) {  
        int valueLength = 0;  
        String chinese = "[\u0391-\uFFE5]";  
          
        for (int i = 0; i < value.length(); i++) {  
            /* 获取一个字符 */  
            String temp = value.substring(i, i + 1);  
            /* 判断是否为中文字符 */  
            if (temp.matches(chinese)) {  
                /* 中文字符长度为2 */  
                valueLength += 2;  
            } else {  
                /* 其他字符长度为1 */  
                valueLength += 1;  
            }  
        }  
        return valueLength;  
    }  

	// 校验位计算用的加权因子及余数对应的校验位
	public static final int[] weightNums = new int[] { 7, 9, 10, 5, 8, 4, 2, 1,
			6, 3, 7, 9, 10, 5, 8, 4, 2 };
	public static final String[] last = new String[] { "1", "0", "X", "9", "8",
			"7", "6", "5", "4", "3", "2" };

	/**
	 * Weights every character except the last, mods the sum by 11 and indexes last. More than 18
	 * characters overruns weightNums, and a non-digit throws NumberFormatException.
	 */
	public static String validate(String checkCode) {
		char chars[] = checkCode.toCharArray();
		int temp = 0;
		for (int i = 0; i < chars.length - 1; i++) {
			temp += Integer.parseInt(String.valueOf(chars[i])) * weightNums[i];
		}
		int flag = temp % 11;
		return last[flag];
	}
}
