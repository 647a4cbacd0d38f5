/*
 * Runs Api.getVersion against a local HttpServer whose reply is the static body field, so each
 * assignment to body changes what the next call receives. The assertions check how ok, fail and
 * non-JSON answers become results or an ApiException. Api.detecLocalDevice gets device lists
 * parsed from JSON strings. The broadcast sent for an answering box is read back through
 * Robolectric's shadow of the App.
 */
package com.mitezo.bj_wifi_truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonParser;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.casa.exception.ApiException;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The rules under every server call: Api.verify (reached through getVersion) and Api.detecLocalDevice. */
public class ApiTest extends AppTestBase {

    /**
     * Written by the test thread before each call and read by the server's handler thread when the
     * request arrives.
     */
    private static String body;

    /**
     * Returns the ApiException that getVersion throws for url. If nothing is thrown, fail ends the
     * test with the current body in its message, so the return null after it is never reached.
     */
    private static ApiException failure(String url) throws Exception {
        try {
            Api.getInstance().getVersion(url);
        } catch (ApiException e) {
            return e;
        }
        fail("no ApiException for " + body);
        return null;
    }

    @Test
    public void verifyPassesOkAndTurnsFailOrBadJsonIntoApiException() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress to build
        // url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The status is always 200, so every failure below comes from the body content alone;
            // the length is sent up front to match bytes.
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            body = "{\"status\":\"ok\",\"data\":{\"ver\":\"v2\"}}";
            assertEquals("v2", Api.getInstance().getVersion(url).getAsJsonObject("data").get("ver").getAsString());
            body = "{\"status\":\"fail\",\"errno\":502,\"errmsg\":\"密码错误\"}";
            ApiException e = failure(url);
            assertEquals(502, e.getErrNo());
            assertEquals("密码错误", e.getErrMessage());
            // When both errmsg and errmesg are present, the message is taken from errmesg ("a"),
            // not from errmsg ("b").
            body = "{\"status\":\"fail\",\"errno\":6005,\"errmsg\":\"b\",\"errmesg\":\"a\"}";
            assertEquals("a", failure(url).getErrMessage());
            body = "callback( {\"openid\":\"x\"} );";
            // The result is compared with the error number of a fresh JSON_FORMAT_ERROR exception,
            // so the test does not depend on that number's value.
            assertEquals(new ApiException(ApiException.TYPE.JSON_FORMAT_ERROR).getErrNo(), failure(url).getErrNo());
        } finally {
            // stop(0) closes the server at once, and the finally block runs it even after a failed
            // assertion.
            server.stop(0);
        }
    }

    @Test
    public void detecLocalDeviceCountsBoundOrAnsweringBoxes() {
        // Nothing listens on port 1 of localhost, so the version_api call for this unbound box
        // cannot connect.
        String unreachable = "{\"is_bind\":0,\"version_api\":\"http://127.0.0.1:1/getVersion\","
                + "\"dest_url\":\"https://api.service.example/\",\"tok\":\"t\",\"cp\":\"p\",\"cs\":\"s\"}";
        Api api = Api.getInstance();
        // One entry with is_bind 1 is enough for ok, even though the entry before it cannot be
        // reached.
        assertEquals("ok", api.detecLocalDevice(JsonParser.parseString(
                "{\"devices\":[" + unreachable + ",{\"is_bind\":1}]}").getAsJsonObject()));
        assertEquals("fail", api.detecLocalDevice(JsonParser.parseString(
                "{\"devices\":[" + unreachable + "]}").getAsJsonObject()));
        // An empty device list gives fail.
        assertEquals("fail", api.detecLocalDevice(JsonParser.parseString("{\"devices\":[]}").getAsJsonObject()));
        // the box answers the authorized request with its error: that error is broadcast
        assertEquals("fail", api.detecLocalDevice(JsonParser.parseString(
                "{\"devices\":[" + unreachable.replace("127.0.0.1:1", "127.0.0.1") + "]}").getAsJsonObject()));
        // The newest broadcast is taken, so broadcasts from the earlier calls in this test are
        // skipped.
        List<Intent> sent = shadowOf(App.getInstance()).getBroadcastIntents();
        Intent error = sent.get(sent.size() - 1);
        assertEquals(Api.ACTION_DEVICE, error.getAction());
        assertEquals(6001, error.getIntExtra(Api.DEVICE_ERR_NO, 0));
        assertEquals("授权信息无效", error.getStringExtra(Api.DEVICE_ERR_MSG));
    }
}
