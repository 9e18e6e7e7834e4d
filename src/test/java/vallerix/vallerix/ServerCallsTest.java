package vallerix.vallerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    /** What a server received: method, path, raw query and body. */
    final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
    HttpServer server;

    String serve(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String[] request = {exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)};
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            received.add(request);
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    String[] next() throws InterruptedException {
        String[] request = received.poll(10, TimeUnit.SECONDS);
        assertTrue("no request arrived", request != null);
        return request;
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void httpReqSendsTheDeviceResultAsAnEncodedGet() throws Exception {
        String url = serve(0) + "/report";
        new HttpReq().execute("dev 1", "location", "12/12/2026", "51.5", "-0.12", "10", "5", "r&1", "ok", "", url);

        String[] request = next();
        assertEquals("GET", request[0]);
        assertEquals("/report", request[1]);
        assertEquals("deviceid=dev+1&action=location&datetimestamp=12%2F12%2F2026&latitude=51.5&longitude=-0.12&altitude=10&accuracy=5"
                + "&refid=r%261&result=ok&error=", request[2]);
    }

    @Test
    public void restUtilsPostsJsonToTheEntryPointAndMethod() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        RESTUtils.entryPoint = serve(0) + "/api/";
        RESTUtils.methodName = "Register";
        RESTUtils.jsonStr = "{\"deviceID\":\"d1\"}";
        RESTUtils.postInBackground();
        RESTUtils.methodName = "";
        RESTUtils.jsonStr = "{}";
        RESTUtils.postInBackground();
        background.runAll();

        String[] request = next();
        assertEquals("POST", request[0]);
        assertEquals("/api/Register", request[1]);
        assertEquals("{\"deviceID\":\"d1\"}", request[3]);
        assertEquals("/api/", next()[1]);
    }

    @Test
    public void wcfHelperPostsJsonAndFilesToTheService() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        serve(80);
        WCFHelper.methodName = "SaveLocation";
        WCFHelper.jsonStr = "{\"latitude\":51.5}";
        WCFHelper.postInBackground();
        WCFHelper.methodName = "SavePhoto";
        WCFHelper.image = "JPEGDATA".getBytes(StandardCharsets.UTF_8);
        WCFHelper.PostFileInBackground();
        background.runAll();

        String[] request = next();
        assertEquals("POST", request[0]);
        assertEquals("/Service1.svc/SaveLocation", request[1]);
        assertEquals("{\"latitude\":51.5}", request[3]);
        request = next();
        assertEquals("/Service1.svc/SavePhoto", request[1]);
        assertEquals("JPEGDATA", request[3]);
    }

    @Test
    public void serverThatIsNotThereIsLogged() throws Exception {
        String url = serve(0);
        server.stop(0);
        server = null;
        RESTUtils.entryPoint = url + "/api/";
        RESTUtils.methodName = "Register";
        RESTUtils.postInBackground();

        boolean logged = false;
        for (int i = 0; i < 250 && !logged; i++) {
            Thread.sleep(20);
            logged = ShadowLog.getLogsForTag("ESS Mobile").stream().anyMatch(l -> l.msg.startsWith("IO Exception"));
        }
        assertTrue(logged);
    }
}
