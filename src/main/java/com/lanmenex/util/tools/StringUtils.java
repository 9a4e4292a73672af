package com.lanmenex.util.tools;

import java.util.StringTokenizer;

public class StringUtils {
	/**
	 * 按delims中的每个字符拆分字符串，空段不返回
	 * @param str 要拆分的字符串
	 * @param delims 分隔字符
	 * @return 拆分后的各段
	 */
	public static String[] split( String str, String delims ) {
		StringTokenizer st = new StringTokenizer( str, delims );
		// Sized by countTokens, so an empty string or one holding only delimiters gives an empty
		// array.
		String[] rtn = new String[st.countTokens()];
		for ( int i = 0; i < rtn.length; i++ ) {
			rtn[i] = st.nextToken();
		}
		return rtn;
	}
}
