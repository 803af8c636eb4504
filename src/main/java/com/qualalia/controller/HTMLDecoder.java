package com.qualalia.controller;

/**
 * Turns the HTML character references of forum feed text back into characters: the named ones
 * that feeds use (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; &amp;nbsp;) and numeric ones
 * (&amp;#39; &amp;#x27;). A reference it does not know is left as it is. Null stays null.
 */
public class HTMLDecoder
{
	private static final String[][] NAMED = {
		{ "amp", "&" }, { "lt", "<" }, { "gt", ">" }, { "quot", "\"" }, { "apos", "'" }, { "nbsp", "\u00a0" }
	};

	public static String decode(String text)
	{
		if (text == null || text.indexOf('&') < 0)
			return text;

		StringBuilder decoded = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length())
		{
			char c = text.charAt(i);
			int end = c == '&' ? text.indexOf(';', i) : -1;
			String value = end > i + 1 ? reference(text.substring(i + 1, end)) : null;
			if (value != null)
			{
				decoded.append(value);
				i = end + 1;
			}
			else
			{
				decoded.append(c);
				i++;
			}
		}
		return decoded.toString();
	}

	private static String reference(String name)
	{
		if (name.startsWith("#"))
		{
			try
			{
				boolean hex = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X');
				int code = hex ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
				return new String(Character.toChars(code));
			}
			catch (IllegalArgumentException e)
			{
				return null;
			}
		}
		for (int i = 0; i < NAMED.length; i++)
		{
			if (NAMED[i][0].equals(name))
				return NAMED[i][1];
		}
		return null;
	}
}
