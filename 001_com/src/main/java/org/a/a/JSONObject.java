package org.a.a;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.simple.JSONAware;
import org.json.simple.JSONValue;

public final class JSONObject extends HashMap implements Map, JSONAware
{
	/**
	 * Convert a map to JSON text. The result is a JSON object. 
	 * 
	 * @return JSON text, or "null" if map is null.
	 */
	public static String toJSONString(Map map)
	{
		// A null map gives the text null, not an empty object.
		if(map == null)
			return "null";
		
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		// Entries appear in the map's iteration order, which a HashMap leaves unspecified.
		Iterator iter = map.entrySet().iterator();
		
		sb.append('{');

		while(iter.hasNext())
		{
		    if (first) 
			{ 
				first = false; 
			} 
		    else 
			{
				sb.append(',');
			}
		    Map.Entry entry = (Map.Entry)iter.next();
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
		    sb.append('\"');
		    if(key == null)
				sb.append("null");
		    else
		    	sb.append(JSONValue.escape(key));
		    sb.append('\"').append(':');
		    sb.append(JSONValue.toJSONString(value));
		}
		
		sb.append('}');
		return sb.toString();
	}
	
	public final String toJSONString()
	{
		return toJSONString(this);
	}
	
	/**
	 * Returns the JSON text, the same as toJSONString().
	 */
	public final String toString()
	{
		return toJSONString(this);
	}
}
