/*
 * Wraps a call to the terminal's repaint so that the repaint can be scheduled anywhere a Runnable
 * is accepted.
 */
package com.garlafen.ssh2term;

/**
 * Runnable that repaints the terminal.
 */
final class RepaintTask implements Runnable {

    RepaintTask(SSH2Term x) {
        super();
        term = x;
    }

    public final void run() {
        term.repaint();
    }

    private SSH2Term term;

}
