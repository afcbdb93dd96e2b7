/*
 * Queries one license server's REST API over HTTPS on port 8181 or plain HTTP on port 8080, and
 * turns the JSON replies into rows of strings for display. The constructor builds a Basic
 * authorization value from the server's own sms password or the given fallback. The first time any
 * instance is built, it also installs a process-wide hostname verifier. Each fetch method calls
 * httpsGet or httpGet, which both read the body through readBody, then passes the text to
 * parseResponse and walks the first element of the resulting array. Failures come back as a null
 * return, with the cause kept in lastError and ok and the trail in debugLog; HTTPS failures also
 * mark the Server unreachable and write to its log.
 */
package com.jalririx.ls.tot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Client for LS HTTP/S REST API
 * This class also supports the plain HTTP GET REST API.
 */
public final class LicenseServerClient {

    /* HTTPS REST API Fields */
    private String host;
    /**
     * Credential placed after the sms: prefix in the Authorization header; it comes from the
     * server's sms password, or from the constructor's fallback when that password is empty.
     */
    private String user;
    /**
     * Computed once in the constructor and sent unchanged as Basic authorization on every request
     * made by this instance.
     */
    private String authorization;
    /**
     * Chosen at construction and checked by every fetch method to pick httpsGet or httpGet.
     */
    private boolean useHttps;
    /**
     * Status code and message, or exception text, of the latest failed request; successful
     * requests leave it as it was, so it can still describe an earlier failure.
     */
    String lastError = null;
    /**
     * Shared by all instances; once set, later constructors skip building and installing another
     * verifier.
     */
    private static HostnameVerifier defaultHostnameVerifier = null;

    /**
     * Collects requests, raw and parsed replies and errors from every call on this instance; no
     * code here clears it.
     */
    private StringBuilder debugLog = new StringBuilder();
    /**
     * Outcome of the latest readBody call: true after a full read, false when reading threw.
     */
    boolean ok = true;
    /**
     * Supplies host and credentials, and on HTTPS failure receives the reachable flag and a log
     * line.
     */
    private Server server;

