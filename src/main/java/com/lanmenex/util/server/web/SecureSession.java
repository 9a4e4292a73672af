/*
 * Reads attributes from a held HttpSession through ESAPI. The typed getters rely on their declared
 * return type for the cast.
 */
package com.lanmenex.util.server.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpSession;

import org.owasp.esapi.ESAPI;

public class SecureSession {
	private HttpSession session;
	
	public SecureSession( HttpSession session )
	{
		this.session = session;
	}
	
	public HttpSession getSession()
	{
		return this.session;
	}
	/**
	 * 通过ESAPI取得HttpSession中的数据
	 * @param name :session 中key值
	 * @return Object : session中对应key值值的value
	 */
	public <T> T getAttribute( String name ) {
		// The cast is unchecked, so a stored value of another type throws ClassCastException in
		// the typed getter that returns it. A missing key gives null.
		return ESAPI.httpUtilities().getSessionAttribute(session,name);
	}
	
	/**
	 * 通过ESAPI取得HttpSession中的字符串数据
	 * @param name :session 中key值
	 * @return String : session中对应key值值的value
	 */
	public String getString( String name ) {
		return getAttribute(name);
	}
	
	public Integer getInteger( String name )
	{
		return getAttribute(name);
	}
	
	/**
	 * Example: with no "user" attribute, getString("user", "guest") returns "guest".
	 */
	public String getString( String name, String defValue )
	{
		String rtn = getString(name);
		return rtn==null? defValue: rtn;
	}
	public String[] getStringArray1( String name )
	{
		return getAttribute(name);
	}
	public String[][] getStringArray2( String name )
	{
		return getAttribute(name);
	}
	public HashMap getHashMap(String name)
	{
		return getAttribute(name);
	}
	public ArrayList getArrayList( String name )
	{
		return getAttribute(name);
	}
	public Map getMap( String name )
	{
		return getAttribute(name);
	}
	public Properties getProperties( String name )
	{
		return getAttribute(name);
	}
}
