/*
 * Stand-in for JW Player's Android SDK (not served), under the obfuscated names the app calls.
 * It plays nothing on screen: it reads the playlist item's HLS playlists for the quality levels and
 * the duration, keeps the state, position and speed, advances the position while playing
 * and calls the listeners registered with it.
 */
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.core.a_2;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.g.b.d.ad;
import com.longtailvideo.jwplayer.g.b.d.g;
import com.longtailvideo.jwplayer.g.b.d.m;
import com.longtailvideo.jwplayer.g.b.d.q;
import com.longtailvideo.jwplayer.g.b.d.t;
import com.longtailvideo.jwplayer.g.b.d.u;
import com.longtailvideo.jwplayer.g.b.d.v;
import com.longtailvideo.jwplayer.j.c_2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class JWPlayerView extends FrameLayout {

    private static final long TICK_MS = 200;
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExoPlayerSettings exoPlayerSettings = new ExoPlayerSettings();
    private final Set<Object> listeners = new LinkedHashSet<>();
    private final List<com.longtailvideo.jwplayer.media.a.a_2> levels = new ArrayList<>();
    private com.longtailvideo.jwplayer.d.e config;
    private a_2 state = a_2.IDLE;
    private double position;
    private double duration;
    private float rate = 1f;
    private boolean controls = true;
    private boolean fullscreen;
    private boolean loaded;
    private boolean destroyed;
    private c_2 fullscreenHandler;
    private long playRequestedAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != a_2.PLAYING) return;
            position += TICK_MS / 1000.0 * rate;
            // With a duration of 0, as for any file that is not an HLS playlist, playback never
            // completes here, unlike JW Player, which ends at the media's real length.
            if (duration > 0 && position >= duration) {
                position = duration;
                state = a_2.COMPLETE;
                for (Object l : listeners()) if (l instanceof v) ((v) l).a(new com.longtailvideo.jwplayer.g.z());
                return;
            }
            for (Object l : listeners()) if (l instanceof g) ((g) l).a(new com.longtailvideo.jwplayer.g.bb());
            handler.postDelayed(this, TICK_MS);
        }
    };

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private List<Object> listeners() {
        return new ArrayList<>(listeners);
    }

    public void setup(com.longtailvideo.jwplayer.d.e config) {
        this.config = config;
        handler.removeCallbacks(tick);
        state = a_2.IDLE;
        position = 0;
        loaded = false;
        if (config.getAutostart()) play();
    }

    /** Reads the item's playlists off the main thread, then starts. */
    public void play() {
        if (config == null || config.getPlaylist().isEmpty() || state == a_2.PLAYING) return;
        if (loaded) {
            start();
            return;
        }
        state = a_2.BUFFERING;
        playRequestedAt = System.currentTimeMillis();
        final String file = config.getPlaylist().get(0).getFile();
        new Thread(() -> {
            final List<com.longtailvideo.jwplayer.media.a.a_2> found = new ArrayList<>();
            final double length = readPlaylist(file, found);
            handler.post(() -> {
                if (destroyed || state != a_2.BUFFERING) return;
                loaded = true;
                duration = length;
                levels.clear();
                levels.addAll(found);
                for (Object l : listeners()) if (l instanceof q) ((q) l).a(new com.longtailvideo.jwplayer.g.aj(levels));
                start();
                long loadTime = System.currentTimeMillis() - playRequestedAt;
                for (Object l : listeners()) if (l instanceof ad) ((ad) l).a(new com.longtailvideo.jwplayer.g.af(loadTime));
            });
        }).start();
    }

    private void start() {
        if (state == a_2.COMPLETE) position = 0;
        state = a_2.PLAYING;
        for (Object l : listeners()) {
            if (l instanceof m) ((m) l).onPlay(new com.longtailvideo.jwplayer.g.an());
            if (l instanceof VideoPlayerEvents.OnPlayListener) ((VideoPlayerEvents.OnPlayListener) l).onPlay(new PlayEvent());
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        if (state != a_2.PLAYING && state != a_2.BUFFERING) return;
        state = a_2.PAUSED;
        handler.removeCallbacks(tick);
        for (Object l : listeners()) if (l instanceof t) ((t) l).onPause(new com.longtailvideo.jwplayer.g.am());
    }

    /** The duration (s) of an HLS item, its variants as quality levels; 0 for other files. */
    private static double readPlaylist(String url, List<com.longtailvideo.jwplayer.media.a.a_2> levels) {
        String text = fetch(url);
        if (text == null || !text.startsWith("#EXTM3U")) return 0;
        Matcher variant = Pattern.compile("#EXT-X-STREAM-INF:[^\\n]*RESOLUTION=\\d+x(\\d+)[^\\n]*\\n([^\\n]+)").matcher(text);
        String media = null;
        while (variant.find()) {
            int height = Integer.parseInt(variant.group(1));
            levels.add(new com.longtailvideo.jwplayer.media.a.a_2(height + "p", height));
            if (media == null) media = resolve(url, variant.group(2).trim());
        }
        if (media != null) text = fetch(media);
        double total = 0;
        if (text == null) return 0;
        Matcher segment = Pattern.compile("#EXTINF:([0-9.]+)").matcher(text);
        while (segment.find()) total += Double.parseDouble(segment.group(1));
        return total;
    }

    private static String resolve(String base, String path) {
        if (path.startsWith("http")) return path;
        return base.substring(0, base.lastIndexOf('/') + 1) + path;
    }

    private static String fetch(String url) {
        try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Seeks to the given second. */
    public void K(long seconds) {
        // Only the position changes: no listener hears of the seek, unlike JW Player, which
        // reports seeks to its listeners.
        position = duration > 0 ? Math.min(seconds, duration) : seconds;
    }

    public double getPosition() {
        return position;
    }

    public a_2 getState() {
        return state;
    }

    /** Nothing plays here, so no quality is switched. */
    public void setCurrentQuality(int index) {
    }

    public boolean getControls() {
        return controls;
    }

    /**
     * Only stored: no controls are drawn here, unlike JW Player, which shows or hides its control
     * bar.
     */
    public void setControls(boolean controls) {
        this.controls = controls;
    }

    public boolean getFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean state, boolean allowRotation) {
        if (state == fullscreen) return;
        fullscreen = state;
        if (fullscreenHandler == null) return;
        if (state) fullscreenHandler.Ry();
        else fullscreenHandler.Rz();
    }

    public void setFullscreenHandler(c_2 handler) {
        fullscreenHandler = handler;
    }

    public ExoPlayerSettings getExoPlayerSettings() {
        return exoPlayerSettings;
    }

    public void addOnPlayListener(VideoPlayerEvents.OnPlayListener listener) {
        listeners.add(listener);
    }

    public void a(m listener) {
        listeners.add(listener);
    }

    public void a(t listener) {
        listeners.add(listener);
    }

    public void a(u listener) {
        listeners.add(listener);
    }

    public void a(ad listener) {
        listeners.add(listener);
    }

    public void a(g listener) {
        listeners.add(listener);
    }

    public void a(v listener) {
        listeners.add(listener);
    }

    public void a(q listener) {
        listeners.add(listener);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    /** Leaving the screen pauses playback. */
    public void onPause() {
        pause();
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacks(tick);
    }
}
