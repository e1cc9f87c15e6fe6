/*
 * Stand-in for the Firebase Remote Config SDK (not served here). Its "server" is a process-wide
 * map of key to value that tests or the start fill with setServerValues(Map) - the one member the
 * real SDK does not have. fetch(seconds) copies the server values unless the last fetch is younger
 * than that many seconds; activateFetched() makes the fetched values active. getX returns the
 * active value, else the default, else "", false or 0. Defaults come from an XML resource
 * (<defaultsMap><entry><key/><value/></entry>...) read through the running application's
 * Context (the real SDK takes it from FirebaseApp, which the host here does not start).
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final Map<String, String> SERVER = new HashMap<String, String>();
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<String, String>();
    private Map<String, String> active = new HashMap<String, String>();
    private Map<String, String> fetched;
    private long lastFetchMillis;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public static void setServerValues(Map<String, String> values) {
        synchronized (SERVER) {
            SERVER.clear();
            SERVER.putAll(values);
        }
    }

    public synchronized void setDefaults(int resourceId) {
        defaults.clear();
        XmlResourceParser parser;
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            parser = context.getResources().getXml(resourceId);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
        try {
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText().trim();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    defaults.put(key, parser.nextText());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the defaults in resource " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        if (lastFetchMillis == 0 || now - lastFetchMillis >= cacheExpirationSeconds * 1000) {
            synchronized (SERVER) {
                fetched = new HashMap<String, String>(SERVER);
            }
            lastFetchMillis = now;
        }
        return Tasks.forResult(null);
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key).trim());
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
