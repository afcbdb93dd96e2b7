// Stand-in for a TAS host's REST API (the real one runs on the remote TAS): serves
// GET /api/testServers, /api/runningTests and /api/usage as JSON from the data held below, on
// 127.0.0.1:<port>, to Basic auth sms:<password>. Run: java stubs/tas/TasRest.java <port> <password>
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public class TasRest {
    static final String USAGE = "{\"testServerUtilizationPercentage\":%d,\"totalGuiLogins\":%d,"
        + "\"totalLoggedInMinutes\":%d,\"totalRestRequests\":%d,\"totalSaves\":%d,\"totalTclLogins\":%d,"
        + "\"totalTestCaseMinutes\":%d,\"totalTestCases\":%d,\"totalTestServerProcessMinutes\":%d}";
    /**
     * Every request for a listed path gets the same fixed body whatever its query string or time,
     * unlike a live TAS, whose running tests and usage figures change.
     */
    static final Map<String, String> DATA = Map.of(
        "/api/testServers", "{\"testServers\":["
            + "{\"name\":\"ts-1\",\"state\":\"READY\",\"version\":\"24.3.0.12\"},"
            + "{\"name\":\"ts-2\",\"state\":\"RUNNING\",\"version\":\"24.3.0.12\"}]}",
        "/api/runningTests", "{\"runningTests\":[{\"id\":\"101\",\"name\":\"lab/attach-10k\",\"user\":\"sms\","
            + "\"testStateOrStep\":\"RUNNING\",\"criteriaStatus\":\"PASSED\",\"state\":\"RUNNING\",\"version\":\"24.3.0.12\"}]}",
        "/api/usage", "{\"currentHour\":" + String.format(USAGE, 50, 1, 60, 12, 2, 0, 45, 3, 120)
            + ",\"today\":" + String.format(USAGE, 35, 4, 480, 96, 9, 1, 300, 21, 960) + "}");

    public static void main(String[] args) throws Exception {
        String auth = "Basic " + Base64.getEncoder().encodeToString(("sms:" + args[1]).getBytes());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/", ex -> {
            String body = DATA.get(ex.getRequestURI().getPath());
            int code = !auth.equals(ex.getRequestHeaders().getFirst("Authorization")) ? 401 : body == null ? 404 : 200;
            byte[] out = (code == 200 ? body : "{\"error\":" + code + "}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        System.out.println("TAS REST stand-in on 127.0.0.1:" + args[0]);
    }
}
