package cn.fenranor.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import io.dcloud.PandoraEntry;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Does the HTML5+ host's part: opens the entry activity, loads the plug-in that the registration file names and calls
 *  its actions by name, as the page's script does; prints and keeps each callback as the page gets it. */
public class Host implements IWebview {
    public final Activity activity = Robolectric.buildActivity(PandoraEntry.class).setup().get();
    public final List<String> callbacks = new ArrayList<>();
    private final StandardFeature plugin;

    public Host() throws Exception {
        NodeList features = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(activity.getAssets().open("data/dcloud_properties.xml")).getElementsByTagName("feature");
        String className = null;
        for (int i = 0; i < features.getLength(); i++) {
            Element feature = (Element) features.item(i);
            if (feature.getAttribute("name").equals("YDMIMPlugin")) {
                className = feature.getAttribute("value");
            }
        }
        plugin = (StandardFeature) Class.forName(className).getDeclaredConstructor().newInstance();
        plugin.onStart(activity, null, new String[0]);
    }

    /** Calls an action with its own name as the callback id and the arguments; returns the newest callback. */
    public String call(String action, Object... args) throws Exception {
        JSONArray array = new JSONArray().put(action);
        for (Object arg : args) {
            array.put(arg);
        }
        plugin.getClass().getMethod(action, IWebview.class, JSONArray.class).invoke(plugin, this, array);
        return last();
    }

    public String last() {
        return callbacks.isEmpty() ? null : callbacks.get(callbacks.size() - 1);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onCallback(String callbackId, int status, String message, boolean keepCallback) {
        callbacks.add((status == JSUtil.OK ? "OK " : "ERROR ") + message);
        System.out.println("callback " + callbackId + (keepCallback ? " (kept): " : ": ") + last());
    }

    /** Runs the main looper until the condition holds, for work done on another thread; at most five seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** FileProvider keeps its roots across tests, while each test has its own external storage. */
    public static void clearFileProviderCache() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
