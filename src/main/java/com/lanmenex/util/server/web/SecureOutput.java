/*
 * Encodes strings for HTML, JavaScript, CSS, VBScript, XML and URLs through ESAPI's encoder, and
 * checks strings against ESAPI validation rules. The validators turn ESAPI failures into a
 * RuntimeException that carries the value. The URL methods print the error and return null.
 * validString applies a fixed four-character HTML escape without ESAPI.
 */
package com.lanmenex.util.server.web;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.EncodingException;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;

public class SecureOutput {
	/**
	 * '&' must come first; replacing it after '<' would turn "&#60;" into "&#38;#60;".
	 */
	private static final String[][] HTML_ASCII_LIST = new String[][] { { "&", "&#38;" }, { "%", "&#37;" }, { "<", "&#60;" }, { ">", "&#62;" } };

	/**
	 * &转为&#38; 
	 * %转为&#37; 
	 * <转为&#60; 
	 * >转为&#62;
	 */
	public static String validString( String value ) {
		if ( null==value ) return null;
		for ( int i = 0; i < HTML_ASCII_LIST.length; i++ ){
			// replaceAll reads each key as a regular expression. None of these four characters is
			// special there, and the replacements hold no '$' or '\', so all of them match
			// literally.
			value = value.replaceAll( HTML_ASCII_LIST[i][ 0 ], HTML_ASCII_LIST[i][ 1 ] );
		}
		return value;
	}
	
	public static String validGetDBString(String value )
	{
		try
		{
			// getValidInput checks against the pattern ESAPI's configuration defines for the type
			// "getDBString", up to SecureRequest.LONG_PARAM_VALUE_MAX_LENGTH characters. The final
			// true lets null or empty input pass.
			return ESAPI.validator().getValidInput("Current Row : "+ value , value, "getDBString", SecureRequest.LONG_PARAM_VALUE_MAX_LENGTH, true);
		} catch (ValidationException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Current Row : "+ value +". " +e.getMessage());
		} catch (IntrusionException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Current Row : "+ value +". "+e.getMessage());
		}
	}
	
	public static String validHttpUriString(String value)
	{
		try
		{
			// This is the same check as validGetDBString, with the "HTTPURI" type.
			return ESAPI.validator().getValidInput("HTTPURI: "+value, value, "HTTPURI", SecureRequest.LONG_PARAM_VALUE_MAX_LENGTH, true);
		}catch (ValidationException e)
		{
			e.printStackTrace();
		     throw new RuntimeException("Error get HTTPURI: "+ value+"   "+e.getMessage());
		} catch (IntrusionException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Error get HTTPURI: "+ value+"   "+e.getMessage());
		}
	}
	
	/**
	 * 将字符串转为int
	 * @param intStr 数字的字符串形式
	 * @return 整型值
	 */
	public static int validInt( String intStr ) {
		try {
			// Example: "42" gives 42. "4.2", "" and null all throw IllegalArgumentException in
			// place of NumberFormatException.
			return Integer.parseInt( intStr );
		} catch ( NumberFormatException nfe ) {
			throw new IllegalArgumentException( "Illegal Integer: " + intStr );
		}
	}
	/**
	 * 使用ESAPI将字符串编码为HTML实体
	 * 
	 * @param inStr 要编码的字符串
	 * @return 编码后的HTML实体字符串
	 */
	public static String encodeHtml( String inStr ) {
		return ESAPI.encoder().encodeForHTML( inStr );
	}
	/**
	 * 将HTML实体再转换回字符串
	 * @param inStr 要解码的HTML实体字符串
	 * @return 编码前的字符串
	 */
	public static String decodeHtml( String inStr ) {
		return ESAPI.encoder().decodeForHTML( inStr );
	}
	/**
	 * 将字符串用于HTML属性中
	 * @param inStr 属性值
	 * @return 编码后的
	 */
	public static String encodeHtmlAttr( String inStr ) {
		return ESAPI.encoder().encodeForHTMLAttribute( inStr );
	}

	/**
	 * 将字符串编码用于javascript中
	 * @param inStr javascript代码片断
	 * @return 编码后的字符串
	 */
	public static String encodeJS( String inStr ) {
		return ESAPI.encoder().encodeForJavaScript( inStr );
	}

	public static String encodeCSS( String inStr ) {
		return ESAPI.encoder().encodeForCSS( inStr );
	}

	public static String encodeVBS( String inStr ) {
		return ESAPI.encoder().encodeForVBScript( inStr );
	}

	public static String encodeXML( String inStr ) {
		return ESAPI.encoder().encodeForXML( inStr );
	}

	public static String encodeXmlAttr( String inStr ) {
		return ESAPI.encoder().encodeForXMLAttribute( inStr );
	}

	/**
	 * 多数字符都会百分比转义
	 * @param inStr 要转义的字符串
	 * @return 编码后的字符串
	 */
	public static String encodeURL( String inStr ) {
		try {
			// Callers must expect null, which here signals an encoding failure.
			return ESAPI.encoder().encodeForURL( inStr );
		} catch ( EncodingException e ) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 将已转义过的字符串转回
	 * @param inStr 已转义过的字符串
	 * @return 转义前字符串
	 */
	public static String decodeURL( String inStr ) {
		try {
			return ESAPI.encoder().decodeFromURL( inStr );
		} catch ( EncodingException e ) {
			e.printStackTrace();
			return null;
		}
	}
}
