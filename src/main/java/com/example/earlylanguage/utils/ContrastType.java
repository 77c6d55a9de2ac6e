/*
 * Maps a numeric record-type code to its Chinese display label. Any code not listed, such as "3",
 * gets the unrecognized label, and a null code throws because equals is called on it.
 */
package com.example.earlylanguage.utils;

public class ContrastType {
	public static String getType(String type){
		
		if (type.equals("1")) {
			return "音位习得";
		} else if (type.equals("2")) {
			return "音位对比";
		}else if (type.equals("5")) {
			return "认识词语";
		}else if (type.equals("6")) {
			return "词语认知";
		}else if (type.equals("8")) {
			return "词组认识";
		}else if (type.equals("9")) {
			return "句子认知";
		}else if (type.equals("10")) {
			return "认识短文";
		}else if (type.equals("11")) {
			return "认识句子";
		}else if (type.equals("15")) {
			return "音位诱导";
		} else {
			return "无法识别的";
		}
	}
}
