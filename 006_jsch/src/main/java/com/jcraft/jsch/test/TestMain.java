/*
 * Connects, sends one "show version" command, then polls every 10 ms and prints each chunk of
 * shell output until the connection drops.
 */
package com.jcraft.jsch.test;

public class TestMain {

    public static void main(String[] args) throws Exception {
        CliTransportProviderSSH ssh = new CliTransportProviderSSH();
        System.out.println("Connecting");
        ssh.connect();
        System.out.println("Connected");
        int capacity = 256;
        byte sendBytes[] = "show version\n".getBytes();
        ssh.write(sendBytes);
        byte[] buffer = new byte[capacity];
        while (ssh.isConnected()) {
            int available = ssh.available();
            if (available > 0) {
                // Capped at the 256-byte buffer, so larger output is printed over several passes.
                int read = Math.min(available, buffer.length);
                int actualyRead = ssh.read(buffer, read);
                System.out.println(">>" + new String(buffer, 0, actualyRead));
            }
            Thread.sleep(10);
        }
    }
}
