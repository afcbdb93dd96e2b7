/*
 * Refreshes servers in the background: submit puts a Server on a bounded queue, and worker
 * threads, all running this object's run loop, take servers from it and query them with
 * LicenseServerClient. A server's enabled flag means queued or in progress, so a repeated submit
 * is skipped until the results have been applied. The network calls run on a worker thread, while
 * every write of results into the Server, including clearing the flag, is posted to the Swing
 * event thread.
 */
package com.jalririx.ls.tot;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

import javax.swing.SwingUtilities;

public final class ExecutionPool implements Runnable
{
    private ServerStore settings;
    private ArrayBlockingQueue<Server> queue;
    private Thread[] t;
    private boolean running;

    ExecutionPool(int maxWorkers)
    {
        settings = ServerStore.getInstance();
        // At most 128 servers can wait; add on a full queue throws instead of blocking.
        queue = new ArrayBlockingQueue<Server>(128);
        t = new Thread[maxWorkers];
        running = true;

        // The fields are set before any thread starts, so every worker sees them; each worker then
        // blocks in take until a server arrives.
        for (int i = 0; i < t.length; ++i)
        {
            Thread e = new Thread(this, "Exec" + i);
            e.start();
            t[i] = e;
        }
    }

    final void submit(Server s)
    {
        if (!s.enabled)
        {
            // A server is queued only if it has its own SMS password or the shared settings
            // message can be used instead; otherwise it is marked SET-PWD.
            if (s.smsPassword.length() > 0 || this.settings.message.length() > 0)
            {
                s.enabled = true;
                Log.log("Queued " + s.host + "/" + s.name);
                try
                {
                    this.queue.add(s);
                } catch (IllegalStateException e)
                {
                    // Resetting the flag stops a failed add from leaving the server looking
                    // queued, which would skip every later submit; the exception still reaches the
                    // caller.
                    s.enabled = false;
                    throw e;
                }
            }
            else
            {
                Log.log("Skipped (no passwords) " + s.host + "/" + s.name);
                s.status = "SET-PWD";
            }
        }
        else
        {
            Log.log("Skipped (already queued) " + s.host + "/" + s.name);
        }
    }

    @Override
    public final void run()
    {
        Log.log("Execution Thread starting " + Thread.currentThread().getName());

        while (this.running)
        {
            try
            {
                Log.log("Execution Thread Waiting for Queue " + Thread.currentThread().getName());
                final Server server = this.queue.take();
                String pwd = server.smsPassword;
                // A null or empty server password falls back to the shared settings message.
                if (pwd == null || pwd.length() == 0)
                    pwd = settings.message;

                Log.log(Thread.currentThread().getName() + ":Querying TAS " + server.host);
                final LicenseServerClient client = new LicenseServerClient(server, pwd, false);
                final ArrayList servers = client.fetchTestServers();
                final ArrayList tests = client.fetchRunningTests();
                final ArrayList usage = client.fetchUsage();
                Log.log(Thread.currentThread().getName() + ":Query TAS Done " + server.host);

                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        Log.log("Updating TAS " + server.host);
                        server.enabled = false;
                        if (servers == null)
                        {
                            server.appendLog(client.lastError);
                            server.reachable = false;
                            server.status = "ERROR";
                            return;
                        }

                        if (!client.ok)
                        {
                            server.appendLog("REST API Connection not confirmed");
                        }
                        server.testServerRows = servers;
                        // A missing test or usage list keeps the rows already stored and returns
                        // early, leaving reachable and the timestamp as they were; they are set
                        // from client.ok only when all three lists arrive.
                        if (tests != null)
                        {
                            server.runningTestRows = tests;
                        }
                        else
                        {
                            server.appendLog(client.lastError);
                            return;
                        }
                        if (usage != null)
                        {
                            server.usageRows = usage;
                        }
                        else
                        {
                            server.appendLog(client.lastError);
                            return;
                        }
                        server.reachable = client.ok;
                        server.refreshTimestamp();
                    }
                });
            } catch (InterruptedException e)
            {
                Log.log("Execution Thread Interrupted " + Thread.currentThread().getName());
            }
        }
        Log.log("Execution Thread exiting " + Thread.currentThread().getName());
    }
}
