/*
 * Server result codes kept as strings, so a response value must be compared with equals against
 * these texts, not parsed and compared as a number; resultOk is the text OK.
 */
package com.solmevia.common;

public class ResultCode {
	/**
	 * The fields are static but not final, so any code can reassign one and every later comparison
	 * sees the new text. None of them is inlined at compile time.
	 */
	public static String resultOk = "OK";
	public static String code10000 = "10000";
	public static String code10001 = "10001";
	public static String code10002 = "10002";
	public static String code10003 = "10003";
	public static String code10004 = "10004";
	public static String code10006 = "10006";
	public static String code10007 = "10007";
	public static String code10008 = "10008";
	public static String code10009 = "10009";
	public static String code10010 = "10010";
	public static String code30001 = "30001";
	public static String code30002 = "30002";
	public static String code30003 = "30003";
	public static String code30004 = "30004";
	public static String code30005 = "30005";
	public static String code40001 = "40001";
	public static String code40002 = "40002";	
	public static String code40003 = "40003";
	public static String code40004 = "40004";
	public static String code40005 = "40005";
	public static String code40006 = "40006";
	public static String code60001 = "60001";
	public static String code60002 = "60002";
	public static String code60003 = "60003";
	public static String code60004 = "60004";
	public static String code60005 = "60005";
	public static String code60006 = "60006";
	public static String code60007 = "60007";
	public static String code60008 = "60008";
	public static String code100008 = "100008";
	public static String code100009 = "100009";
	public static String code110000 = "110000";
}
