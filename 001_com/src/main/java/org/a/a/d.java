package org.a.a;

import org.json.simple.JSONValue;

/** JSON text of values and escaped strings, onto json-simple's JSONValue. */
public final class d
{
    public static String a(final Object value)
    {
        return JSONValue.toJSONString(value);
    }

    public static void a(final String s, final StringBuffer sb)
    {
        sb.append(JSONValue.escape(s));
    }
}
