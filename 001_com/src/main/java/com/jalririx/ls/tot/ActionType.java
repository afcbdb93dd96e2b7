/*
 * Holds the working directory and four plain-text stores inside it: a CSV of servers, plus line
 * lists of upgrades, licenses and scripts. setBaseDir must run first, because the load, read and
 * write methods use the File fields it sets, and those are null until then. Servers are loaded and
 * saved as whole lists. The other kinds are edited by reading all lines into a set, adding or
 * removing one name, and rewriting the file. findBaseDir locates a directory from a settings file
 * under the user's home folder.
 */
package com.jalririx.ls.tot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import com.minobex.sp.util.FileUtils;

public class ActionType
{
	final static ActionType instance = new ActionType();
	File baseDir = null;

	private File tasFile=null;
	private File upgradeFile=null;
	private File licenseFile=null;
	private File scriptFile=null;

	/**
	 * bd must be non-null. Each of the four files is created if absent and otherwise left as it
	 * is. An IOException on any file aborts with FileNotFoundException, and the file fields after
	 * it keep their earlier values.
	 */
	final void setBaseDir(final File bd) throws FileNotFoundException
	{
		if (!bd.exists())
			bd.mkdirs();
		// The result of mkdirs is not checked; this test decides instead. A path that exists as a
		// regular file therefore goes to the else branch and throws.
		if (bd.exists() && bd.isDirectory())
		{
			this.baseDir=bd;
			tasFile = new File(bd, "tas.csv");
			try
			{
			  if (tasFile.createNewFile())
			    System.out.println("File created: " + tasFile.getName());
			  else
			    System.out.println("File already exists.");
			}
			catch (final IOException e)
			{
				System.out.println("An error occurred.");
				e.printStackTrace();
				throw new FileNotFoundException("Unable to create tas.csv inside base directory:"+tasFile.getAbsolutePath());
			}

			upgradeFile = new File(bd, "upgrade.txt");
			try
			{
			  if (upgradeFile.createNewFile())
			    System.out.println("File created: " + upgradeFile.getName());
			  else
			    System.out.println("File already exists.");
			}
			catch (final IOException e)
			{
				System.out.println("An error occurred.");
				e.printStackTrace();
				throw new FileNotFoundException("Unable to create upgrade.txt inside base directory:"+upgradeFile.getAbsolutePath());
			}

			licenseFile = new File(bd, "license.txt");
			try
			{
			  if (licenseFile.createNewFile())
			    System.out.println("File created: " + licenseFile.getName());
			  else
			    System.out.println("File already exists.");
			}
			catch (final IOException e)
			{
				System.out.println("An error occurred.");
				e.printStackTrace();
				throw new FileNotFoundException("Unable to create license.txt inside base directory:"+licenseFile.getAbsolutePath());
			}

			scriptFile = new File(bd, "script.txt");
			try
			{
			  if (scriptFile.createNewFile())
			    System.out.println("File created: " + scriptFile.getName());
			  else
			    System.out.println("File already exists.");
			}
			catch (final IOException e)
			{
				System.out.println("An error occurred.");
				e.printStackTrace();
				throw new FileNotFoundException("Unable to create script.txt inside base directory:"+scriptFile.getAbsolutePath());
			}
		}
		else
			throw new FileNotFoundException("Base directory does not exist or could not be created: "+bd.getAbsolutePath());
	}

	/**
	 * One Server per line, fields split on the commas outside quotes (Server.fromCsv). An
	 * unreadable or empty file gives an empty list. Trailing empty fields are dropped, so "a,b,,"
	 * yields two fields, and the final newline written by saveServers adds no empty line.
	 */
	final List<Server> loadServers()
	{
		final List<Server> list = new ArrayList<Server>();
		final String txt;
		if ((txt=FileUtils.readFile(tasFile)) != null && txt.length() > 0)
		{
			final String[] lines = txt.split("\n");
			for (final String line : lines)
				list.add(new Server(Server.fromCsv(line)));
		}
		return list;
	}

