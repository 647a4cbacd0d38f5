/*
 * Process-wide HTTP client on HttpURLConnection with one shared CookieManager, so cookies set by
 * one reply go out with later requests to matching hosts. get, post and postFile build the URL or
 * an Apache HttpEntity body and all pass through request, which attaches cookies, writes any body,
 * stores the reply's cookies and returns the body as UTF-8 text or throws NetworkException.
 * saveCookie writes the cookie store to a file in a given directory; deleteSessionFile removes it.
 */
package com.mitezo.casa.network;

import com.mitezo.casa.exception.NetworkException;
import com.mitezo.casa.utils.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HTTP 请求：所有请求共用一个 CookieManager 保存会话
 */
public class Network {

    private static final String TAG = Network.class.getSimpleName();

    private static final int TIMEOUT = 15000;
    private static final String SESSION_FILE = "session";

    private static final Network INSTANCE = new Network();

    /**
     * A null store makes CookieManager use its default in-memory store; ACCEPT_ALL keeps cookies
     * from every host the app talks to.
     */
    private final CookieManager mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    private Network() {
    }

    public static Network getInstance() {
        return INSTANCE;
    }

    public CookieManager getCookieManager() {
        return mCookieManager;
    }

    public String get(String url) throws NetworkException {
        return request(url, null);
    }

    public String get(String url, List<NameValuePair> params) throws NetworkException {
        // params are form-encoded as UTF-8 after a ?, so pairs a=1 and b="x y" give url?a=1&b=x+y;
        // the base url must not already carry a query.
        return request(url + "?" + URLEncodedUtils.format(params, "UTF-8"), null);
    }

    public String post(String url, List<NameValuePair> params) throws NetworkException {
        try {
            return request(url, new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }

    /** multipart/form-data 上传，fileField 为 null 时文件字段名为 "file" */
    public String postFile(String url, List<NameValuePair> params, File file, String fileField) throws NetworkException {
        // MultipartEntity chooses its own boundary, which reaches the server through the
        // Content-Type header that request copies from the entity.
        MultipartEntity entity = new MultipartEntity();
        try {
            for (NameValuePair pair : params) {
                entity.addPart(pair.getName(), new StringBody(pair.getValue(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new NetworkException(e);
        }
        entity.addPart(fileField == null ? "file" : fileField, new FileBody(file));
        return request(url, entity);
    }

    private String request(String url, HttpEntity entity) throws NetworkException {
        HttpURLConnection conn = null;
        try {
            // A URI is parsed first because CookieManager looks cookies up and stores them by URI;
            // a malformed url is wrapped below as NetworkException.
            URI uri = new URI(url);
            conn = (HttpURLConnection) uri.toURL().openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // CookieManager.get returns header names with value lists; empty lists are skipped so
            // no blank Cookie header goes out, and several values are joined with "; ".
            for (Map.Entry<String, List<String>> header : mCookieManager.get(uri, conn.getRequestProperties()).entrySet()) {
                if (!header.getValue().isEmpty()) {
                    conn.setRequestProperty(header.getKey(), String.join("; ", header.getValue()));
                }
            }
            if (entity != null) {
                // With doOutput set and no method chosen, HttpURLConnection sends POST; requests
                // without an entity stay GET.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                try (OutputStream out = conn.getOutputStream()) {
                    entity.writeTo(out);
                }
            }
            // getResponseCode sends the request and waits for the status; cookies are stored
            // before the status check, so even an error reply's cookies are kept.
            int code = conn.getResponseCode();
            mCookieManager.put(uri, conn.getHeaderFields());
            // Integer division rejects anything outside 200 to 299: 204 passes, while 302 or 404
            // throws.
            if (code / 100 != 2) {
                throw new NetworkException("HTTP " + code + ": " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException | URISyntaxException e) {
            throw new NetworkException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 把当前的 cookie 以 CookieValues 列表写入 dir 下的会话文件 */
    public void saveCookie(File dir) {
        // java.net.HttpCookie is not Serializable, so its fields are copied into CookieValues
        // objects before the list is written.
        ArrayList<CookieValues> list = new ArrayList<>();
        for (HttpCookie cookie : mCookieManager.getCookieStore().getCookies()) {
            CookieValues values = new CookieValues();
            values.comment = cookie.getComment();
            values.commentUrl = cookie.getCommentURL();
            values.discard = cookie.getDiscard();
            values.domain = cookie.getDomain();
            values.maxAge = cookie.getMaxAge();
            values.name = cookie.getName();
            values.path = cookie.getPath();
            values.protlist = cookie.getPortlist();
            values.secure = cookie.getSecure();
            values.value = cookie.getValue();
            values.version = cookie.getVersion();
            list.add(values);
        }
        // Each call overwrites the file; a write failure is only logged, so the caller cannot tell
        // whether the session was saved.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, SESSION_FILE)))) {
            out.writeObject(list);
        } catch (IOException e) {
            Logger.e(TAG, "" + e);
        }
    }

    public void deleteSessionFile(File dir) {
        // The result of delete is ignored, so a missing file is not an error.
        new File(dir, SESSION_FILE).delete();
    }
}
