// Stand-in for the outside world the app talks to: starts the operator server replacement (with the WeChat/QQ
// sign-in stand-ins) and the box stand-in, and offers what a person at the operator does as plain calls.
package stub;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.JMRuntimeException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * Sends each public helper through call, which runs start and then invokes the registered Ops by
 * operation name over JMX, so every class loader reaches the same Operator state. start registers
 * the MBean only when none exists yet, so Operator and Box start once. JMX wrapper exceptions are
 * peeled off to rethrow the underlying runtime exception. pushNotification also delivers locally
 * when the returned channel matches the stored channel_id.
 */
public class Stubs {

    /** Registered in the platform MBean server, so every class loader (each Robolectric sandbox) reaches one state. */
    public interface Ops {
        Object call(String name, Object[] args);
    }

    private static final String NAME = "stub:type=Ops";

    public static synchronized void start() {
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(NAME);
            if (server.isRegistered(name)) {
                return;
            }
            Operator.start();
            Box.start();
            server.registerMBean(new StandardMBean((Ops) Operator::op, Ops.class), name);
        } catch (Exception e) {
            throw new IllegalStateException("stub servers did not start", e);
        }
    }

    private static Object call(String op, Object... args) {
        start();
        try {
            return ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(NAME), "call",
                    new Object[]{op, args}, new String[]{String.class.getName(), Object[].class.getName()});
        } catch (Exception e) {
            Throwable cause = e;
            while ((cause instanceof JMException || cause instanceof JMRuntimeException) && cause.getCause() != null) {
                cause = cause.getCause();
            }
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }

    /** The last SMS code sent to this phone and not used yet, or null. */
    public static String lastSmsCode(String mobile) {
        return (String) call("lastSmsCode", mobile);
    }

    /** The operator approves the user's real-name review (real = 1). */
    public static void approveRealName(String mobile) {
        call("approveRealName", mobile);
    }

    /**
     * The operator pushes a notification: kept in the user's list, then sent to the channel id the user's app
     * registered (updateNotify, binding); the Baidu stand-in delivers it when that is the channel this device bound.
     */
    public static void pushNotification(String mobile, String title, String content) {
        Object channel = call("pushNotification", mobile, title, content);
        android.content.Context app = com.mitezo.bj_wifi_truck.App.getInstance();
        if (channel != null && channel.equals(app.getSharedPreferences("baidu_push_stand_in", 0).getString("channel_id", null))) {
            com.baidu.android.pushservice.PushManager.deliver(app, title, content);
        }
    }

    /** The operator answers the user's latest question. */
    public static void replyQuestion(String mobile, String reply) {
        call("replyQuestion", mobile, reply);
    }

    /** Adds kb of usage on the given day of the current month. */
    public static void recordUsage(String mobile, int day, int kb) {
        call("recordUsage", mobile, day, kb);
    }

    /** The newest app version and its download url, as open/apk answers them. */
    public static void setApk(String version, String url) {
        call("setApk", version, url);
    }

    /** A user with this password and real state; real > 0 also gives the user a box of its own (not yet bound). Returns the uid. */
    public static String createUser(String mobile, String password, int real) {
        return (String) call("createUser", mobile, password, real);
    }

    /** The box's battery level as /battery answers it. */
    public static void setBattery(String level) {
        call("setBattery", level);
    }

    /** Whether the operator's API answers (false: each call fails, as when its server can't be reached). */
    public static void setOperatorOnline(boolean online) {
        call("setOperatorOnline", online);
    }

    /** Whether the box answers over HTTP at all (false: its port is closed, as when the phone is not on its Wi-Fi). */
    public static void setBoxOnline(boolean online) {
        call("setBoxOnline", online);
    }
}
