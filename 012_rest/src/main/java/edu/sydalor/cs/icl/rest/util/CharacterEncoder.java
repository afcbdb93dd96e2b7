package edu.sydalor.cs.icl.rest.util;

/**
 * Escapes text for the XML output log. Only the XML special characters are replaced; shell
 * characters such as # $ ? are left as they are.
 */
public class CharacterEncoder {

	public static String encodeString(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
