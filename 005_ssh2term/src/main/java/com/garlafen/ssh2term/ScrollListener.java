/*
 * Forwards every scroll bar adjustment to the terminal, passing the new scroll value to
 * SSH2Term.setWindowBaseOf.
 */
package com.garlafen.ssh2term;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

final class ScrollListener implements AdjustmentListener
{
    private final SSH2Term terminal;

    ScrollListener(SSH2Term terminal)
    {
        this.terminal = terminal;
    }

    public final void adjustmentValueChanged(AdjustmentEvent ae)
    {
        SSH2Term.setWindowBaseOf(terminal, ae.getValue());
    }

}
