// Stand-in for a Bukkit Player (the Minecraft server is not served): a command sender in game.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
}
