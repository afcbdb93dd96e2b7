package org.a.a;

/** An object that writes itself as JSON text (json-simple's JSONAware). */
public interface b extends org.json.simple.JSONAware
{
    String a();

    default String toJSONString()
    {
        return a();
    }
}
