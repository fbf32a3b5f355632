package mirror;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the app-version service that LocationHelper.fetchVersion asks (through the
 * smartmirror.version.url setting): an HTTP server on 127.0.0.1 that answers every GET with the
 * newest app version name it was started with, as plain text.
 */
public class VersionService extends NanoHTTPD {
    private final String versionName;

    /** Port 0 picks a free port; start() (daemon threads) and stop() come from NanoHTTPD. */
    public VersionService(String versionName, int port) {
        super("127.0.0.1", port);
        this.versionName = versionName;
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() != Method.GET) {
            return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "GET only");
        }
        return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, versionName);
    }

    /** The address to put in smartmirror.version.url. */
    public String url() {
        return "http://127.0.0.1:" + getListeningPort() + "/version";
    }

    /** Runs until killed: --version NAME (default 1.0) --port N (default 8090). */
    public static void main(String[] args) throws Exception {
        String name = "1.0";
        int port = 8090;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--version")) name = args[i + 1];
            else if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else throw new IllegalArgumentException("unknown option " + args[i]);
        }
        VersionService service = new VersionService(name, port);
        service.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("version service stand-in at " + service.url() + ": " + name);
        Thread.currentThread().join();
    }
}
