// Stand-in for the Instagram sign-in and media client (a sign-in service, not rebuilt here): it
// signs in at once, without a login page, and lists the images of the stand-in server's media
// list (JSON {"username", "data": [{"url", "title", "created_time" in seconds}]}) read from the
// system property "instagram.api.url", else https://api.example/instagram/media.json.
package social.instagram.api.auth.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class InstagramHelper {
    public interface Listener {
        void onConnected();

        void onFailure(String error);
    }

    public List<String> imageUrls = new ArrayList<>();
    public List<String> imageTitles = new ArrayList<>();
    private final SharedPreferences preferences;
    private final long startMillis;
    private final long endMillis;
    private final boolean useDateFilter;
    private Listener listener;
    private String userName;

    public InstagramHelper(Context context, String clientId, String clientSecret, String callbackUrl,
                           boolean unused, long startMillis, long endMillis, boolean useDateFilter) {
        this.preferences = context.getSharedPreferences("instagram_stand_in", Context.MODE_PRIVATE);
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.useDateFilter = useDateFilter;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean hasAccessToken() {
        return preferences.getBoolean("signed_in", false);
    }

    /** Signs in at once and connects. */
    public void authorize() {
        preferences.edit().putBoolean("signed_in", true).apply();
        connect();
    }

    /** Reads the media list on a background thread; the listener is called on the main thread. */
    public void connect() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    load();
                } catch (Exception e) {
                    error = e.toString();
                }
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (failure == null) {
                            listener.onConnected();
                        } else {
                            listener.onFailure(failure);
                        }
                    }
                });
            }
        }).start();
    }

    private void load() throws Exception {
        String url = System.getProperty("instagram.api.url", "https://api.example/instagram/media.json");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        JSONObject json = new JSONObject(body.toString("UTF-8"));
        List<String> urls = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        JSONArray data = json.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject media = data.getJSONObject(i);
            long created = media.optLong("created_time") * 1000L;
            if (useDateFilter && (created < startMillis || created > endMillis)) {
                continue;
            }
            urls.add(media.getString("url"));
            titles.add(media.optString("title"));
        }
        userName = json.optString("username", null);
        imageUrls = urls;
        imageTitles = titles;
    }

    public String getUserName() {
        return userName;
    }
}
