/*
 * Stand-in for org.videolan.libvlc.MediaPlayer of the VLC for Android library (a native media
 * player, not available here). It decodes and draws nothing. It keeps the media and the listener,
 * and reports on the main thread the events a real player sends for the calls made: play() tries
 * the media's address (a TCP connection to its host and port, or an open file), then reports
 * Playing when that answers and EncounteredError when it does not. Without a media play() does
 * nothing.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.videolan.libvlc.util.DisplayManager;
import org.videolan.libvlc.util.VLCVideoLayout;

public class MediaPlayer {

    public static class Event {
        public static final int Playing = 0x104;
        public static final int EncounteredError = 0x10a;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener listener;
    private Media media;
    private boolean playing;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void play(Media media) {
        setMedia(media);
        play();
    }

    public void play() {
        if (media != null && !playing) {
            playing = true;
            final Media target = media;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    post(answers(target) ? Event.Playing : Event.EncounteredError);
                }
            }).start();
        }
    }

    private static boolean answers(Media media) {
        if (media.uri == null) {
            return media.fd != null && media.fd.valid();
        }
        int port = media.uri.getPort();
        if (port < 0) {
            port = "rtsp".equals(media.uri.getScheme()) ? 554 : "https".equals(media.uri.getScheme()) ? 443 : 80;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(media.uri.getHost(), port), 3000);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
    }

    public void attachViews(VLCVideoLayout layout, DisplayManager displayManager, boolean subtitles, boolean textureView) {
    }

    public void detachViews() {
    }

    private void post(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!playing) {
                    return; // stopped meanwhile
                }
                if (type == Event.EncounteredError) {
                    playing = false;
                }
                EventListener l = listener;
                if (l != null) {
                    l.onEvent(new Event(type));
                }
            }
        });
    }
}
