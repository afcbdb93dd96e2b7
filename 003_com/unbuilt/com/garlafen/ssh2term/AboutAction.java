package com.garlafen.ssh2term;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Displays the about box
 */
final class AboutAction extends AbstractAction {    
    private SSH2Term term;

    /** 
     * Sole constructor.
     * 
     * @param term
     * @param name
     */
    AboutAction(SSH2Term term, String name) {
        super(name);    
        this.term = term;
    }
    
    /**
     * Displays a modal dialog that contains some basic version info and copyright
     * 
     * @param event Event that triggered this action
     */
    @Override
    public final void actionPerformed(ActionEvent event) {        
    	// Version numbers and build date come from AboutInfo at the moment the dialog opens.
    	AboutInfo info = new AboutInfo();
        StringBuilder sb = new StringBuilder();
        sb.append("SSH2Term ");
        sb.append(info.getMajorVersion());
        sb.append(".");
        sb.append(info.getMinorVersion());
        sb.append(" Copyright (C) 2006-2008 Example Networks, Inc.");
        // JOptionPane shows each newline-separated part of a String message on its own line.
        sb.append("\n");
        sb.append("Build Date: ");
        sb.append(info.getBuildDate());
        sb.append("\n");
        sb.append("This product includes software JSch 0.1.38 developed by JCraft, inc.\n");
        sb.append("Copyright (C) 2002-2008 jdoe<jdoe@mail.example>, JCraft,Inc.\n");
        sb.append("This software is licensed under GNU LGPL.\n");
        // The message dialog is modal and parented to the terminal's frame, so it blocks until
        // dismissed.
        JOptionPane.showMessageDialog(term.getParentFrame(), sb.toString());
    }
}
