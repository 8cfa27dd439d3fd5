/*
 * Drives the app under Robolectric like a phone. step moves the main looper on, then manage turns
 * each started intent into an activity controller and removes finished ones. serve feeds stdin
 * lines through command into tap, setWifi and the rest. The stack list is the only record of which
 * activities exist. stack, lastScreen and toastsSeen are used only from the test thread, while the
 * reader thread only fills the commands queue.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the Android device that hosts the app: Robolectric has already created the
 * Application from the manifest; this host sets the phone's Wi-Fi, launches the manifest's launcher
 * activity, keeps the activity stack as Android would (started activities are created and resumed,
 * finished ones destroyed), runs the main looper in step with real time, prints what the screen
 * shows each time it changes, and takes a person's commands (see HELP). Tests drive it the same way.
 */
public class AndroidHost {
    static final String HELP = "commands: tap <text|id> | type <id> <text> | back | wifi on|off | "
            + "hotspot <ip> | scan <ssid>:<level>:<capabilities>,... | msg <what> | alexa-app on|off | "
            + "wait <seconds> | quit";

    /** One frame: what a tap changes is laid out and drawn by then. */
    private static final long FRAME = 20;
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<String> external = new ArrayList<>();
    private final LinkedBlockingQueue<String> commands = new LinkedBlockingQueue<>();
    private String lastScreen = "";
    private int toastsSeen;
    public boolean print;

    /** Wi-Fi on "HomeNet" with this machine's address; the launcher activity started. */
    public AndroidHost start(boolean wifi) throws Exception {
        // Frames are drawn as the clock moves, as on a device; otherwise each idle runs an endless
        // animation's frames at once and moves the app's clock on by a second.
        ShadowChoreographer.setPaused(true);
        // Every running-task query gets this one task with a fixed top activity named "top",
        // whichever activity is really shown, unlike Android, which reports the real task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), "top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        setWifi(wifi, "HomeNet", "127.0.0.1", "127.0.0.1");
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        step(FRAME);
        return this;
    }