	/**
	 * An upgrade file that no longer exists gives an empty list, while the license and script
	 * files go to readFile as they are. Lines keep file order and duplicates, unlike
	 * updateEntries. For example, "a\nb\n" gives [a, b], because split drops the trailing empty
	 * string.
	 */
	protected final List<String> readLines(final FileKind kind)
	{
		final List<String> list = new ArrayList<String>();
		File f=null;
		if (kind == FileKind.UPGRADE)
			f = upgradeFile.exists() ? upgradeFile:null;
		else if (kind == FileKind.LICENSE)
			f =  licenseFile;
		else if (kind == FileKind.SCRIPT)
			f = scriptFile;
		String txt;
		if (f != null && (txt=FileUtils.readFile(f)) != null && txt.length() > 0)
		{
			final String[] lines = txt.split("\n");
			for (final String line : lines)
				list.add(line);
		}
		return list;
	}

	/**
	 * Reads the current lines into a HashSet, so duplicates collapse and file order is lost, and
	 * then adds or removes one name. For example, the file "a\nb\na\n" with add "c" gives {a, b,
	 * c}. Removing a name that is absent leaves the set unchanged.
	 */
	private Set<String> updateEntries(final FileKind kind, final boolean add, final String name)
	{
		final Set<String> entries = new HashSet<String>();
		final File f=fileFor(kind);
		String txt;
		if (f != null && (txt=FileUtils.readFile(f)) != null && txt.length() > 0)
		{
			final String[] lines = txt.split("\n");
			for (final String line : lines)
				entries.add(line);
		}
		if (add)
			entries.add(name);
		else
			entries.remove(name);
		return entries;
	}

	protected final boolean addEntry(final FileKind kind, final String name)
	{
		return writeEntries(kind, updateEntries(kind, true, name));
	}
	protected final boolean removeEntry(final FileKind kind, final String name)
	{
		return writeEntries(kind, updateEntries(kind, false, name));
	}
	/**
	 * Writes one name per line, each followed by a newline, in HashSet iteration order. An empty
	 * set writes an empty file. Returns the result of writeFile.
	 */
	private synchronized boolean writeEntries(final FileKind kind, final Set<String> entries)
	{
		final StringBuilder sb = new StringBuilder();
		for (final String name: entries)
		{
			sb.append(name);
			sb.append("\n");
		}
		return FileUtils.writeFile(fileFor(kind), sb.toString());
	}

	/**
	 * Returns null for a null kind. Each of the three FileKind values maps to its field, which is
	 * still null before setBaseDir.
	 */
	private File fileFor(final FileKind kind)
	{
		File f=null;
		if (kind == FileKind.UPGRADE)
			f = upgradeFile;
		else if (kind == FileKind.LICENSE)
			f =  licenseFile;
		else if (kind == FileKind.SCRIPT)
			f = scriptFile;
		return f;
	}

	/**
	 * Rewrites tas.csv completely, in list order; an empty list empties the file.
	 */
	final boolean saveServers(final List<Server> servers)
	{
		final StringBuilder sb = new StringBuilder();
		for (final Server s : servers)
		{
			sb.append(s.toCsv());
			sb.append("\n");
		}
		return FileUtils.writeFile(tasFile, sb.toString());
	}

	static enum FileKind{UPGRADE,LICENSE,SCRIPT}

	/**
	 * Looks in .tasoftas under the user's home. If settings.pro there names an existing directory
	 * under the key baseDir, that directory is returned, and any error while reading the file is
	 * ignored. Returns null when .tasoftas is absent or no rule below matches.
	 */
	static File findBaseDir()
	{
		File base=null,settings;
		if ((base=new File(System.getProperty("user.home"), ".tasoftas")).isDirectory())
		{
			if ((settings=new File(base,"settings.pro")).isFile())
			{
				final Properties props = new Properties();
				try (FileInputStream fs = new FileInputStream(settings))
				{
					props.load(fs);
					// A blank value gives new File(""), which is not a directory, so the check
					// falls through to the folder test below.
					if (props.get("baseDir") != null)
					{
						final File baseDir = new File(props.getProperty("baseDir"));
						if (baseDir.isDirectory())
							return baseDir;
					}
				}
				catch (final Exception e) { }
			}
			// Otherwise use the settings folder itself if it holds working folders
			File backups=new File(base,"backups");
			File upgrades=new File(base,"upgrades");
			File licenses=new File(base,"licenses");
			// The folder qualifies if it has a backups folder, or has both an upgrades and a
			// licenses folder.
			if (backups.isDirectory() || (upgrades.isDirectory() && licenses.isDirectory()))
				return base;
		}
		return null;
	}
}
