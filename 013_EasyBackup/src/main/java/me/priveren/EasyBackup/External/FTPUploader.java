/*
 * Uploads a finished backup file to a remote server over FTP, FTPS or SFTP, as set by
 * "ftp.protocol", and reports each step to admins through Backup.msgAdmins. uploadFile chooses the
 * path: SFTP goes to ssh_ftp, while FTP and FTPS open the file and pass the stream to ftp with the
 * matching client. Both paths enter the configured save folder, creating missing levels, then
 * upload. They then erase the oldest matching backup when the limit is passed and finish in
 * success, which can delete the local copy. cancel stops a running upload through the progress and
 * ftpClient fields that the upload paths set.
 */
package me.priveren.EasyBackup.External;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.minobex.sp.util.SshConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import me.priveren.EasyBackup.Backup;
import me.priveren.EasyBackup.EasyBackup;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class FTPUploader
{
	/**
	 * Last percentage the FTP listener reported; starting at -1 makes the first computed value,
	 * 0%, count as a change and get reported.
	 */
	private int previous = -1;
	/**
	 * Divisor for the FTP progress percentage; uploadFile replaces the initial 1 with the file's
	 * length before any transfer begins.
	 */
	private long size = 1;
	//FTP/backup stuff
	private FTPClient ftpClient;
	/**
	 * Set only on the SFTP path, so cancel can abort an SFTP transfer through it.
	 */
	private SftpProgress progress;
	/**
	 * Kept so ssh_ftp can read the file and success can delete it.
	 */
	private File file;
	
	/**
	 * Prints the FTP server's replies to the console.
	 * <br> Only when debug is enabled.
	 */
	private static void showServerReply(FTPClient ftpClient) {
		if(EasyBackup.getConfiguration().getBoolean("debug"))
		{
			String[] replies = ftpClient.getReplyStrings();
			if (replies != null && replies.length > 0) {
				for (String aReply : replies) {
					Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "FTP SERVER: "+aReply);
				}
			}
		}
	}
	
    /**
     * Cancels the upload
     */
    public void cancel()
    {
    	//SSH progress
    	if(progress != null)
    		progress.cancel();
    	//FTP
    	if(ftpClient != null && ftpClient.isConnected())
    	{
    		// Disconnecting ends the FTP session while storeFile may still be running; the
    		// resulting failure shows up in uploadFile's catch or as storeFile returning false.
    		try {
				ftpClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Upload file to FTP server
     * <br>
     * The FTP server settings are in the config file
     */
    public void uploadFile(final File file)
    {
    	this.file = file;
    	// Set before connecting so the progress listener divides by the real length.
    	size = file.length();
    	Backup.msgAdmins(EasyBackup.getMessage("ftp.start"));	
    	//Initialize the FTP client and set it's protocol
		final String hostname = EasyBackup.getConfiguration().getString("ftp.hostname");
		final int port = EasyBackup.getConfiguration().getInt("ftp.port");
		final String username = EasyBackup.getConfiguration().getString("ftp.username");
		final String password = EasyBackup.getConfiguration().getString("ftp.password");
    	String protocol = EasyBackup.getConfiguration().getString("ftp.protocol");
    	// Any value other than "ftp" or "ftps", in any letter case, is treated as SFTP.
    	if(!protocol.equalsIgnoreCase("ftp") && !protocol.equalsIgnoreCase("ftps"))//SSH
    	{
    		//Connect then send a file through the SSH (secure shell) protocol
    		Backup.msgAdmins(EasyBackup.getMessage("ftp.tryProtocol") + "SFTP (SSH Secure)");
			try {
				ssh_ftp(hostname, port, username, password);
			} catch (Exception e) 
			{   
				e.printStackTrace();
				// A socket timeout gets its own message; every other failure gets the generic one.
				if(e instanceof SocketTimeoutException)
					Backup.msgAdmins(EasyBackup.getMessage("ftp.timeout"));
				else
				{
					Backup.msgAdmins(EasyBackup.getMessage("ftp.failed"));
					e.printStackTrace();
				}
			}
	
    		// Returning here keeps the FTP/FTPS code below from also running.
    		return;
    	}
    	

		//Prepare file for reading
		FileInputStream in = null;
		// If the file is missing, the method returns before any connection is opened.
		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException e1) 
		{
			Backup.msgAdmins(EasyBackup.getMessage("ftp.fileLoadFail"));
			e1.printStackTrace();
			return;
		}
		
		if(protocol.equalsIgnoreCase("ftp"))
		{
			Backup.msgAdmins(EasyBackup.getMessage("ftp.tryProtocol") + "FTP (Unsecure Protocol)");
			ftpClient = new FTPClient();
		}
			
		else
		{
			Backup.msgAdmins(EasyBackup.getMessage("ftp.tryProtocol") + "FTPS (SSL Secure)");
			// FTPSClient's no-argument constructor uses explicit TLS on the given port.
			ftpClient = new FTPSClient();
		}
		
		try
		{
			// ftp returns early after messaging admins on a refused connect, failed login, type or
			// store failure; the finally block still closes everything.
			ftp(hostname, port, username, password, in);
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof SocketTimeoutException)
				Backup.msgAdmins(EasyBackup.getMessage("ftp.timeout"));
			else
			{
				Backup.msgAdmins(EasyBackup.getMessage("ftp.failed"));
				e.printStackTrace();
			}
		} finally {
			//Close connections
			try {
	        	if(in != null)
					in.close();
	        	// Cleanup errors are printed only in debug mode, since the upload outcome has
	        	// already been reported.
	        	if (ftpClient != null && ftpClient.isConnected()) {
					ftpClient.logout();
					ftpClient.disconnect();
	        	}
			} catch (Exception e1) {
				if(EasyBackup.getConfiguration().getBoolean("debug"))//Did this error matter
					e1.printStackTrace();
			}
		}
		
    }
    
    /**
     * SSH (SFTP) upload.
     */
    private void ssh_ftp(String hostname, int port, String username, String password) throws Exception
    {
		//Closed in the finally block
		Session session = null;
		Channel channel = null;
		ChannelSftp channelSftp = null;
		// Opened before the try, so a missing file throws straight to uploadFile's catch with no
		// session to close.
		FileInputStream in = new FileInputStream(file);
		
		try
		{
			JSch jsch = new JSch();
			session = jsch.getSession(username, hostname, port);
			Backup.msgAdmins(EasyBackup.getMessage("ftp.trySSH"));
			session.setPassword(password);
			java.util.Properties config = new java.util.Properties(); 
			// The StrictHostKeyChecking value is whatever SshConnection.knownHostsChecking returns
			// for this host and port.
			config.put("StrictHostKeyChecking", SshConnection.knownHostsChecking(jsch, hostname, port));
			session.setConfig(config);
			// Waits up to 15000 ms for the SSH connection.
			session.connect(15000);
			channel = session.openChannel("sftp");
			channel.connect();
			channelSftp = (ChannelSftp) channel;
			Backup.msgAdmins(EasyBackup.getMessage("ftp.connectedSSH"));
			
			//Move to correct folder
			String dir = EasyBackup.getConfiguration().getString("ftp.saveLocation");
			if(dir != null && !dir.equals("")) 
			{
				Backup.msgAdmins(EasyBackup.getMessage("ftp.loadingDir"));
				// Backslashes become slashes first, so "backups\world" is split into "backups" and
				// "world"; without a leading slash the path is relative to the login folder.
				if(dir.replace("\\", "/").startsWith("/"))//An absolute location starts at the root
					channelSftp.cd("/");
				String[] split = dir.replace("\\", "/").split("/");
				for(String s : split)
				{
					if(s != null && !s.equals(""))
					{
						// A failed cd is taken to mean the folder is missing, so it is created and
						// entered; if mkdir fails too, the exception ends the upload.
						try {
							channelSftp.cd(s);
						} catch (Exception e) {
							channelSftp.mkdir(s);
							channelSftp.cd(s);
						}			
					}
				}
			}
			
			//Begin upload
			Backup.msgAdmins(EasyBackup.getMessage("ftp.beginSSH"));
			progress = new SftpProgress(file.length());
			// OVERWRITE replaces a remote file of the same name; the progress monitor receives
			// byte counts and can abort the transfer.
			channelSftp.put(in, file.getName(), progress, ChannelSftp.OVERWRITE);
			if(progress.isCanceled())//The partial upload is no backup: nothing is erased for it
				return;
			int maxBackups = EasyBackup.getConfiguration().getInt("ftp.maxBackupsBeforeErase");
			// Both the extension and file names are lowercased, so "ZIP" in the config matches
			// "world.Zip".
			String extension = "." + EasyBackup.getConfiguration().getString("extension").toLowerCase();
			if(maxBackups > 0)
			{
				try
				{
					// Lists the current directory, which after the cd steps is the save folder.
					Vector<ChannelSftp.LsEntry> files = channelSftp.ls("*");
					int count = 0;
					ChannelSftp.LsEntry oldest = null;
					for(ChannelSftp.LsEntry f : files)
					{
						if(f.getFilename().toLowerCase().endsWith(extension))
						{
							count++;
							if(oldest == null || f.getAttrs().getMTime() < oldest.getAttrs().getMTime())
								oldest = f;
						}
					}
					// At most one file is erased per upload, and the count includes the file just
					// sent: with a limit of 3 and 5 matches, only the oldest goes, leaving 4.
					if(count > maxBackups && oldest != null)
					{
						// A pruning failure is only reported; the upload still ends in success.
						channelSftp.rm(oldest.getFilename());
					}
				} catch(Exception e) {
					e.printStackTrace();
					Backup.msgAdmins("Failed to delete ftp backup files over the max limit!");
				}
			}
		} finally {
			//Close connection
			try {
				// Each resource closes in its own try so one failure does not skip the rest.
				if(in != null)
					in.close();
			} catch (Exception e1) {
				if(EasyBackup.getConfiguration().getBoolean("debug"))//Did this matter?
					e1.printStackTrace();
			}
			try {
				if(channel != null)
					channel.disconnect();
			} catch (Exception e1) {
				if(EasyBackup.getConfiguration().getBoolean("debug"))//Did this matter?
					e1.printStackTrace();
			}
			try {
				if(channelSftp != null)
					channelSftp.disconnect();
			} catch (Exception e1) {
				if(EasyBackup.getConfiguration().getBoolean("debug"))//Did this matter?
					e1.printStackTrace();
			}
			try {
				if(session != null)
					session.disconnect();
			} catch (Exception e1) {
				if(EasyBackup.getConfiguration().getBoolean("debug"))//Did this matter?
					e1.printStackTrace();
			}
		}
		// Reached only when the try block finishes without returning or throwing.
		if(!progress.isCanceled())
			success();
    }
    
    /**
     * Uploads the file over FTP or FTPS.
     */
    private void ftp(String hostname, int port, String username, String password, FileInputStream in) throws IOException
    {
    	try {
        	
			// Connection errors are rethrown so uploadFile can tell a timeout from other failures.
			ftpClient.connect(hostname, port);
		} catch (Exception e1) {
			throw e1;
		}
		
    	showServerReply(ftpClient);
        int replyCode = ftpClient.getReplyCode();
 
        // Only a 2xx greeting reply counts as connected.
        if (!FTPReply.isPositiveCompletion(replyCode)) {
        	Backup.msgAdmins(EasyBackup.getMessage("ftp.connectFailed"));
			return;
        }

        boolean success = ftpClient.login(username, password);
        showServerReply(ftpClient);
        if (!success) {
        	Backup.msgAdmins(EasyBackup.getMessage("ftp.loginFailed"));
			return;
        } 
        
        Backup.msgAdmins(EasyBackup.getMessage("ftp.login"));
        if (ftpClient instanceof FTPSClient) {
        	//Protect the data channel too, else the server refuses or the data goes in clear
        	((FTPSClient) ftpClient).execPBSZ(0);
        	((FTPSClient) ftpClient).execPROT("P");
        }
        String dir = EasyBackup.getConfiguration().getString("ftp.saveLocation");
        // With no save location, dir is the current folder, so the change below succeeds.
        if(dir == null || dir.equals(""))
        	dir = ftpClient.printWorkingDirectory();
        boolean there = ftpClient.changeWorkingDirectory(dir);
        // An empty setting becomes "/" after the separator check.
        String dir2 = EasyBackup.getConfiguration().getString("ftp.saveLocation", "").replace("\\", "/");
        //Make sure the path starts with a separator
        if(!dir2.startsWith("/"))
			dir2 = "/"+dir2;
        // Second attempt appends the path to the working folder: working folder "/home/u" with
        // "backups/world" tries "/home/u/backups/world".
        if (!there && !ftpClient.changeWorkingDirectory(ftpClient.printWorkingDirectory() + dir2)) 
        {
            Backup.msgAdmins(EasyBackup.getMessage("ftp.folder"));
            //One level at a time, as a server makes only the last folder of a path
            for (String s : dir2.split("/")) {
                // Each level is entered if it exists, otherwise created and entered;
                // makeDirectory's result is not checked.
                if (!s.isEmpty() && !ftpClient.changeWorkingDirectory(s)) {
                    ftpClient.makeDirectory(s);
                    ftpClient.changeWorkingDirectory(s);
                }
            }
            showServerReply(ftpClient);
        }
                
        // Binary mode sends the archive bytes unchanged instead of converting line endings.
        if (!ftpClient.setFileType(FTP.BINARY_FILE_TYPE))
        {
        	showServerReply(ftpClient);
        	Backup.msgAdmins(EasyBackup.getMessage("ftp.failed"));
			return;
        }
        CopyStreamAdapter streamListener = new CopyStreamAdapter() {
            public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) 
            {
               // For 512 of 2048 bytes this gives 25; each new value is reported once, with
               // multiples of 5 and 1% going to admins and the rest to the console only.
               int percent = (int)((totalBytesTransferred * 100) / size);
               if(percent != previous)
               {
                   previous = percent;
                   if(percent % 5 == 0 || percent == 1)
                	   Backup.msgAdmins(EasyBackup.getMessage("ftp.percent") + percent + "%");
                   else //Console only
                	   Bukkit.getConsoleSender().sendMessage(EasyBackup.getMessage("ftp.percent") + percent + "%");
               }
            }
        };
        ftpClient.setCopyStreamListener(streamListener);
        // Stored under the local file's name in the current remote folder.
        if (!ftpClient.storeFile(file.getName(), in)) {
        	showServerReply(ftpClient);
        	Backup.msgAdmins(EasyBackup.getMessage("ftp.failed"));
        	return;
        }
        //File limit
        int maxBackups = EasyBackup.getConfiguration().getInt("ftp.maxBackupsBeforeErase");
		// Pruning follows the same rules as the SFTP path: matching extension, one oldest file
		// erased per upload.
		String extension = "." + EasyBackup.getConfiguration().getString("extension").toLowerCase();
        if(maxBackups > 0)
		{
			try
			{
				FTPFile[] files = ftpClient.listFiles();
				int count = 0;
				FTPFile oldest = null;
				for(FTPFile f : files)
				{
					if(f.getName().toLowerCase().endsWith(extension))
					{
						count++;
						// Ages come from the timestamps in the server's listing.
						if(oldest == null || f.getTimestamp().getTimeInMillis() < oldest.getTimestamp().getTimeInMillis())
							oldest = f;
					}
				}
				if(count > maxBackups && oldest != null)
				{
					ftpClient.deleteFile(oldest.getName());
				}
			} catch(Exception e) {
				e.printStackTrace();
				Backup.msgAdmins("Failed to delete ftp backup files over the max limit.");
			}
		}
        //Close file
    	try
    	{
    		// After this the client is disconnected, so uploadFile's finally skips logout, and
    		// closing the stream again there has no effect.
    		in.close();
            ftpClient.logout();
            ftpClient.disconnect();
    	} catch(Exception e)
    	{
    		if(EasyBackup.getConfiguration().getBoolean("debug"))//Did this matter?
    			e.printStackTrace();
    	}
   
        // Reached only when connect, login, folder setup and store all succeeded.
        success();
    }
    
    //File finished uploading messages
    /**
     * Backup has been uploaded.
     */
    private void success()
    {
    	Backup.msgAdmins(EasyBackup.getMessage("ftp.finished"));//Tell everyone the upload has finished
		// Local deletion is off unless the config enables it.
		if(EasyBackup.getConfiguration().getBoolean("ftp.deleteAfterSuccess", false))
		{
			Backup.msgAdmins(EasyBackup.getMessage("ftp.deleteAfter"));
			try {
				// Pauses 2.5 seconds after the notice, blocking the thread that ran the upload.
				Thread.sleep(2500L);
				if(file != null)
				{
					// deleteIfExists returns false when the file is already gone, which is
					// reported as a failed delete.
					if(Files.deleteIfExists(file.toPath()))
						Backup.msgAdmins(EasyBackup.getMessage("ftp.successDelete"));
					else
						Backup.msgAdmins(EasyBackup.getMessage("ftp.failedDelete"));
				}
			} catch (Exception e) {
				Backup.msgAdmins(EasyBackup.getMessage("ftp.failedDelete"));
				e.printStackTrace();
			}
		}
    }
    
}