    /** Connects the phone's Wi-Fi to ssid (address ip, gateway), or disconnects it, and says so. */
    public void setWifi(boolean on, String ssid, String ip, String gateway) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The active network first: setting it to null clears every network's info.
        shadowOf(cm).setActiveNetworkInfo(on ? info : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        if (on) {
            shadowOf(wifiInfo).setSSID(ssid);
            shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(ip));
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.gateway = toInt(gateway);
            dhcp.ipAddress = toInt(ip);
            shadowOf(wm).setDhcpInfo(dhcp);
        }
        shadowOf(wm).setConnectionInfo(wifiInfo);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
        app.sendBroadcast(intent);
    }

    private static int toInt(String ip) throws Exception {
        byte[] b = InetAddress.getByName(ip).getAddress();
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    /** Scan results "ssid:level:capabilities" separated by commas, reported as a finished scan. */
    public void setScanResults(String spec) {
        List<ScanResult> list = new ArrayList<>();
        for (String item : spec.split(",")) {
            String[] p = item.split(":", -1);
            ScanResult r = new ScanResult();
            r.SSID = p[0];
            r.level = Integer.parseInt(p[1]);
            r.capabilities = p.length > 2 ? p[2] : "";
            list.add(r);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(list);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    public void setAppInstalled(String pkg, boolean installed) {
        if (installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
            android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
            ri.activityInfo = new android.content.pm.ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = pkg + ".MainActivity";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, ri);
        } else {
            shadowOf(app.getPackageManager()).removePackage(pkg);
        }
    }

    /** Ends the app's activities, top first, as when the process goes away. */
    public void stop() {
        // Only the top is paused and stopped, because launch stopped the ones below when they were
        // covered; each activity is then destroyed, which Android does not promise when it kills a
        // process.
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).destroy();
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        ComponentName cn = intent.getComponent();
        // Only explicit intents for this package start an activity here; an implicit intent, even
        // one this app could handle, is just recorded in external, whereas Android would resolve
        // and start it.
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            String what = intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
                    + (cn != null ? " " + cn.flattenToShortString() : "");
            external.add(what);
            say("[opened outside the app: " + what + "]");
            return;
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        // Intent flags and launch modes are not read: each launch pushes a new instance, unlike
        // Android, which honours flags such as clear-top and single-top.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.setup();
    }

    /** Starts what was started, ends what finished, as the system would. */
    private void manage() throws Exception {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            launch(next);
        }
        boolean topGone = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                topGone |= i == stack.size() - 1;
                stack.remove(i);
                if (i == stack.size()) {
                    c.pause().stop();
                }
                c.destroy();
            }
        }
        if (topGone && !stack.isEmpty()) {
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    /** Runs the app for ms of real time, the main looper's clock kept in step. */
    public void run(long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            step(50);
        }
    }

    /** Runs the app until done holds, or for maxMs of real time at most. */
    public void runUntil(Callable<Boolean> done, long maxMs) throws Exception {
        for (long t = 0; t < maxMs && !done.call(); t += 100) {
            run(100);
        }
    }

    /** Moves the app's clock on by ms at once, as if that time had passed with nothing to wait for. */
    public void fastForward(long ms) throws Exception {
        for (long t = 0; t < ms; t += 500) {
            step(500);
        }
    }

    private void step(long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        manage();
        shadowOf(Looper.getMainLooper()).idle();
        manage();
        if (print) {
            printScreen();
        }
    }

    /** Lets the frames that a change asked for run (a few at most), as a device does before one looks. */
    private void settle() throws Exception {
        for (int i = 0; i < 5 && top() != null && top().getWindow().getDecorView().isLayoutRequested(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
            manage();
        }
    }

    /** What the top activity and its dialogs show, one line per visible text. */
    public String screen() throws Exception {
        settle();
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        if (top != null) {
            sb.append("== ").append(top.getClass().getSimpleName()).append('\n');
            dump(top.getWindow().getDecorView(), sb, "  ");
        }
        // Only the latest dialog is listed; an earlier dialog that is still showing is left out,
        // though a device would show it.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            sb.append("== dialog\n");
            dump(d.getWindow().getDecorView(), sb, "  ");
        }
        return sb.toString();
    }

    private void dump(View v, StringBuilder sb, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() > 0 ? idName(v) : "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(indent).append(v instanceof EditText ? "[edit " : v.isClickable() ? "[" : "")
                    .append(((TextView) v).getText()).append(v.isClickable() || v instanceof EditText ? "]" : "")
                    .append(v instanceof android.widget.Checkable && ((android.widget.Checkable) v).isChecked()
                            ? "  (checked)" : "")
                    .append(id.isEmpty() ? "" : "  #" + id).append('\n');
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null && !id.isEmpty()) {
            int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
            sb.append(indent).append("<image #").append(id).append(res > 0 ? " " + v.getResources()
                    .getResourceEntryName(res) : "").append(v.getAnimation() != null ? " turning" : "").append(">\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            if (v instanceof ListView) {
                sb.append(indent).append("list #").append(id).append(" (").append(((ListView) v).getCount())
                        .append(" rows)\n");
            }
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), sb, v instanceof ListView ? indent + "  - " : indent);
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private void printScreen() throws Exception {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            say("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        String s = screen();
        if (!s.equals(lastScreen)) {
            lastScreen = s;
            say(s);
        }
    }

    private static void say(String s) {
        System.out.println(s);
        System.out.flush();
    }

    /** The visible view whose text or id name is name; dialogs first. */
    public View find(String name) throws Exception {
        settle();
        List<View> roots = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            roots.add(d.getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        for (View root : roots) {
            View v = find(root, name);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("nothing shows " + name);
    }

    private View find(View v, String name) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (name.equals(idName(v)) || v instanceof TextView && name.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view named as find says: a list row is clicked through its list. */
    public void tap(String name) throws Exception {
        View v = find(name);
        for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                step(FRAME);
                return;
            }
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        // performClick calls the click listener directly; unlike a real tap, no touch events are
        // delivered, so touch listeners and pressed states do not run.
        v.performClick();
        step(FRAME);
    }

    /** Sends a message with this code to the top activity's handler field mHandler. */
    public void message(int what) throws Exception {
        java.lang.reflect.Field f = top().getClass().getDeclaredField("mHandler");
        f.setAccessible(true);
        ((Handler) f.get(top())).sendEmptyMessage(what);
        step(FRAME);
    }

    private void command(String line) throws Exception {
        String[] w = line.trim().split("\\s+", 3);
        switch (w[0]) {
            case "tap": tap(line.trim().substring(4).trim()); break;
            // The text is set in one call, with no key events or input method, so key listeners
            // see nothing, unlike typing on a device.
            case "type": ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            // onBackPressed is called on the activity directly, so a showing dialog does not get
            // the back press first, as it would on a device.
            case "back": top().onBackPressed(); break;
            case "wifi": setWifi(w[1].equals("on"), "HomeNet", "127.0.0.1", "127.0.0.1"); break;
            case "hotspot": setWifi(true, "Speaker-" + w[1], "127.0.0.1", w[1]); break;
            case "scan": setScanResults(w[1]); break;
            case "msg": message(Integer.parseInt(w[1])); break;
            case "alexa-app": setAppInstalled("com.amazon.dee.app", w[1].equals("on")); break;
            case "wait": run(Long.parseLong(w[1]) * 1000); break;
            case "": break;
            default: say(HELP);
        }
    }

    /** The person's session: runs until "quit", the end of input, or the app ending itself. */
    public void serve() throws Exception {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    commands.put(line);
                }
            } catch (Exception ignored) {
            }
            commands.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        say(HELP);
        while (true) {
            String line = commands.poll();
            if (line != null) {
                if (line.trim().equals("quit")) {
                    return;
                }
                say("> " + line);
                try {
                    command(line);
                } catch (Exception e) {
                    say("[" + e + "]");
                }
            }
            run(100);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void serve() throws Exception {
            AndroidHost host = new AndroidHost();
            host.print = true;
            host.start(!"off".equals(System.getProperty("host.wifi")));
            host.serve();
        }
    }

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
