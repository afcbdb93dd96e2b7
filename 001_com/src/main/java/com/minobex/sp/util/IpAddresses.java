/*
 * Checks text that should hold an IP address with an optional CIDR suffix, and wraps IPv6 literals
 * in brackets. validateAddress hands the text to checkAddress, which splits off the part after a
 * slash, range-checks it for the address family, and then lets InetAddress parse the address. It
 * returns null when the input passes and an error message otherwise. A static block builds
 * BigInteger masks for the 16-bit IPv6 groups and the 8-bit IPv4 octets.
 */
package com.minobex.sp.util;

import java.math.BigInteger;
import java.net.InetAddress;

public final class IpAddresses
{
    private static BigInteger ipv6Mask128;
    private static BigInteger ipv6Mask112;
    private static BigInteger ipv6Mask96;
    private static BigInteger ipv6Mask80;
    private static BigInteger ipv6Mask64;
    private static BigInteger ipv6Mask48;
    private static BigInteger ipv6Mask32;
    private static BigInteger ipv6Mask16;
    private static BigInteger ipv4Byte0Mask;
    private static BigInteger ipv4Byte1Mask;
    private static BigInteger ipv4Byte2Mask;
    private static BigInteger ipv4Byte3Mask;

    /**
     * Each IPv6 mask selects one 16-bit group of a 128-bit value. ipv6Mask128 covers bits 112 to
     * 127, and each following mask sits 16 bits lower, down to ipv6Mask16 on bits 0 to 15. The
     * IPv4 masks do the same for the four octets of a 32-bit value, with ipv4Byte0Mask on the most
     * significant one.
     */
    static
    {
        new BigInteger("0");
        new BigInteger("1");
        new BigInteger("2");
        ipv6Mask128 = new BigInteger("FFFF0000000000000000000000000000", 16);
        ipv6Mask112 = new BigInteger("FFFF000000000000000000000000", 16);
        ipv6Mask96 = new BigInteger("FFFF00000000000000000000", 16);
        ipv6Mask80 = new BigInteger("FFFF0000000000000000", 16);
        ipv6Mask64 = new BigInteger("FFFF000000000000", 16);
        ipv6Mask48 = new BigInteger("FFFF00000000", 16);
        ipv6Mask32 = new BigInteger("FFFF0000", 16);
        ipv6Mask16 = new BigInteger("FFFF", 16);
        BigInteger[] ipv6Masks = new BigInteger[]{ipv6Mask128, ipv6Mask112, ipv6Mask96, ipv6Mask80, ipv6Mask64, ipv6Mask48, ipv6Mask32, ipv6Mask16};
        new BigInteger("0FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", 16);
        ipv4Byte0Mask = new BigInteger("FF000000", 16);
        ipv4Byte1Mask = new BigInteger("FF0000", 16);
        ipv4Byte2Mask = new BigInteger("FF00", 16);
        ipv4Byte3Mask = new BigInteger("FF", 16);
        BigInteger[] ipv4Masks = new BigInteger[]{ipv4Byte0Mask, ipv4Byte1Mask, ipv4Byte2Mask, ipv4Byte3Mask};
        new BigInteger("0FFFFFFFF", 16);
    }

    public static final String validateAddress(String ip)
    {
        return checkAddress(ip, true, true);
    }

    /**
     * errMsg is moved forward before each stage, so the caught exception reports the stage that
     * failed. An empty or null input gives the first message. A non-numeric suffix gives "Invalid
     * Mask". An address that InetAddress cannot handle gives "Invalid IP Address".
     */
    private static String checkAddress(String ip, boolean allowMask, boolean eightMinMask)
    {
        String errMsg = "Invalid IP address";
        if (allowMask)
        {
            errMsg = "Invalid IP/mask";
        }
        try
        {
            if (ip.length() == 0) throw new Exception("IP Address len=0");
            int mask = 0;
            int idx = ip.indexOf("/");
            // A slash at index 0 is not taken as a separator, so the whole text goes to
            // InetAddress.
            if (idx > 0)
            {
                String smask = ip.substring(idx + 1);
                ip = ip.substring(0, idx);
                errMsg = "Invalid Mask";
                mask = Integer.parseInt(smask);

                if (allowMask)
                {
                    // Masks from 9 to 32 pass for IPv4 and from 9 to 128 for IPv6, and a colon in
                    // the address picks the family. Example: an IPv4 address with /8 gets the
                    // minimum message, with /24 goes on to the address check, and an IPv6 address
                    // with /200 gets the IPv6 range message.
                    if (mask < 9)
                    {
                        return ValidationMessages.minimumMessage("CIDR /Mask", "9");
                    }
                    if (ip.indexOf(":") == -1)
                    {
                        if (mask > 32) return ValidationMessages.rangeMessage("IPv4 CIDR /Mask", "9", "32");
                    }
                    else
                    {
                        if (mask > 128) return ValidationMessages.rangeMessage("IPv6 CIDR /Mask", "9", "128");
                    }
                }
            }
            errMsg = "Invalid IP Address";
            // Literal addresses are only parsed here. Any other text is looked up as a host name,
            // so a resolvable name passes and the call can block on DNS.
            InetAddress.getByName(ip);
            return null;
        }
        catch (Exception ex)
        {
        }
        return errMsg;
    }

    /**
     * Wraps text that contains a colon in square brackets, the form an IPv6 literal takes as a URI
     * host, so "::1" becomes "[::1]". Null, text without a colon and text that is already
     * bracketed come back unchanged.
     */
    public static final String bracketIpv6(String ip)
    {
        if (ip != null && ip.contains(":") && !ip.startsWith("["))
        {
            ip = "[" + ip + "]";
        }
        return ip;
    }

}
