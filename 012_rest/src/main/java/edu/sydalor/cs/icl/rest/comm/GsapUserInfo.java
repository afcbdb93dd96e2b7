/*
 * Supplies SSH passwords, key passphrases and yes/no answers to JSch through Swing dialogs, or
 * declines them when the class-wide headless flag is set. The password and passphrase are cached
 * as char arrays. A flag guarded by its own mutex marks a dialog in progress, and other threads
 * wait on that flag, so one entry is reused instead of prompting again. All instances share one
 * lazily created ListMessageDialog and one parent frame for messages and questions. The purge
 * methods overwrite the cached arrays with '\0' before dropping them.
 */
package edu.sydalor.cs.icl.rest.comm;

import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import edu.sydalor.cs.icl.rest.swing.ListMessageDialog;
import edu.sydalor.cs.icl.rest.swing.PwdInputDialog;

import javax.swing.JFrame;

public class GsapUserInfo  implements UserInfo, UIKeyboardInteractive
{
    
    /**
     * Shared by every instance; when true, no dialog opens, and prompts return false, null or an
     * empty array after at most printing the message.
     */
    private static boolean headless = false;
    
    //Global variables used for the integrated ListMessageDialog.
    private static int indicies = 0;
    /**
     * Created on the first promptYesNo or showMessage and then reused by all instances; parent
     * becomes the owner of every dialog and must be set through setParent before prompting.
     */
    private static ListMessageDialog lmd = null;
    private static JFrame parent = null;
    
    /**
     * Stored as char arrays so the purge methods can zero them; setters keep the caller's array
     * itself, so purging also wipes that array.
     */
    private char[] passphrase;
    private char[] password;
    /**
     * passMutex guards passInUse and pwdMutex guards pwdInUse; each flag is true while one thread
     * owns the matching prompt.
     */
    private Object passMutex = new Object();
    private Object pwdMutex = new Object();
    private String groupName = "";
    /**
     * Grouping is on by default with an empty name, so prompts append "\n in group " and
     * purgePassword() keeps the password.
     */
    private boolean grouped = true;
    private boolean passInUse = false;
    private boolean pwdInUse = false;
  
    public GsapUserInfo()
    {
        password = null;
        passphrase = null;
    }
    
    public static synchronized void setHeadless( boolean shouldBeHeadless )
    {
        headless = shouldBeHeadless;
    }
  
    public static synchronized boolean isHeadless(  )
    {
        return headless;
    }
    
    public static void setParent(JFrame p){
        parent = p;
    }
    
  
    public void setGrouped( boolean grp )
    {
        grouped = grp;
    }
    
    public void setGrouped(String n){
        groupName = n;
        // Any non-null name, including "", turns grouping on; null turns it off.
        grouped = (n != null);
    }
    
    public boolean isGrouped(){
        return grouped;
    }
    
    public void setPassphrase( char[] pass )
    {
        passphrase = pass;
    }
    
    /**
     * Waits out any passphrase dialog in progress, so the caller gets the value just entered
     * rather than the earlier one; returns a fresh String, or null if none is cached.
     */
    public String getPassphrase( )
    {
        synchronized(passMutex){
            while ( passInUse )
                try {
                    passMutex.wait();
                } catch ( InterruptedException ex ) {}
        
            return passphrase == null ? null : new String(passphrase);
        }
    }
    
    public synchronized void setPassword( char[] pass )
    {
        password = pass;
    }
    
    /**
     * Same waiting rule as getPassphrase, applied to the password and pwdInUse.
     */
    public String getPassword( )
    {
        synchronized(pwdMutex){
            while ( pwdInUse )
                try {
                    pwdMutex.wait();
                } catch ( InterruptedException ex ) {}
                    
            return password == null ? null : new String(password);
        }
    }
    
