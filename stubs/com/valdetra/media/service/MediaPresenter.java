// Stand-in for the media app's player service client: play state kept in memory per service, shared by every presenter of that service.
package com.valdetra.media.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.valdetra.media.entities.AudioSource;
import com.valdetra.media.entities.MediaSource;
import com.valdetra.media.entities.RadioSource;
import com.valdetra.media.player.IPlayer;
import com.valdetra.media.player.PlayMode;
import com.valdetra.media.provider.MediaProviderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MediaPresenter {
    public interface OnPlayModeChangedListener { void onChanged(PlayMode mode); }
    public interface OnPlayStateChangedListener { void onChanged(boolean isPlaying, MediaSource song); }
    public interface OnPlayProgressChangedListener { void onChanged(int progressMs, int durationMs); }

    /** one player service: its state and everyone listening to it */
    private static final class Service {
        boolean playing, progressEnabled;
        MediaSource song;
        List<MediaSource> list = new ArrayList<>();
        PlayMode mode = PlayMode.LIST;
        int progress, onlineState;
        Runnable tick;
        final Handler main = new Handler(Looper.getMainLooper());
        final List<OnPlayModeChangedListener> modeListeners = new ArrayList<>();
        final List<OnPlayStateChangedListener> stateListeners = new ArrayList<>();
        final List<OnPlayProgressChangedListener> progressListeners = new ArrayList<>();
        final List<IPlayer.OnlineCallback> onlineCallbacks = new ArrayList<>();
    }

    private static final Map<String, Service> SERVICES = new HashMap<>();
    /** the application the services belong to; a new one (process) starts them afresh */
    private static Context owner;
    private static final String TAG = "MediaPresenter";

    private final Context context;
    private final String name;
    private final Service s;

    public MediaPresenter(Context context, String serviceClassName) {
        this(context, serviceClassName, null, null, null);
    }

    public MediaPresenter(Context context, String serviceClassName, View playPause, View next, View prev) {
        this.context = context.getApplicationContext();
        this.name = serviceClassName;
        if (owner != this.context) { SERVICES.clear(); owner = this.context; }
        Service found = SERVICES.get(serviceClassName);
        if (found == null) SERVICES.put(serviceClassName, found = new Service());
        s = found;
        if (s.tick == null) s.tick = this::tick;
        if (playPause != null) playPause.setOnClickListener(v -> playPause());
        if (next != null) next.setOnClickListener(v -> step(1));
        if (prev != null) prev.setOnClickListener(v -> step(-1));
    }

    public boolean isPlaying() { return s.playing; }
    public MediaSource getPlayingSong() { return s.song; }
    /** 1 = loading */
    public int getOnlineState() { return s.onlineState; }

    /** the media app reports the online stream's state (1 = loading) */
    public void setOnlineState(int state) {
        s.onlineState = state;
        for (IPlayer.OnlineCallback cb : new ArrayList<>(s.onlineCallbacks))
            cb.onlineChanged(s.song instanceof RadioSource ? (RadioSource) s.song : null, state);
    }

    /** plays the item `id` of list `listId` (1 play list, 2 tracks, 3 favourites, 8 online) */
    public void playPlayListWithId(int listId, long id) {
        Log.i(TAG, name + " playPlayListWithId " + listId + " " + id);
        s.list = MediaProviderUtils.query(context.getContentResolver(), listId);
        MediaSource song = null;
        for (MediaSource m : s.list) if (m.getId() != null && m.getId() == id) song = m;
        if (song == null) song = listId == MediaProviderUtils.LIST_ONLINE
                ? new RadioSource(id, null, null, null, null, null, false) : new AudioSource(id, null, null, null, 0, false);
        play(song);
    }

    private void play(MediaSource song) {
        s.song = song;
        s.playing = true;
        s.progress = 0;
        stateChanged();
    }

    private void playPause() {
        Log.i(TAG, name + " playPause");
        if (s.song == null) {
            if (s.list.isEmpty()) s.list = MediaProviderUtils.query(context.getContentResolver(), MediaProviderUtils.LIST_PLAY);
            if (!s.list.isEmpty()) play(s.list.get(0));
            return;
        }
        s.playing = !s.playing;
        stateChanged();
    }

    /** next (+1) or previous (-1) item of the current list, by the play mode */
    private void step(int d) {
        Log.i(TAG, name + (d > 0 ? " next" : " prev"));
        int n = s.list.size();
        if (n == 0) return;
        int i = s.list.indexOf(s.song);
        play(s.list.get(s.mode == PlayMode.SHUFFLE ? new Random().nextInt(n) : ((i < 0 ? -d : i) + d + n) % n));
    }

    public void nextPlayMode() {
        PlayMode[] all = PlayMode.values();
        s.mode = all[(s.mode.ordinal() + 1) % all.length];
        Log.i(TAG, name + " mode " + s.mode);
        for (OnPlayModeChangedListener l : new ArrayList<>(s.modeListeners)) l.onChanged(s.mode);
    }

    public void seekTo(int ms) {
        Log.i(TAG, name + " seekTo " + ms);
        s.progress = ms;
        progressChanged();
    }

    /** progress callbacks every second while playing */
    public void enablePlayProgress(boolean enable) {
        s.progressEnabled = enable;
        s.main.removeCallbacks(s.tick);
        if (enable) s.main.postDelayed(s.tick, 1000);
    }

    private void tick() {
        if (!s.progressEnabled || !s.playing || s.song == null) return;
        int duration = s.song.getDuration();
        s.progress = duration > 0 ? Math.min(s.progress + 1000, duration) : s.progress + 1000;
        progressChanged();
        s.main.postDelayed(s.tick, 1000);
    }

    public void unbind() {
        Log.i(TAG, name + " unbind");
    }

    private void stateChanged() {
        if (s.song == null) return;
        for (OnPlayStateChangedListener l : new ArrayList<>(s.stateListeners)) l.onChanged(s.playing, s.song);
    }

    private void progressChanged() {
        int duration = s.song == null ? 0 : s.song.getDuration();
        for (OnPlayProgressChangedListener l : new ArrayList<>(s.progressListeners)) l.onChanged(s.progress, duration);
    }

    public void registerOnPlayModeChangedListener(OnPlayModeChangedListener l) { if (!s.modeListeners.contains(l)) s.modeListeners.add(l); }
    public void unregisterOnPlayModeChangedListener(OnPlayModeChangedListener l) { s.modeListeners.remove(l); }
    /** A new listener hears the current song at once, as the rows that register on bind expect. */
    public void registerOnPlayStateChangedListener(OnPlayStateChangedListener l) {
        if (!s.stateListeners.contains(l)) s.stateListeners.add(l);
        if (s.song != null) l.onChanged(s.playing, s.song);
    }
    public void unregisterOnPlayStateChangedListener(OnPlayStateChangedListener l) { s.stateListeners.remove(l); }
    public void registerOnPlayProgressChangedListener(OnPlayProgressChangedListener l) { if (!s.progressListeners.contains(l)) s.progressListeners.add(l); }
    public void unregisterOnPlayProgressChangedListener(OnPlayProgressChangedListener l) { s.progressListeners.remove(l); }
    public void registerOnlineCallback(IPlayer.OnlineCallback cb) { if (!s.onlineCallbacks.contains(cb)) s.onlineCallbacks.add(cb); }
    public void unregisterOnlineCallback(IPlayer.OnlineCallback cb) { s.onlineCallbacks.remove(cb); }
}
