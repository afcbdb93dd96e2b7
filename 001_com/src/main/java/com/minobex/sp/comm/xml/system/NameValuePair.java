package com.minobex.sp.comm.xml.system;

/** A name and its value, as listed in the product's component versions. */
public class NameValuePair
{
}