    /**
     * Each prompt containing "Password:" or "password:" is answered from the cached password when
     * it is non-empty; every other prompt, or an empty cache, opens a dialog. Cancelling any
     * dialog makes the whole call return null. In headless mode response stays zero-length, so an
     * empty array comes back.
     */
    public String[] promptKeyboardInteractive( String destination, String name, String instruction, String[] prompt, boolean[] echo )
    {
        char[][] response = new char[0][0];
        if ( !headless )
        {
            synchronized(pwdMutex){
                while ( pwdInUse ) 
                    try {
                        pwdMutex.wait();
                    } catch ( InterruptedException ex ) {}
                // Claims the password so promptPassword and getPassword block until this round of
                // prompts ends.
                pwdInUse = true;
            }
            
            boolean requestNewPassword = false;
            boolean passwordPrompt = false;
        
            response = new char[prompt.length][];
                
            for( int i = 0; i < prompt.length; i++ )
            {
                    
                if ( prompt[i].indexOf("Password:") > -1 || prompt[i].indexOf("password:") > -1)
                {
                    if ( password != null && password.length > 0 )
                        response[i] = password;
                    else
                    {
                        response[i] = null;
                        // Once set, this stays true for the rest of the loop, so every later
                        // dialog gets the destination suffix and stores its answer as the cached
                        // password.
                        requestNewPassword = true;
                    }
                    if ( prompt.length == 1 )
                        passwordPrompt = true;
                }
                if ( response[i] == null )
                {
                    // For prompt "Password:", destination "h" and group "g", the label reads
                    // "Password: for h\n in group g".
                    PwdInputDialog dlg = new PwdInputDialog(parent, prompt[i]+((requestNewPassword)?(" for "+destination+(grouped?"\n in group "+groupName:"")):""), true);
                    dlg.echoInput(echo[i]);
                
                    if ( dlg.getInput() == PwdInputDialog.OK_OPTION )
                    {
                        response[i] = dlg.getPwd();
                        if ( requestNewPassword )
                            password = response[i];
                    }
                    else
                    {
                        // A null response marks cancellation; the break skips the remaining
                        // prompts, and the release below still runs.
                        response = null;
                        break;
                    }
                }
            }
            // The release runs after both normal completion and cancellation, so waiting threads
            // always wake.
            synchronized(pwdMutex){
                pwdInUse = false;
                pwdMutex.notifyAll();
            }
        }
        if ( response == null )
            return null;
        String[] answers = new String[response.length];
        for ( int i = 0; i < response.length; i++ )
            answers[i] = new String(response[i]);
        return answers;
    }
    
  
    /**
     * Returns true at once when a non-empty passphrase is cached; otherwise it waits for any open
     * dialog, checks again, and shows its own dialog only if the passphrase is still empty.
     */
    public boolean promptPassphrase( String message )
    {
        boolean result = false;
        if ( !headless )
        {
            synchronized(passMutex){
                if ( passphrase != null && passphrase.length > 0 )
                    return true;
            
                while ( passInUse )
                    try {
                        passMutex.wait();
                    } catch ( InterruptedException ex ) {}
            }
            // The second check catches a passphrase entered by another thread while this one
            // waited; the dialog then opens while passMutex is held.
            synchronized(passMutex){
                if ( passphrase != null && passphrase.length > 0 ){
                    passMutex.notifyAll();
                    return true;
                }
                else{
                    passInUse = true;
                    PwdInputDialog dlg = new PwdInputDialog(parent, message, true);
                    if ( dlg.getInput() == PwdInputDialog.OK_OPTION )
                    {
                        passphrase = dlg.getPwd();
                        result = true;
                    }
                    // A cancelled dialog leaves the passphrase unchanged and returns false.
                    passInUse = false;
                    passMutex.notifyAll();
                }
            }
        }
        return result;    
    }
    
  
    public boolean promptPassword( String message )
    {
        boolean result = false;
        if ( !headless ) 
        {
            boolean ownPrompt;
            synchronized(pwdMutex){
                if ( password != null && password.length > 0 )
                    return true;
            
                while ( pwdInUse )
                    try {
                        pwdMutex.wait();
                    } catch ( InterruptedException ex ) {}
                // Only a thread that still finds no password after waiting claims pwdInUse and
                // prompts; the dialog then runs outside the monitor.
                ownPrompt = ( password == null || password.length == 0 );
                pwdInUse = ownPrompt;
            }
                           
            // Another thread supplied the password while this one waited, so it is reused.
            if ( !ownPrompt ){
                synchronized(pwdMutex){
                    pwdMutex.notifyAll();                  
                }
                return true;
            }
            else{
                PwdInputDialog dlg = new PwdInputDialog(parent, message+(grouped?"\n in group "+groupName:""), true);

                if ( dlg.getInput() == PwdInputDialog.OK_OPTION ){
                    password = dlg.getPwd();
                    result = true;
                }
                else {
                    // Cancelling clears the cached password, so the next call prompts again.
                    password = null;
                }
                synchronized(pwdMutex){
                    pwdInUse = false;
                    pwdMutex.notifyAll();
                }
            }
        }
        else
            System.err.println("Password required in headless mode!\nMessage: "+message);
        return result;
    }
    
  
    public boolean promptYesNo( String message )
    {
        // Any message of 45 characters or more gets a title of its first 45 characters plus "...".
        // A 50-character message, for example, yields a 48-character title.
        return promptYesNo(((message.length() >= 45)?message.substring(0,45)+"...":message), message);
    }
    
    public boolean promptYesNo( String title, String message )
    {
        return promptYesNo(title,message,"");
    }
    /**
     * The window title is cleared; title becomes the heading, and message plus options are shown
     * preformatted in HTML. Headless mode prints to stderr and answers false.
     */
    public boolean promptYesNo( String title, String message, String options)
    {
        boolean result = false;
        if ( !headless )
        {
          
            if(lmd == null){
                lmd = new ListMessageDialog(parent, true);
            }
            lmd.setTitle("");
            result = lmd.getInput(title,"<html><body><pre>"+message+"\n"+options+"</pre></body></html>");
        }
        else
            System.err.println("-----Input required in headless mode-----\n"+message+"\n---------------End message---------------\n");
        return result;
    }
    
  
    public synchronized void purgePassphrase( )
    {
        // Overwriting the array before dropping it keeps the secret from lingering in memory the
        // cache still points to.
        if(passphrase != null)
            for(int i = 0; i < passphrase.length; i++)
                passphrase[i] = '\0';
        passphrase = null;
    }
   
  
    public synchronized void purgePassword( )
    {
        purgePassword(false);   
    }
    
    public synchronized void purgePassword( boolean force)
    {
        // While grouped, only force=true wipes the password; ungrouped instances wipe it on every
        // call.
        if((!grouped || force) && password != null){
            for(int i = 0; i < password.length; i++)
                password[i] = '\0';
            password = null;
        }
    }

  public void showMessage(String message){
    
    showMessage(((message.length() >= 45)?message.substring(0,45)+"...":message), message);
  }

  public void showMessage(String title, String message){
    
    showMessage(title,message,"");
  }

  /**
   * The dialog heading is cut from message by the same 45-character rule, and details is not
   * displayed; headless mode prints title and message to standard output.
   */
  public void showMessage(String title, String message, String details){
    if ( !headless ){
          if(lmd == null){
            lmd = new ListMessageDialog(parent, true);
          }

          lmd.setTitle("Important Information");
          String trun = ((message.length() >= 45)?message.substring(0,45)+"...":message);
          lmd.displayMessage(trun,message);
    }
    else{
      System.out.println(title+" : "+ message);
    }
  }
  
}
