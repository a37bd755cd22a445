package com.net.url;

/**
 * Utility methods for working with URL strings.
 */
public class UrlUtil
{
	/**
	 * Adds protocol part of url "http://" if not already there
	 * @param url String representing an url
	 * @return modified url if protocol part not found, otherwise the input url.
	 */
	public static String ensureScheme(String url)
	{
		if (url.indexOf("://") != -1)
		{
			return url;
		}
		else
		{
			return "http://" + url;
		}
	}

	/** 
	 * @param baseUrl Scheme of the result, such as "http" or "file"
	 * @param relative Path to append after the scheme
	 * @return A fully qualified path from the arguments
	 */
	public static String resolve(String baseUrl, String relative)
	{
		String result = baseUrl + "://";
		
		// An empty relative string throws here, since charAt(0) has no character to read.
		char firstChar = relative.charAt(0);
		if (firstChar == '/')
		{
			if (!isFileScheme(baseUrl))
			{
				result += relative.substring(1);
			}
			else
			{
				result += relative;
			}
		}
		else
		{
			if (isFileScheme(baseUrl))
			{
				result += "/";
			}
			result += relative;
		}

		return result;
	}

	/** 
	 * @return True if type is "file"
	 * @param scheme Url scheme
	 */
	public static boolean isFileScheme(String scheme)
	{
		if (scheme.equals("file"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/** 
	 * @return The scheme for the given url, if it has one.  Null if none.
	 */
	public static String getScheme(String url)
	{
		int index = url.indexOf("://");
		// A separator at index 0 counts as no scheme, so "://x" returns null instead of an empty
		// scheme.
		if (index != -1 && index != 0)
		{
			return url.substring(0, index);
		}
		else
		{
			return null;
		}
	}

	/** 
	 * @return True if the type is one of http, https, or file
	 * @param scheme Url scheme
	 */
	public static boolean isWebScheme(String scheme)
	{
		return (scheme.equals("http") || scheme.equals("https") || scheme.equals("file"));
	}

	/** 
	 * @return True if <code>url</code> contains a <code>scheme</code> part
	 */
	public static boolean hasScheme(String url)
	{
		if (url == null)
		{
			return false;
		}
		else
		{
			return getScheme(url) != null;
		}
	}
}
