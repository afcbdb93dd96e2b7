/*
 * Holds small file helpers: one reads a whole text file into a string, one writes a string to a
 * file, and one closes streams while logging instead of throwing. readFile and writeFile turn each
 * failure into a log entry plus a null or false result, and both close their stream through
 * closeAll in a finally block. A static block also builds five sets of POSIX permissions.
 */
package com.minobex.sp.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;

public final class FileUtils
{
    private static HashSet<PosixFilePermission> scriptPermissions;
    private static HashSet<PosixFilePermission> sharedDirPermissions;
    private static HashSet<PosixFilePermission> ownerGroupFullPermissions;
    private static HashSet<PosixFilePermission> sharedFilePermissions;
    private static HashSet<PosixFilePermission> publicDirPermissions;
    /**
     * In octal notation the sets are scriptPermissions 755, sharedDirPermissions 775,
     * ownerGroupFullPermissions 770, sharedFilePermissions 664 and publicDirPermissions 775, which
     * holds the same bits as the shared directory set.
     */
    static
    {
        scriptPermissions = new HashSet<>();
        scriptPermissions.add(PosixFilePermission.OWNER_EXECUTE);
        scriptPermissions.add(PosixFilePermission.OWNER_READ);
        scriptPermissions.add(PosixFilePermission.OWNER_WRITE);
        scriptPermissions.add(PosixFilePermission.GROUP_EXECUTE);
        scriptPermissions.add(PosixFilePermission.GROUP_READ);
        scriptPermissions.add(PosixFilePermission.OTHERS_EXECUTE);
        scriptPermissions.add(PosixFilePermission.OTHERS_READ);

        sharedDirPermissions = new HashSet<>();
        sharedDirPermissions.add(PosixFilePermission.OWNER_EXECUTE);
        sharedDirPermissions.add(PosixFilePermission.OWNER_READ);
        sharedDirPermissions.add(PosixFilePermission.OWNER_WRITE);
        sharedDirPermissions.add(PosixFilePermission.GROUP_EXECUTE);
        sharedDirPermissions.add(PosixFilePermission.GROUP_READ);
        sharedDirPermissions.add(PosixFilePermission.GROUP_WRITE);
        sharedDirPermissions.add(PosixFilePermission.OTHERS_EXECUTE);
        sharedDirPermissions.add(PosixFilePermission.OTHERS_READ);

        ownerGroupFullPermissions = new HashSet<>();
        ownerGroupFullPermissions.add(PosixFilePermission.OWNER_EXECUTE);
        ownerGroupFullPermissions.add(PosixFilePermission.OWNER_READ);
        ownerGroupFullPermissions.add(PosixFilePermission.OWNER_WRITE);
        ownerGroupFullPermissions.add(PosixFilePermission.GROUP_EXECUTE);
        ownerGroupFullPermissions.add(PosixFilePermission.GROUP_READ);
        ownerGroupFullPermissions.add(PosixFilePermission.GROUP_WRITE);

        sharedFilePermissions = new HashSet<>();
        sharedFilePermissions.add(PosixFilePermission.OWNER_READ);
        sharedFilePermissions.add(PosixFilePermission.OWNER_WRITE);
        sharedFilePermissions.add(PosixFilePermission.GROUP_READ);
        sharedFilePermissions.add(PosixFilePermission.GROUP_WRITE);
        sharedFilePermissions.add(PosixFilePermission.OTHERS_READ);

        publicDirPermissions = new HashSet<>();
        publicDirPermissions.add(PosixFilePermission.OWNER_READ);
        publicDirPermissions.add(PosixFilePermission.OWNER_WRITE);
        publicDirPermissions.add(PosixFilePermission.OWNER_EXECUTE);
        publicDirPermissions.add(PosixFilePermission.GROUP_READ);
        publicDirPermissions.add(PosixFilePermission.GROUP_WRITE);
        publicDirPermissions.add(PosixFilePermission.GROUP_EXECUTE);
        publicDirPermissions.add(PosixFilePermission.OTHERS_READ);
        publicDirPermissions.add(PosixFilePermission.OTHERS_EXECUTE);
    }

	/**
	 * Returns the whole file decoded with FileReader's default charset. It returns null when the
	 * file is missing or reading fails, and only the log records the cause, so callers must treat
	 * null as failure.
	 */
	public static String readFile(File file)
	{
		FileReader inStr = null;
		String error = null;
		try
		{
			// Reads in chunks of 51200 chars. read returns -1 at end of file, which ends the loop.
			char[] buf = new char[1024 * 50];
			inStr = new FileReader(file);
			int count = 0;
			StringBuffer fileText = new StringBuffer();
			while ((count = inStr.read(buf)) > 0)
			{
				fileText.append(buf, 0, count);
			}
			// The finally block still runs after this return, so the reader is closed on success
			// as well.
			return fileText.toString();
		}
		catch (FileNotFoundException fnf)
		{
            // A missing file is logged at info level, and any other failure at warn level.
            AppLog.getInstance().info("FU.ReadFromFile(" + file.getAbsolutePath() + "): File not found: " + fnf.getMessage());
			error = "File not found: '" + file.getAbsolutePath() + "' " + fnf.getMessage();
		}
		catch (Exception ex)
		{
            AppLog.getInstance().warn("FU.ReadFromFile(" + file.getAbsolutePath() + "): " + AppLog.describe(ex));
			error = "Unexpected exception occurred " + ex;
		}
		finally
		{
			closeAll(inStr);
		}
		return null;
	}

	/**
	 * Creates missing parent directories, then replaces the file's contents with fileText. It
	 * returns true once the text is written and flushed, and false after any logged failure,
	 * including a null fileText.
	 */
	public static boolean writeFile(File file, String fileText)
	{
		File dir = file.getParentFile();
		// A failing mkdirs is not checked here. The FileWriter below then throws
		// FileNotFoundException and the method returns false.
		if (dir != null && !dir.exists())
		{
			dir.mkdirs();
		}
		
		String error = null;
		FileWriter outStr = null;
		try
		{
			// FileWriter opened without the append flag truncates an existing file.
			outStr = new FileWriter(file);
			outStr.write(fileText);
			outStr.flush();
			return true;
		}
		catch (FileNotFoundException fnf)
		{
            AppLog.getInstance().info("FU.SaveToFile(" + file.getAbsolutePath() + "): File not found: " + fnf.getMessage());
			error = "File not found: '" + file.getAbsolutePath() + "' " + fnf.getMessage();
		}
		catch (Exception ex)
		{
            AppLog.getInstance().warn("FU.SaveToFile(" + file.getAbsolutePath() + "): " + AppLog.describe(ex));
			error = "Unexpected exception occurred " + ex;
		}
		finally
		{
			// closeAll logs close errors instead of throwing them, so a failure on close does not
			// turn a true result into false.
			closeAll(outStr);
		}
		return false;
	}
	
	/**
	 * Closes each argument in turn and skips nulls. An IOException from one is logged and the rest
	 * are still closed. Unchecked exceptions from close are not caught, and a call with no
	 * arguments does nothing.
	 */
	public static void closeAll(Closeable ... streams)
	{
		for (Closeable s : streams)
		{
			try
			{
				if (s != null)
				{
					s.close();
				}
			}
			catch (IOException e)
			{
				AppLog.getInstance().warn("FU.Close() " + s + " exception");
				AppLog.getInstance().info(AppLog.describe(e));
			}
		}
	}
}
