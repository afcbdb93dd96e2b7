/*
 * Builds a not-yet-connected JSch session from system properties, with defaults when they are
 * absent. It loads host keys from known_hosts in the user's home, creates the session for the
 * chosen user, host and port, and attaches a MyUserInfo holding the password; that object then
 * answers JSch's password, host-key and keyboard-interactive prompts during Session.connect().
 */
package com.jcraft.jsch.test;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.io.IOException;

public class SSHUtils {

    /**
     * Returns a JSCH SSH session
     * @return a session that is not yet connected
     * @throws IOException if the keys or the session cannot be created
     */
    public static Session getSSHSession() throws IOException, Exception {
        JSch jsch = new JSch();
        jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");

        String CLI_LOGIN_USERNAME = System.getProperty("CLI_LOGIN_USERNAME", "testuser");
        String CLI_LOGIN_PASSWORD = System.getProperty("CLI_LOGIN_PASSWORD", "PASSWORD_PLACEHOLDER");
        String CLI_SSH2_PRIVATE_KEY = null;
        String CLI_SSH2_PUBLIC_KEY = null;
        String CLI_SSH2_PASSPHRASE = null;
        String CLI_HOST = System.getProperty("CLI_HOST", "203.0.113.10");
        // Integer.getInteger reads the CLI_PORT system property and falls back to 22 when it is
        // unset or not a decimal number.
        int CLI_PORT = Integer.getInteger("CLI_PORT", 22);

        if ((CLI_SSH2_PRIVATE_KEY != null) && (CLI_SSH2_PRIVATE_KEY.length() > 0)) {
            byte[] CLI_SSH2_PRIVATE_KEY_BYTES = CLI_SSH2_PRIVATE_KEY.getBytes();
            byte[] CLI_SSH2_PUBLIC_KEY_BYTES = null;

            if ((CLI_SSH2_PUBLIC_KEY != null) && (CLI_SSH2_PUBLIC_KEY.length() > 0)) {
                CLI_SSH2_PUBLIC_KEY_BYTES = CLI_SSH2_PUBLIC_KEY.getBytes();
            }

            byte[] CLI_SSH2_PASSPHRASE_BYTES = null;

            if ((CLI_SSH2_PASSPHRASE != null) && (CLI_SSH2_PASSPHRASE.length() > 0)) {
                CLI_SSH2_PASSPHRASE_BYTES = CLI_SSH2_PASSPHRASE.getBytes();
            }
            
            try { 
                jsch.addIdentity(CLI_LOGIN_USERNAME, CLI_SSH2_PRIVATE_KEY_BYTES, CLI_SSH2_PUBLIC_KEY_BYTES, CLI_SSH2_PASSPHRASE_BYTES);
            } catch (JSchException ex) {
                throw new IOException("Error creating SSHv2 keys:"+ex.getMessage());
            }
        }

        Session session = null;
        try {
            session = jsch.getSession(CLI_LOGIN_USERNAME, CLI_HOST, CLI_PORT);
        } catch (JSchException ex) {
            throw new IOException("Error starting SSHv2 session:"+ex.getMessage());
        }

        MyUserInfo ui = new MyUserInfo();
        // Stored once so both getPassword and promptKeyboardInteractive answer with the same
        // value.
        ui.setPassword(CLI_LOGIN_PASSWORD);
        session.setUserInfo(ui);

        return session;
    }

    /**
     * Supplies the stored password to JSch: promptPassword returning true tells JSch to go on and
     * call getPassword, and keyboard-interactive prompts are answered from the same value.
     */
    public static class MyUserInfo implements UserInfo, UIKeyboardInteractive {
        String passwd;

        @Override
        public String getPassword() {
            return passwd;
        }

        public void setPassword(String password) {
            passwd = password;
        }

        @Override
        public boolean promptYesNo(String str) {
            // Host keys are kept in the user's known_hosts: yes to a first connection's host key and
            // to making the file for it; no to a changed one.
            return str.startsWith("The authenticity of host") || str.endsWith("Are you sure you want to create it?");
        }

        @Override
        public String getPassphrase() {
            return null;
        }

        @Override
        public boolean promptPassphrase(String message) {
            // Returning true lets JSch go on to call getPassphrase, which here gives null.
            return true;
        }

        @Override
        public boolean promptPassword(String message) {
            return true;
        }

        @Override
        public void showMessage(String message) {
        }

        @Override
        public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo) {
            // Each prompt gets its answer in the same slot: one whose text contains "password" in
            // any case gets passwd, every other gets an empty string. Example: prompts {"Password:
            // ", "Verification code: "} yield {passwd, ""}; if passwd is null, every answer is
            // empty.
            String[] result = new String[prompt.length];

            for (int i = 0; i < prompt.length; i++) {
                if ((prompt[i] != null) && (prompt[i].toLowerCase().contains("password")) && (passwd != null)) {
                    result[i] = passwd;
                } else {
                    result[i] = "";
                }
            }

            return result;
        }
    }

}
