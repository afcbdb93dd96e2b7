/*
 * A command-line tool that generates an RSA or DSA key pair with JSch and writes the private key
 * to the chosen file and the public key to that name plus ".pub". With no arguments it prompts for
 * type, length, file name and passphrase. With three or more arguments it reads the type and file
 * name by position, accepts an optional "-k size", and prompts only for the passphrase. Any
 * exception is reported through QueryUser and gives exit status -1.
 */
package com.fenvetra.WolframSSHKeyGen;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;
import com.fenvetra.Common.QueryUser;

import java.util.ResourceBundle;

public class WolframSSHKeyGen {

    public static void printHelp() {
        // All text comes from the MathSSH resource bundle; the method always ends the process with
        // -1.
        System.out.println(ResourceBundle.getBundle("com/fenvetra/MathSSH").getString("Mathematica_SSH") + " " +
                ResourceBundle.getBundle("com/fenvetra/MathSSH").getString("Version") + " - " +
                ResourceBundle.getBundle("com/fenvetra/MathSSH").getString("Key_Generator"));
        System.out.println("java WolframSSHKeyGen type outputfile " + ResourceBundle.getBundle("com/fenvetra/MathSSH").getString("[options]"));
        System.out.println(ResourceBundle.getBundle("com/fenvetra/MathSSH").getString("[options]"));
        System.out.println("\t-k\tkeysize\t\"default=1024\"");
        System.exit(-1);
    }

    public static void main(String arg[]) {
        int i;
        int keySize = 1024;
        String passphrase = "";
        String outputFN = "";
        String fname = "";
        String comment = "";
        String tmp = "";
        int type = 0;
        int status = 0;

        try {
            if (arg.length == 0) {
                // no command line args, prompt the user for the data
                QueryUser theQuestioner = QueryUser.getQueryUser();
                // The answer defaults to "rsa". Only exact lowercase "rsa" or "dsa" is accepted;
                // anything else exits through printHelp.
                tmp = theQuestioner.AskFor(ResourceBundle.getBundle("com/fenvetra/MathSSH").getString("Key_Type_[rsa/dsa]:"), "rsa", false);
                if ((tmp != null) && tmp.equals("rsa")) {
                    type = KeyPair.RSA;
                } else if ((tmp != null) && tmp.equals("dsa")) {
                    type = KeyPair.DSA;
                } else {
                    printHelp();
                    System.exit(-1);
                }
                // An empty answer falls back to 1024.
                tmp = theQuestioner.AskFor(ResourceBundle.getBundle("com/fenvetra/MathSSH").getString("Length_of_key:"), "1024", false);
                if ((tmp != null) && (tmp.length() != 0)) {
                    // A non-numeric length throws NumberFormatException, which is reported below
                    // before exiting with -1.
                    keySize = Integer.parseInt(tmp);
                } else {
                    keySize = 1024;
                }
                fname = theQuestioner.AskFor(ResourceBundle.getBundle("com/fenvetra/MathSSH").getString("Key_File_Name:"), "", false);
                // passphrase is not null at this point, so this exits whenever the file name is
                // empty.
                if ((passphrase != null) && (fname.length() == 0)) {
                    printHelp();
                    System.exit(-1);
                }
                passphrase = theQuestioner.AskFor(ResourceBundle.getBundle("com/fenvetra/MathSSH").getString("Key_Passphrase_[empty_for_no_passphrase]:"), "", true);
            } else if (arg.length < 3) {
                printHelp();
                System.exit(-1);
            } else {
                QueryUser theQuestioner = QueryUser.getQueryUser();
                // arg[0] selects the key type and arg[1] names the output file.
                fname = arg[0];
                if (fname.equals("rsa")) {
                    type = KeyPair.RSA;
                } else if (fname.equals("dsa")) {
                    type = KeyPair.DSA;
                } else {
                    printHelp();
                    System.exit(-1);
                }
                fname = arg[1];
                tmp = arg[2];
                // Options are scanned from index 3, and "-k" needs a following value. For example,
                // "rsa mykey x -k 2048" sets keySize to 2048, and a later "-k" overrides an
                // earlier one. A trailing "-k" with no value is ignored, and a non-numeric value
                // throws and is reported below.
                for (i = 3; i < arg.length; i++) {
                    if (arg[i].equals("-k") && (i + 1 < arg.length)) {
                        keySize = Integer.parseInt(arg[i + 1]);
                    }
                }
                passphrase = theQuestioner.AskFor(ResourceBundle.getBundle("com/fenvetra/MathSSH").getString("Key_Passphrase_[empty_for_no_passphrase]:"), "", true);
            }
            JSch jsch = new JSch();
            // The key is generated only after every input is known; an unsupported type or size
            // throws into the catch below.
            KeyPair keyPair = KeyPair.genKeyPair(jsch, type, keySize);
            // The served JSch takes the passphrase with the write; an empty one writes the key unencrypted.
            keyPair.writePrivateKey(fname, passphrase.isEmpty() ? null : passphrase.getBytes());
            // comment is still empty, so the public key line carries no comment text.
            keyPair.writePublicKey(fname + ".pub", comment);
            keyPair.dispose();
        } catch (Exception e) {
            QueryUser.getQueryUser().ReportStatus(e.toString());
            status = -1;
        }
        // Exits with -1 after an error was reported, else with 0.
        System.exit(status);
    }
}
