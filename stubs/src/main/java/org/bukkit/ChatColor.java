// Stand-in for Bukkit's ChatColor (the Minecraft server is not served): the colour codes the
// plug-in uses, written as the section sign and the code character.
package org.bukkit;

public enum ChatColor {
	GRAY('7'), GREEN('a'), RED('c'), GOLD('6'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	/** Removes the colour codes from a message, for a plain console. */
	public static String stripColor(String s) {
		return s == null ? null : s.replaceAll("\u00a7[0-9a-fk-orA-FK-OR]", "");
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
