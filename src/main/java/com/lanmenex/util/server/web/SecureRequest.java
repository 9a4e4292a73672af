/*
 * Wraps an HTTP request in ESAPI's SecurityWrapperRequest and adds parameter getters that repair
 * the character set, trim, HTML-escape or run ESAPI validation. The private getParameter reads the
 * raw value from the wrapped request and applies the steps its flags ask for. The public
 * three-argument getters just choose those flags. getParameterValues and the two-argument
 * getParameterString validate through ESAPI and throw RuntimeException on failure. setJSPServet
 * decides whether charset repair runs at all.
 */
package com.lanmenex.util.server.web;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;
import org.owasp.esapi.filters.SecurityWrapperRequest;

public class SecureRequest extends SecurityWrapperRequest {
	/**
	 * This is the maximum length passed to each ESAPI check in this class and in SecureOutput.
	 */
	public static final int LONG_PARAM_VALUE_MAX_LENGTH = 30000;

	/**
	 * Compared case-insensitively with "tomcat"; any other value makes big5ToUnicode return its
	 * input unchanged.
	 */
	private String gJSPServer = "Tomcat";

	private static final String[][] HTML_ASCII_LIST = new String[][] { { "&", "&#38;" }, { "%", "&#37;" }, { "<", "&#60;" }, { ">", "&#62;" } };

	public SecureRequest( HttpServletRequest req ) {
		super( req );
	}

	public HttpServletRequest getReq() {
		return ( HttpServletRequest ) super.getRequest();
	}

	public void setJSPServet( String str ) {
		this.gJSPServer = str;
	}

	/**
	 * 置換HTML 特殊字元，避免受到 XSS攻擊
	 */
	private String replaceHtmlAscii( String value ) {
		return replaceHtmlAscii( value, null );
	}

	private String replaceHtmlAscii( String value, String[][] html_ascii ) {
		if ( null==html_ascii ) {
			html_ascii = HTML_ASCII_LIST;
		}
		for ( int i = 0; i < html_ascii.length; i++ ){
			value = value.replaceAll( html_ascii[ i ][ 0 ], html_ascii[ i ][ 1 ] );
		}
		return value;
	}

	/**
	 * Re-decodes text that was read as ISO-8859-1 bytes. For example, the three bytes of a UTF-8
	 * Chinese character, which arrive as three Latin-1 characters, become one character again. An
	 * unknown charset returns the value unchanged, and a null value returns an empty string.
	 */
	private String big5ToUnicode( String value, String charset ) {
		try {
			if ( !gJSPServer.equalsIgnoreCase( "tomcat" ) ){
				return value;
			}
			// 由預設 ISO8859_1 轉換成 charset
			return new String( value.getBytes( "ISO8859_1" ), charset );
		} catch ( UnsupportedEncodingException e ) {
			return value;
		} catch ( NullPointerException e2 ) {
			return "";
		}
	}

	private String getParameter( String sName, String defaultValue, String charset, boolean checkHTML, boolean isTrim ) {
		String sValue = getRequest().getParameter( sName );
		// A missing parameter yields the default as given, with no charset repair, trimming or
		// escaping.
		if ( sValue == null ){
			sValue = defaultValue;
		}else {
			if ( charset != null && charset.length() != 0 ) {
				sValue = big5ToUnicode( sValue, charset );
			}
			if ( isTrim ) {
				sValue = sValue.trim();
			}
			// Trimming comes before escaping, and empty values skip replaceHtmlAscii.
			if ( checkHTML && sValue.length() > 0 ){
				sValue = replaceHtmlAscii( sValue );
			}
		}
		return sValue;
	}

	@Override
	public Enumeration getParameterNames() {
		return super.getParameterNames();
	}

	/**
	 * 獲得HTTP request parameter value，進行input validation
	 * 
	 * @param sName :HttpServletRequest 中parameter的key值
	 * @return sValue :parameter value
	 */
	public String[] getParameterValues( String sName ) {
		// Returns null when the parameter is absent. A single value failing validation aborts the
		// whole call.
		String[] reqParams = getRequest().getParameterValues( sName );
		String[] rtn = null;
		if ( reqParams != null) {
			rtn = new String[reqParams.length];
			for ( int i = 0; i < reqParams.length; i++ ) {
				try {
					rtn[i] = ESAPI.validator().getValidInput( "HTTP parameter value: " + reqParams[i], reqParams[i], "HTTPParameterValue", LONG_PARAM_VALUE_MAX_LENGTH, true );
				} catch ( ValidationException e ) {
					e.printStackTrace();
					throw new RuntimeException( "Error get request parameter: " + sName + ". " + e.getMessage() );
				} catch ( IntrusionException e ) {
					e.printStackTrace();
					throw new RuntimeException( "Error get request parameter: " + sName + ". " + e.getMessage() );
				}
			}
		}
		return rtn;
	}

	public String getURI() {
		return getRequestURI();
	}

	public String getParameterString( String sName, String defaultValue, String charset ) {
		return getParameter( sName, defaultValue, charset, true, true );
	}

	/**
	 * 獲得HTTP request parameter value，進行input validation
	 * 
	 * @param sName :HttpServletRequest 中parameter的key值
	 * @return sValue :parameter value
	 */
	public String getParameterString( String sName, String defaultValue ) {
		// Unlike the three-argument form, this one validates the default through ESAPI as well,
		// and always targets UTF-8. A null default passes because null is allowed.
		String value = getRequest().getParameter( sName );
		if ( value == null ) {
			value = defaultValue;
		} else {
			// 由預設 ISO8859_1 轉換成 UTF-8
			value = big5ToUnicode( value, "UTF-8" );
		}
		try {
			return ESAPI.validator().getValidInput( "HTTP parameter name:  " + sName + " value: " + value, value, "HTTPParameterValue", LONG_PARAM_VALUE_MAX_LENGTH, true );
		} catch ( ValidationException e ) {
			e.printStackTrace();
			throw new RuntimeException( "Error get request parameter: " + sName + ". " + "value:" + value + ". " + e.getMessage() );
		} catch ( IntrusionException e ) {
			e.printStackTrace();
			throw new RuntimeException( "Error get request parameter: " + sName + ". " + "value:" + value + ". " + e.getMessage() );
		}
	}

	public String getParameterStringNoTrim( String sName, String defaultValue, String charset ) {
		return getParameter( sName, defaultValue, charset, true, false );
	}

	/**
	 * Passwords are neither trimmed nor HTML-escaped; only charset repair applies.
	 */
	public String getParameterPassword( String sName, String defaultValue, String charset ) {
		return getParameter( sName, defaultValue, charset, false, false );
	}
}
