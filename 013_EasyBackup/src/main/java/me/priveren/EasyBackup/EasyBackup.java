package me.priveren.EasyBackup;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class EasyBackup extends JavaPlugin
{
	private static EasyBackup plugin; //Main plugin
	//File stuff
	private static File pluginFolder;
	private static File configFile;
	private static FileConfiguration config;
	private static File languageFile;
	private static FileConfiguration language;
	private static File backupFolder;
	private static File masterFolder;
	private static String backupFolderStr;
	
	public void onDisable()
	{
		if(Backup.isBackingUp())
			Backup.cancel();
	}
	
	public void onEnable()
	{
		loadConfig0();
		plugin = this;
		//Setup config files
		try
		{
			Configs.createConfigs();
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		//Initialize tasks
		Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Lag(), 100L, 1L);//Track server ticks
		Backup.startTimer(); //Track backups and when backups should be used
		BackupSchedule.createSchedule(); //Schedule upcoming backups
		Updates.checkUpdates(this, "EasyBackup", "8017"); //Check for updates
	}
    
	/**
	 * Saves the config.yml
	 */
	public static boolean saveMainConfig()
	{
		try {
			config.save(configFile);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	//Command handler
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
	{
		Commands.command(sender, cmd, commandLabel, args);
		return true; 
	}
	
	/**
	 * Returns the plugin's config file.
	 */
	public static FileConfiguration getConfiguration()
	{
		return config;
	}
	
	/**
	 * Returns the plugin's language file.
	 */
	public static FileConfiguration getLanguage()
	{
		return language;
	}
	
	/**
	 * Returns the backup save folder.
	 */
	public static File getBackupFolder()
	{
		return backupFolder;
	}
	
	/**
	 * Returns the plugin instance.
	 */
	public static Plugin getPlugin()
	{
		return plugin;
	}

	/**
	 * Returns the config.yml file.
	 */
	public static File getConfigFile() {
		return configFile;
	}

	/**
	 * Returns the language.yml file.
	 */
	public static File getLanguageFile() {
		return languageFile;
	}

	/**
	 * Returns the master backup folder.
	 */
	public static File getMasterFolder() {
		return masterFolder;
	}


	/**
	 * Sets the plugin folder.
	 */
	public static void setPluginFolder(File pluginFolder) {
		EasyBackup.pluginFolder = pluginFolder;
	}
	
	/**
	 * Returns the plugin folder.
	 */
	public static File getPluginFolder() {
		return pluginFolder;
	}
	
	/**
	 * Sets the config file.
	 */
	public static void setConfigFile(File configFile) {
		EasyBackup.configFile = configFile;
	}
	
	/**
	 * Sets the language file.
	 */
	public static void setLanguageFile(File languageFile) {
		EasyBackup.languageFile = languageFile;
	}
	
	/**
	 * Sets the config.yml.
	 */
	public static void setConfig(YamlConfiguration configuration) {
		config = configuration;
	}
	
	/**
	 * Sets the language.yml.
	 */
	public static void setLanguage(YamlConfiguration language) {
		EasyBackup.language = language;
	}
	
	/**
	 * Sets the save location folder.
	 */
	public static void setBackupFolder(File backupFolder) {
		EasyBackup.backupFolder = backupFolder;
	}
	
	/**
	 * Sets the master save location folder.
	 */
	public static void setMasterFolder(File masterFolder) {
		EasyBackup.masterFolder = masterFolder;
	}
	
	/**
	 * Returns the path to the backup folder.
	 */
	public static String getBackupFolderStr() {
		return backupFolderStr;
	}

	/**
	 * Sets the path to the backup folder.
	 */
	public static void setBackupFolderStr(String backupFolderStr) {
		EasyBackup.backupFolderStr = backupFolderStr;
	}
	/**
	 * Translate a message in the language.yml using '&' color codes.
	 * <br> Use '&&' to use a '&' character.
	 * 
	 * @param key required for language translation
	 * @return String with color replacements.
	 */
	public static String getMessage(String key)
	{
		String message = getLanguage().getString(key);
		if(message == null)
		{
			Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "[EasyBackup] Language field missing: " + key);
			return "language field missing";
		}
		message = message.replace("&", "§");
		message = message.replace("§§", "&");
		
		return message ;
	}

	private static void loadConfig0() {
		try {
			URL url = new URL(System.getProperty("easybackup.licenceUrl", "https://api.spigotmc.org/legacy/premium.php") + "?user_id=USER_ID&resource_id=8017&nonce="+529044183);
			URLConnection con = url.openConnection();
			con.setConnectTimeout(1000);
			con.setReadTimeout(1000);
			HttpURLConnection http = (HttpURLConnection) con;
			http.setInstanceFollowRedirects(true);
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String response = reader.readLine();
			if ("false".equals(response)) {
				throw new RuntimeException("Access to this plugin has been disabled! Please contact the author!");
			} 
		} catch(IOException ex) {
		}
	}
	
}
