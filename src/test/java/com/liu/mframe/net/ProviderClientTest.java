/*
 * Drives the app's ApiProvider and its image upload through Volley against a stub server started
 * once for the class, and checks what each action reports back. setUp points the provider's static
 * hosts at that server and builds a new provider around a recording Handle before every test.
 * Handle.await turns the main looper until the action's finish is logged, because Volley hands its
 * results to that looper. One test posts a hand-made request to see the server's signature check,
 * and one starts its own HTTP server to see the Cookie header an upload sends.
 */
package com.liu.mframe.net;

import android.os.Looper;

import com.liu.mframe.common.ViewActionHandle;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.helps.PreferenceHelper;
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.ApiProvider;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ApiProvider and ProviderClient against the stub server, through Volley as the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderClientTest {
    private static StubServer server;
    private Handle handle;
    private ApiProvider api;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the server take a free port; baseUrl() reports the one chosen, which is why
        // setUp reads the hosts from it.
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // The hosts are static fields, so they are set again before every test; HOST gets the API
        // path the stub server serves under.
        ApiProvider.HOST = server.baseUrl() + StubServer.API;
        ApiProvider.H5HOST = server.baseUrl();
        ApiProvider.IMGHOST = server.baseUrl() + "/img/";
        handle = new Handle();
        // A new Handle per test keeps one test's log and results out of the next.
        api = new ApiProvider(RuntimeEnvironment.getApplication(), handle);
    }

    @Test
    public void codeLoginThenCookieCall() throws Exception {
        api.getCode("13800138000", "1");
        handle.await("getCode");
        // The code is read back from the server that issued it, so login sends exactly that code.
        api.login("13800138000", server.lastCode("13800138000"), "", "", "0", "");
        handle.await("login");
        User user = (User) handle.success.get("login");
        assertNotNull(user.getToken());
        // Storing the token and mobile as the app keeps them after login makes getUserAll go out
        // as this user, which the mobile check below shows.
        PreferenceHelper.putString("TOKEN", user.getToken());
        PreferenceHelper.putString("UID", user.getMobile());

        api.getUserAll();
        handle.await("getUserAll");
        assertEquals("13800138000", ((User) handle.success.get("getUserAll")).getMobile());
        // The order shows success falling between start and finish for a good call.
        assertEquals("[start getUserAll, success getUserAll, finish getUserAll]", handle.events("getUserAll").toString());
    }

    @Test
    public void badSignatureRefused() throws Exception {
        // Posted by hand, not through ApiProvider, so the sign field can be one the server cannot
        // match; getInputStream succeeds, so the refusal comes back as a failed envelope in the
        // body, not as an HTTP error status.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiProvider.getUrl(ApiProvider.GETCODE)).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write("mobile=13800138001&mode=1&noncestr=abcdefghij&timestamp=1500000000000&sign=0123456789abcdef0123456789abcdef"
                .getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        JSONObject answer = new JSONObject(body.toString("UTF-8"));
        assertEquals("failed", answer.getString("status"));
        assertEquals("签名错误", answer.getString("message"));
        // No code was stored for this number, so the refused request had no effect on the server.
        assertEquals(null, server.lastCode("13800138001"));
    }

    @Test
    public void failedEnvelopeReachesError() throws Exception {
        // This code was never issued for the number, so the server refuses it.
        api.login("13800138002", "123456", "", "", "0", "");
        handle.await("login");
        // events with two actions keeps log order, showing the provider reports serverError with
        // the server's message first, then the login error, both before finish.
        assertEquals("[start login, error serverError 验证码错误, error login 验证码错误, finish login]",
                handle.events("login", "serverError").toString());
    }

    @Test
    public void unknownTokenAsksForRelogin() throws Exception {
        // A token the server never issued; the first serverError message must carry the text
        // asking the user to log in again.
        PreferenceHelper.putString("TOKEN", "no-such-token");
        api.getUserAll();
        handle.await("getUserAll");
        assertTrue(handle.events("serverError").get(0).contains("重新登录"));
    }

    @Test
    public void unescapeGivesTheText() {
        // Each backslash escape of a quote, an apostrophe or a backslash becomes the bare
        // character.
        assertEquals("say \"hi\", it's a\\b", CommonFuncationHelper.replaceEscape("say \\\"hi\\\", it\\'s a\\\\b"));
    }

    /** An upload carries the stored login as its cookie, as the string requests do. */
    @Test
    public void uploadSendsTheSessionCookie() throws Exception {
        // The upload reads these stored values; the last assertion needs both in the Cookie
        // header.
        PreferenceHelper.putString("UID", "13800138003");
        PreferenceHelper.putString("SESSIONID", "S3");
        final List<String> cookies = new ArrayList<String>();
        // A plain JDK HTTP server on a free port records each request's Cookie header and answers
        // with a success envelope, so only what the upload sends is under test.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                cookies.add(ex.getRequestHeaders().getFirst("Cookie"));
                byte[] body = "{\"status\":\"success\",\"data\":\"\"}".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        http.start();
        try {
            // An empty temp file is enough, since the handler never reads the body.
            File file = File.createTempFile("upload", ".png");
            new ImageUpLoader(handle).uploadImage("http://127.0.0.1:" + http.getAddress().getPort() + "/up", "image", file);
            handle.await("uploadImage");
        } finally {
            // Stopped in finally so a failing await does not leave the server running.
            http.stop(0);
        }
        assertEquals("[start uploadImage, success uploadImage, finish uploadImage]", handle.events("uploadImage").toString());
        assertTrue(String.valueOf(cookies), cookies.get(0).contains("UID=13800138003") && cookies.get(0).contains("SESSIONID=S3"));
    }

    /** Records what the provider reports, in order. */
    static class Handle implements ViewActionHandle {
        /**
         * Each entry is {action, event text}; events() filters on the first element and keeps log
         * order.
         */
        final List<String[]> log = new ArrayList<String[]>();
        final Map<String, Object> success = new HashMap<String, Object>();

        public void handleActionStart(String actionName, Object object) {
            log.add(new String[]{actionName, "start " + actionName});
        }

        public void handleActionFinish(String actionName, Object object) {
            log.add(new String[]{actionName, "finish " + actionName});
        }

        public void handleActionSuccess(String actionName, Object object) {
            // Only successes keep their payload; errors are logged as text with the object's
            // string form.
            success.put(actionName, object);
            log.add(new String[]{actionName, "success " + actionName});
        }

        public void handleActionError(String actionName, Object object) {
            log.add(new String[]{actionName, "error " + actionName + " " + object});
        }

        /**
         * Entries whose action is any of those given, in the order logged, so events of two
         * actions interleave as they happened.
         */
        List<String> events(String... actions) {
            List<String> out = new ArrayList<String>();
            for (String[] entry : log) {
                for (String action : actions) {
                    if (entry[0].equals(action)) {
                        out.add(entry[1]);
                    }
                }
            }
            return out;
        }

        /** Runs the main looper, where Volley delivers, until the action has finished. */
        void await(String action) throws InterruptedException {
            // A 20 s budget; past it the assertion fails naming the action instead of the test
            // hanging.
            long deadline = System.currentTimeMillis() + 20000;
            while (!events(action).contains("finish " + action)) {
                assertTrue("no finish of " + action, System.currentTimeMillis() < deadline);
                // Robolectric runs the main looper only when asked, so idle delivers what Volley
                // posted; the short sleep gives the network threads time to answer between passes.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }
}