    /**
     * @param server
     *            the license server to query
     * @param corporateProxyHint
     *            sms password used when the server has none configured
     * @param useHttps
     *            use secure https or not
     */
    public LicenseServerClient(Server server, String corporateProxyHint, boolean useHttps) {
        this.server = server;
        // An empty sms password falls back to corporateProxyHint; the password must not be null,
        // because length() is called on it.
        if (this.server.smsPassword.length() == 0) {
            this.user = corporateProxyHint;
        } else {
            this.user = this.server.smsPassword;
        }
        this.host = this.server.host;
        this.useHttps = useHttps;
        // For a user of abc the value is the Base64 of sms:abc, which is c21zOmFiYw==; getBytes
        // uses the platform default charset.
        String s = "sms:" + user;
        authorization = Base64.getEncoder().encodeToString(s.getBytes());
        if (LicenseServerClient.defaultHostnameVerifier == null) {
            /* Accepts only the expected certificate subject and a resolvable host */
            LicenseServerClient.defaultHostnameVerifier = new HostnameVerifier() {
                @Override
                public final boolean verify(String hostname, SSLSession session) {
                    try {
                        // The peer principal's full string form must match the fixed subject
                        // exactly, so a certificate with any other subject fields is rejected.
                        String derPrincipal = session.getPeerPrincipal().toString();
                        if (!"O=Example Networks, L=Springfield, ST=TX, C=US".equals(derPrincipal)) {
                            System.out.println("LM.Invalid certificate: " + derPrincipal);
                            return false;
                        }
                        // The host's first resolved address must appear among all its resolved
                        // addresses; a name that does not resolve throws, and the catch below
                        // rejects it.
                        InetAddress myhost = InetAddress.getByName(hostname);
                        InetAddress[] hip = InetAddress.getAllByName(hostname);
                        for (InetAddress i : hip) {
                            if (i.equals(myhost)) {
                                return true;
                            }
                        }
                        System.out.println("LM.Invalid License Server Address: " + hostname + " not " + myhost);
                        return false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            };
            // Installed as the default for HttpsURLConnection, so it applies to every HTTPS
            // connection in the process that has no verifier of its own, not just to this
            // client's.
            javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(LicenseServerClient.defaultHostnameVerifier);
        }
    }

    /**
     * Get test servers
     * @return
     */
    final ArrayList<String[]> fetchTestServers() {
        // Returns null when the request or the JSON parse fails, an empty list when the reply
        // array is empty, and otherwise one row of name, state and version for each entry of the
        // first element's testServers array.
        ArrayList<String[]> rows = new ArrayList<>();
        String respString = (useHttps) ? httpsGet("/testServers") : httpGet("/testServers", "");
        debugLog.append("\n" + respString);
        if (respString == null) {
            return null;
        }
        JSONArray respObj = parseResponse(respString);
        if (respObj == null) {
            return null;
        }
        debugLog.append("\n" + respObj.toJSONString());
        Iterator cfgs = respObj.iterator();
        // Only the first top-level element is read; parseResponse wraps a single object reply in a
        // one-element array, so such a reply also lands here.
        if (cfgs.hasNext()) {
            JSONObject cfg =  (JSONObject) cfgs.next();
            debugLog.append("\n" + cfg);
            JSONArray testServers = (JSONArray) cfg.get("testServers");
            Iterator testServers_iter = testServers.iterator();
            debugLog.append("\nName,State,Version");
            while (testServers_iter.hasNext()) {
                JSONObject testServer = (JSONObject) testServers_iter.next();
                debugLog.append(testServer.get("name"));
                debugLog.append("," + testServer.get("state"));
                debugLog.append("\n," + testServer.get("version"));
                // Every entry must carry name, state and version, because toString is called on
                // each value.
                rows.add(new String[] { testServer.get("name").toString(), testServer.get("state").toString(), testServer.get("version").toString() });
            }
        }
        return rows;
    }

    /**
     * Get running tests
     * @return
     */
    final ArrayList<String[]> fetchRunningTests() {
        // Same flow as fetchTestServers, but it reads the first element's runningTests array into
        // rows of id, name, user, testStateOrStep and criteriaStatus.
        ArrayList<String[]> rows = new ArrayList<>();
        String respString = (useHttps) ? httpsGet("/runningTests") : httpGet("/runningTests", "");
        debugLog.append("\n" + respString);
        if (respString == null) {
            return null;
        }
        JSONArray respObj = parseResponse(respString);
        if (respObj == null) {
            return null;
        }
        debugLog.append("\n" + respObj.toJSONString());
        Iterator cfgs = respObj.iterator();
        if (cfgs.hasNext()) {
            JSONObject cfg =  (JSONObject) cfgs.next();            
            debugLog.append("\n" + cfg);
            JSONArray testServers = (JSONArray) cfg.get("runningTests");
            Iterator testServers_iter = testServers.iterator();
            debugLog.append("\nID,Name,User,TestStateOrStep,CriteriaStatus");
            while (testServers_iter.hasNext()) {
                JSONObject testServer = (JSONObject) testServers_iter.next();
                debugLog.append(testServer.get("name"));
                debugLog.append("," + testServer.get("state"));
                debugLog.append("\n," + testServer.get("version"));
	                    // All five keys must be present in every entry, since each value is
	                    // converted with toString.
	                    rows.add(new String[] {
	                        testServer.get("id").toString(),
	                        testServer.get("name").toString(),
	                        testServer.get("user").toString(),
	                        testServer.get("testStateOrStep").toString(),
	                        testServer.get("criteriaStatus").toString()
	                        });
            }
        }
        return rows;
    }

    /**
     * Get license usage for current hour and today
     * @return
     */
    final ArrayList<String[]> fetchUsage() {
        // Builds nine rows, one per metric, each holding the metric name, its currentHour value
        // and its today value; both objects in the first element must hold all nine keys.
        ArrayList<String[]> rows = new ArrayList<>();
        String respString = (useHttps) ? httpsGet("/usage") : httpGet("/usage", "");
        debugLog.append("\n" + respString);
        if (respString == null) {
            return null;
        }
        JSONArray respObj = parseResponse(respString);
        if (respObj == null) {
            return null;
        }
        debugLog.append("\n" + respObj.toJSONString());
         
        Iterator cfgs = respObj.iterator();
        if (cfgs.hasNext()) {
            JSONObject cfg =  (JSONObject) cfgs.next();            
            debugLog.append("\n" + cfg);
            JSONObject chusage = (JSONObject) cfg.get("currentHour");
            JSONObject dusage = (JSONObject) cfg.get("today");

            rows.add(new String[] {
                "testServerUtilizationPercentage",
                chusage.get("testServerUtilizationPercentage").toString(),
                dusage.get("testServerUtilizationPercentage").toString()
                });

            rows.add(new String[] {
                "totalGuiLogins",
                chusage.get("totalGuiLogins").toString(),
                dusage.get("totalGuiLogins").toString()
                });
            
            rows.add(new String[] {
                "totalLoggedInMinutes",
                chusage.get("totalLoggedInMinutes").toString(),
                dusage.get("totalLoggedInMinutes").toString()
                });
            
            rows.add(new String[] {
                "totalRestRequests",
                chusage.get("totalRestRequests").toString(),
                dusage.get("totalRestRequests").toString()
                });
            
            // For example, currentHour totalSaves 3 and today totalSaves 12 give the row
            // totalSaves, 3, 12.
            rows.add(new String[] {
                "totalSaves",
                chusage.get("totalSaves").toString(),
                dusage.get("totalSaves").toString()
                });
            
            rows.add(new String[] {
                "totalTclLogins",
                chusage.get("totalTclLogins").toString(),
                dusage.get("totalTclLogins").toString()
                });
            
            rows.add(new String[] {
                "totalTestCaseMinutes",
                chusage.get("totalTestCaseMinutes").toString(),
                dusage.get("totalTestCaseMinutes").toString()
                });
            
            rows.add(new String[] {
                "totalTestCases",
                chusage.get("totalTestCases").toString(),
                dusage.get("totalTestCases").toString()
                });
            
            rows.add(new String[] {
                "totalTestServerProcessMinutes",
                chusage.get("totalTestServerProcessMinutes").toString(),
                dusage.get("totalTestServerProcessMinutes").toString()
                });
            
        }
        return rows;
    }

    /* LS HTTPS GET */
    private String httpsGet(String cmd) {
        StringBuilder respString = new StringBuilder();
        try {
            URL u = new URL("https://" + this.host + ":8181/api" + cmd);
            HttpsURLConnection con = (HttpsURLConnection) u.openConnection();
            // Both timeouts are 20 seconds, so an unresponsive server fails the call rather than
            // blocking it indefinitely.
            con.setConnectTimeout(20000); /* Set the connection timeout */
            con.setReadTimeout(20000); /* Set the read timeout */
            con.setAllowUserInteraction(false);
            con.setRequestMethod("GET");
            con.setRequestProperty("Authorization", "Basic " + authorization);
            con.setUseCaches(false);;
            con.setDoOutput(true);
            try {
                // readBody handles its own read failures by returning null and clearing ok, so
                // that null is passed on here without changing server.reachable; the catch blocks
                // below only see exceptions that escape readBody.
                return readBody(con);
            } catch (IOException e) {
            	debugLog.append("\nHTTPS GET Exception: " + e);
                this.lastError = con.getResponseCode() +":"+ con.getResponseMessage();
                debugLog.append("\n" + con.getResponseCode() +":"+ con.getResponseMessage());
                // appendLog notifies the server's listener, so the listener must be set before an
                // HTTPS failure reaches this point.
                this.server.reachable = false;
                this.server.appendLog("HTTPS GET failed");
                return null;
            } catch (Exception e2) {
            	 debugLog.append("\nHTTPS GET Exception: " + e2);
            	 this.lastError = e2.toString();
            	 this.server.reachable = false;
                    this.server.appendLog("HTTPS GET failed");
                 return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.lastError = e.toString();
        }
        return null;
    }

    /* LS HTTP GET */
    private String httpGet(String cmd, String host2) {
        try {
        	debugLog.append("\nSending: http://" + this.host + ":8080/api" + cmd + host2);
            URL u = new URL("http://" + this.host + ":8080/api" + cmd + host2);
            HttpURLConnection con = (HttpURLConnection) u.openConnection();
            con.setAllowUserInteraction(false);
            con.setRequestMethod("GET");
            con.setRequestProperty("Authorization", "Basic " + authorization);
            // Unlike httpsGet, failures here only set lastError and leave server.reachable and the
            // server log untouched.
            try {
                return readBody(con);
            } catch (IOException e) {
                e.printStackTrace();
                this.lastError = con.getResponseCode() +":"+ con.getResponseMessage();
                debugLog.append("\n" + con.getResponseCode() +":"+ con.getResponseMessage());
                return null;
            } catch (Exception e2) {
                e2.printStackTrace();
                this.lastError = e2.toString();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.lastError = e.toString();
        }
        return null;
    }

    /* Response reader */
    private String readBody(HttpURLConnection con) throws IOException {
        StringBuilder body = new StringBuilder();
        // Each line is appended with a trailing newline, so lines a and b yield a\nb\n; line
        // breaks become \n, and the bytes are decoded with the platform default charset.
        try (BufferedReader r = new BufferedReader(new InputStreamReader((con.getInputStream())))) {
            String line;
            while ((line = r.readLine()) != null) {
                body.append(line);
                body.append("\n");
            }
            r.close();
            // ok becomes true only after the whole body has been read.
            ok = true;
        } catch (IOException e) {
        	debugLog.append("\nResponse: " + e);
        	debugLog.append("\n" + con.getResponseCode() +":"+ con.getResponseMessage());
            ok = false;
        	return null;
        } catch (Exception e) {
            debugLog.append("\nResponse: " + e);
            ok = false;
        	return null;
        }
        return body.toString();
    }
    
    /* Parse the response */
    private static JSONArray parseResponse(String respString) {
        // Returns null on malformed JSON; a top-level object or scalar is wrapped in a new
        // one-element array, so every successful parse yields an array.
        JSONArray respObj = null;
        try {
            JSONParser p = new JSONParser();
            // With a null ContainerFactory, json-simple builds JSONObject and JSONArray
            // containers, which is what the fetch methods cast to.
            Object o = p.parse(respString, (ContainerFactory) null);
            if (o instanceof JSONArray) {
                respObj = (JSONArray) o;
            } else {
                respObj = new JSONArray();
                respObj.add(o);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return respObj;        
    }
    
}
