// Stand-in for the Wi-Fi box (a device): its HTTP interface on 127.0.0.1:80 and its TF card, a guest SMB1 share
// "sdcard" served by Debian's smbd from target/box-sdcard.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

class Box {
    static final String VERSION = "v2.1.0";
    static volatile String battery = "85";
    static final List<Map<String, Object>> clients = new ArrayList<>();
    static HttpServer server;

    static final String SMB_CONF = String.join("\n",
            "[global]",
            "  server min protocol = NT1",
            "  ntlm auth = yes",
            "  interfaces = lo",
            "  bind interfaces only = yes",
            "  smb ports = 445",
            "  map to guest = Bad User",
            "  guest account = root",
            "  pid directory = RUN_DIR",
            "  lock directory = RUN_DIR",
            "  state directory = RUN_DIR",
            "  cache directory = RUN_DIR",
            "  private dir = RUN_DIR",
            "  log file = RUN_DIR/log.%m",
            "  disable netbios = yes",
            "[sdcard]",
            "  path = SHARE_DIR",
            "  guest ok = yes",
            "  read only = no",
            "  force user = root", "");

    static void start() throws Exception {
        String since = Operator.now().substring(0, 16);
        clients.add(Operator.map("ip", "192.168.43.100", "mac", "a4:5e:60:c2:11:07", "name", "iPhone", "time", since));
        clients.add(Operator.map("ip", "192.168.43.101", "mac", "3c:28:6d:9a:40:5e", "name", "android-5e1f", "time", since));
        setOnline(true);
        startSmb();
    }

    /** Off: the box's HTTP port is closed (the phone is not on the box's Wi-Fi); on: it answers again. */
    static void setOnline(boolean online) throws java.io.IOException {
        if (!online && server != null) {
            server.stop(0);
            server = null;
        } else if (online && server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/", Box::handle);
            server.setExecutor(Operator.executor());
            server.start();
        }
    }

    static void handle(HttpExchange ex) throws java.io.IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        Map<String, Object> out;
        synchronized (Operator.LOCK) {
            switch (ex.getRequestURI().getPath()) {
                case "/getVersion":
                    out = Operator.ok(Operator.map("ver", VERSION));
                    break;
                case "/authorizedRequest":
                    out = authorize(p);
                    break;
                case "/battery":
                    out = Operator.ok(Operator.map("battery", battery));
                    break;
                case "/devices":
                    out = Operator.ok(Operator.map("devices", clients));
                    break;
                default:
                    out = null;
            }
        }
        if (out == null) {
            Operator.send(ex, 404, "text/plain", "not found".getBytes());
        } else {
            Operator.send(ex, 200, "application/json; charset=utf-8", Operator.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Accepts the tokens the operator issued in bind once, and binds the box to that user if verified. */
    static Map<String, Object> authorize(Map<String, String> p) {
        Operator.Grant g = Operator.grants.get(p.get("tok"));
        if (g == null || !g.cp.equals(p.get("cp")) || !g.cs.equals(p.get("cs"))) {
            return Operator.fail(6001, "授权信息无效");
        }
        if (g.user.real != 1) {
            return Operator.fail(6005, "用户尚未通过实名认证");
        }
        Operator.grants.remove(p.get("tok"));
        g.box.bound = true;
        return Operator.map("status", "ok", "did", g.box.did);
    }

    /** Starts smbd unless port 445 is already served; it is stopped by its pid when the JVM exits. */
    static void startSmb() throws Exception {
        if (listening()) {
            return;
        }
        File run = new File("target/smb-run").getAbsoluteFile();
        File share = new File("target/box-sdcard").getAbsoluteFile();
        if (share.exists()) {
            try (Stream<Path> files = Files.walk(share.toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        new File(share, "photos").mkdirs();
        run.mkdirs();
        Files.writeString(new File(share, "readme.txt").toPath(), "汇盒 TF 卡\n");
        Files.writeString(new File(share, "notes.txt").toPath(), "1. 旅行照片在 photos 文件夹\n");
        Files.write(new File(share, "photos/beach.png").toPath(), Operator.png());
        File conf = new File(run, "smb.conf");
        Files.writeString(conf.toPath(), SMB_CONF.replace("RUN_DIR", run.getPath()).replace("SHARE_DIR", share.getPath()));
        new ProcessBuilder("/usr/sbin/smbd", "-D", "-s", conf.getPath()).inheritIO().start().waitFor();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                long pid = Long.parseLong(Files.readString(new File(run, "smbd.pid").toPath()).trim());
                ProcessHandle.of(pid).ifPresent(ProcessHandle::destroy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    static boolean listening() {
        try (Socket s = new Socket("127.0.0.1", 445)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
