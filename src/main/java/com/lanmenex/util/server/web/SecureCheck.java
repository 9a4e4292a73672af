/*
 * Gathers input checks for SQL text, file names and number ranges, and encodes strings for SQL
 * through ESAPI codecs. Most getters hand their argument straight back. The real work is in
 * getSQLString, getSQLParam, getValidFilename and getMarkedString, which either return a
 * transformed value or throw IllegalArgumentException. The InetAddress wrappers delegate to the
 * standard lookups.
 */
package com.lanmenex.util.server.web;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.codecs.DB2Codec;
import org.owasp.esapi.codecs.MySQLCodec;
import org.owasp.esapi.codecs.OracleCodec;

/**
 * 输入数据检查及SQL编码处理组件
 */
public class SecureCheck {
	/**
	 * These are compared against a lower-cased value, so upper-case forms such as "%3C" or "XP_"
	 * are caught too.
	 */
	static final String[] INJECTION_ITEMS = new String[]{ "\"", "\'", "</", ">", "=", ";", "--", "%22", "%27", "%2b", "%2d",  "%3b", "%3c", "%3d", "%3e", "xp_", "sp_"};
	public static final int MySQLMode_MYSQL = 0;
	public static final int MySQLMode_ANSI = 1;
	
	/**
	 * Each getter from here to getStringArray returns the exact reference passed in, with no
	 * check.
	 */
	public String getString(String value){
		return value;
	}
	public int getInteger(int value){
		return value;
	}
	public long getLong(long value){
		return value;
	}
	public short getShort(short value){
		return value;
	}
	public boolean getBoolean(boolean value){
		return value;
	}
	public byte[] getByteArray(byte[] bytes) {
		return bytes;
	}
	public Object getObject( Object obj)
	{
		return obj;
	}
	public String[] getStringArray(String[] values) {
		return values;
	}
	
	/**
	 * 获取SQL中所用string，通过预处理数据库中的special符号。
	 * DBTYPE: 1为Oracle，2为MySQL，4为DB2
	 */
	public String getSQLString(String value, int DBTYPE, int MySQLMode) {
		// Any DBTYPE other than 1, 2 or 4, such as 3, returns the value without encoding.
		switch (DBTYPE) {
		case 1:
			return ESAPI.encoder().encodeForSQL( new OracleCodec(), value);
		case 2:
			if (MySQLMode == MySQLMode_ANSI)
				return ESAPI.encoder().encodeForSQL( new MySQLCodec(MySQLCodec.Mode.ANSI), value);
			else if (MySQLMode == MySQLMode_MYSQL)
				return ESAPI.encoder().encodeForSQL( new MySQLCodec(MySQLCodec.Mode.STANDARD), value);
			// 其他MySQL模式按DB2方式处理
		case 4:
			return ESAPI.encoder().encodeForSQL( new DB2Codec(), value);
		default:
			return value;
		}
	}
	
	/**
	 * 获取SQL中所用query param，通过预处理数据库中的special符号。 只允许输入一般的参数也，如(abc).
	 */
	public String getSQLParam(String value) {
		// Example: "abc" passes; "a=b", "x--" and "%3D" each throw, the last one after
		// lower-casing.
		String lowerValue = value.toLowerCase();
		for( int i = 0; i < INJECTION_ITEMS.length; i ++)
		{
			if ( lowerValue.indexOf(INJECTION_ITEMS[i]) >= 0 )
			{
				throw new IllegalArgumentException("Invalid SQL Param: "+ value);
			}
		}
		return value;
	}
	
	/**
	 * 获取存于db中所用string，直接返回。
	 */
	public String getDBString(String value) {
		return value;
	}
	
	/**
	 * 标记处理string
	 */
	public String getMarkedString(String val){
		// Example: null gives the text "null", "abc" gives "***", and "abcdefg" gives "a*****g".
		// Only values longer than six characters keep their first and last characters.
		if( null==val )
			return "null";
		if( val.length() <= 6 ){
			StringBuffer sb = new StringBuffer();
			for( int i = 0;  i < val.length(); i ++)
			{
				sb.append("*");
			}
			return new String(sb);
		}else{
			StringBuffer sb = new StringBuffer();
			for( int i = 0;  i < val.length(); i ++){
				if( i == 0 || i == val.length()-1){
					sb.append(val.charAt(i));
				}else{
					sb.append("*");
				}
			}
			return new String(sb);
		}
	}
	
	/**
	 * 处理filename, 不允许filename中包含"."+分隔符("/"或"\")或以".."结尾的路径段
	 */
	public String getValidFilename(String name) {
		// Null and empty names are returned as given, without checks.
		if( null == name || name.length() <= 0)
			return name;
		// Backslashes, and any other platform separator, become '/' first, so ..\x is caught as
		// "../x". Any "./" anywhere is refused, which also rejects "a./b". The original name, not
		// the normalized one, is returned.
		String normalized = name.replace('\\', '/');
		if (File.separatorChar != '/' && File.separatorChar != '\\')
			normalized = normalized.replace(File.separatorChar, '/');
		if (normalized.indexOf("./") >= 0 || normalized.equals("..") || normalized.endsWith("/.."))
		{
			throw new IllegalArgumentException("Invalid Filename: "+ name);
		}
		
		return name;
	}
	
	public HashMap getHashMap(HashMap map)
	{
		return map;
	}
	
	public ArrayList getArrayList( ArrayList list)
	{
		return list;
	}
	
	public static String removeCRLF( String value  )
	{
		// Example: "a\r\nb" becomes "a]]b". The length is kept, so each line break leaves a
		// visible marker.
		return value == null ? null: value.replace('\r', ']').replace('\n', ']');
	}
	
	
	/**
	 * Both bounds are inclusive; if min exceeds max, every input throws.
	 */
	public static long getValidLong(long input, long min, long max) throws IllegalArgumentException{
		if( ( input >= min ) && ( input <= max ))
		{
			return input;
		}
		throw new IllegalArgumentException("Illegal input : "+input );
	}
	/**
	 * This and the next three compare strictly, so equal values give false.
	 */
	public static boolean checkLongLessThan( long input, long target)
	{
		return input < target;
	}

	public static boolean checkLongMoreThan( long input, long target)
	{
		return input > target;
	}
	public static boolean checkIntLessThan( int input, int target)
	{
		return input < target;
	}

	public static boolean checkIntMoreThan( int input, int target)
	{
		return input > target;
	}
	
	public InetAddress getLocalHost() throws UnknownHostException  { 
		return InetAddress.getLocalHost(); 
	}
	public String getHostAddress( InetAddress addr ){ 
		return addr.getHostAddress();
	}
	public InetAddress getByName( String host ) throws UnknownHostException { 
		return InetAddress.getByName( host);
	}    
}
