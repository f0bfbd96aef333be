/*
 * Stand-in for the camera SDK's player (com.Player.Core.PlayerCore), which is not available here:
 * one window's live stream and its renderer. No camera is reached. Play() "connects" after a short
 * delay and then draws a plain frame (a colour taken from the device id, the id and the time) into
 * the ImageView given to InitParam, on the main thread. Snapshots are JPEG files and recordings
 * MJPEG files (the frames one after another) of those frames. In the playback model the frames are
 * those of the channel's recordings on the camera: labelled as playback with a clock that runs
 * from the recordings' start, and held while paused. Every state a getter reports comes
 * from the calls made on it. As a stream starts, the camera reports an alarm of each type its
 * channel's alarm settings enable to the platform (PlayerClient.ReportAlarms).
 */
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PlayerCore {
    /** Codes of PlayCoreGetCameraPlayerState. */
    private static final int READY = 0;
    private static final int CONNECTING = 1;
    private static final int PLAYING = 2;
    private static final int CONNECT_FAILED = 3;
    private static final int STOPPED = 4;
    private static final int CONNECT_MS = 800;
    private static final int FRAME_MS = 200;

    /** The device being played: empty until InitParam. */
    public String DeviceNo = "";
    public boolean IsPausing;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile int state = READY;
    /** 0 live, 1 playback of the camera's recordings. */
    private int model;
    /** Playback: how far into the recordings the picture is. */
    private long playbackMs;
    private ImageView view;
    private int stream;
    private Bitmap frame;
    /** Frames drawn in the last second, and the size of one frame as JPEG. */
    private int fps;
    private int frameBytes;
    private int frames;
    private long secondStart;
    private String albumPath;
    private String videoPath;
    private OutputStream video;
    private volatile boolean voicePause = true;
    private volatile boolean pptMode;
    private volatile boolean ppt;
    private volatile int ptzCommand;
    private volatile int ptzParam;

    public PlayerCore(Context context) {
        paint.setColor(Color.WHITE);
    }

    /** Sets the device, its stream (0 main, otherwise sub) and the view to draw into. */
    public void InitParam(String devId, int stream, ImageView view) {
        DeviceNo = devId;
        this.stream = stream;
        this.view = view;
        state = READY;
    }

    public synchronized void Play() {
        handler.removeCallbacks(connect);
        handler.removeCallbacks(tick);
        if (TextUtils.isEmpty(DeviceNo) || view == null) {
            state = CONNECT_FAILED;
            return;
        }
        state = CONNECTING;
        handler.postDelayed(connect, CONNECT_MS);
    }

    /** Ends the stream, the listening, the talk and any recording. Any thread may call it. */
    public synchronized void Stop() {
        state = STOPPED;
        handler.removeCallbacks(connect);
        handler.removeCallbacks(tick);
        voicePause = true;
        ppt = false;
        SetSnapVideo(false);
    }

    public int PlayCoreGetCameraPlayerState() {
        return state;
    }

    /** 1 while playing, 0 otherwise. */
    public int GetPlayerState() {
        return state == PLAYING ? 1 : 0;
    }

    public int GetPlayFrameRate() {
        return state == PLAYING ? fps : 0;
    }

    /** In kbit/s. */
    public int GetFrameBitRate() {
        return state == PLAYING ? fps * frameBytes * 8 / 1000 : 0;
    }

    public void SetAlbumPath(String path) {
        albumPath = path;
    }

    public void SetVideoPath(String path) {
        videoPath = path;
    }

    /** 0 plays the live stream, 1 the camera's recordings from their start. */
    public void SetPlayModel(int model) {
        this.model = model;
    }

    /** Playback: true holds the picture and the playback clock, false lets them run on. */
    public void Pause(boolean pause) {
        IsPausing = pause;
    }

    /** Writes the current frame as a JPEG file into the album path; without a frame, nothing. */
    public synchronized void SetSnapPicture(boolean snap) {
        if (!snap || frame == null) {
            return;
        }
        try {
            OutputStream out = new FileOutputStream(newFile(albumPath, ".jpg"));
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Log.e("PlayerCore", "snapshot failed", e);
        }
    }

    /** true starts a recording into the video path, false ends it. */
    public synchronized void SetSnapVideo(boolean record) {
        try {
            if (record && video == null) {
                video = new FileOutputStream(newFile(videoPath, ".mjpeg"));
            } else if (!record && video != null) {
                video.close();
                video = null;
            }
        } catch (IOException e) {
            Log.e("PlayerCore", "recording failed", e);
            video = null;
        }
    }

    public synchronized boolean GetIsSnapVideo() {
        return video != null;
    }

    public void OpenAudio() {
        voicePause = false;
    }

    public void CloseAudio() {
        voicePause = true;
    }

    /** true while not listening. */
    public boolean GetIsVoicePause() {
        return voicePause;
    }

    public void SetPPtMode(boolean mode) {
        pptMode = mode;
    }

    /** Talk starts only in PPT mode. */
    public void StartPPTAudio() {
        ppt = pptMode;
    }

    public void StopPPTAudio() {
        ppt = false;
    }

    public boolean GetIsPPT() {
        return ppt;
    }

    /** The stand-in has no media streams to switch. */
    public void PlayCtrlMediaStream(int onOff, int type) {
    }

    /** A motion command (0 stops it) with its step. */
    public void SetPtz(int cmd, int step) {
        ptzCommand = cmd;
        ptzParam = step;
    }

    /** A preset command with the preset number. */
    public void SetPtzEx(int cmd, int preset) {
        ptzCommand = cmd;
        ptzParam = preset;
    }

    /** The last PTZ command sent through SetPtz or SetPtzEx. */
    public int GetPtzCommand() {
        return ptzCommand;
    }

    /** The step or preset number that came with the last PTZ command. */
    public int GetPtzParam() {
        return ptzParam;
    }

    private final Runnable connect = new Runnable() {
        @Override
        public void run() {
            synchronized (PlayerCore.this) {
                if (state != CONNECTING) {
                    return;
                }
                frame = stream == 0 ? Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888)
                        : Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
                drawFrame();
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                frameBytes = jpeg.size();
                fps = 1000 / FRAME_MS;
                frames = 0;
                secondStart = SystemClock.uptimeMillis();
                playbackMs = 0;
                IsPausing = false;
                state = PLAYING;
            }
            view.setImageBitmap(frame);
            handler.postDelayed(tick, FRAME_MS);
            PlayerClient.ReportAlarms(DeviceNo);
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != PLAYING) {
                return;
            }
            if (!IsPausing) {
                synchronized (PlayerCore.this) {
                    playbackMs += FRAME_MS;
                    drawFrame();
                    if (video != null) {
                        frame.compress(Bitmap.CompressFormat.JPEG, 90, video);
                    }
                }
                view.invalidate();
                frames++;
            }
            long now = SystemClock.uptimeMillis();
            if (now - secondStart >= 1000) {
                fps = (int) (frames * 1000 / (now - secondStart));
                frames = 0;
                secondStart = now;
            }
            handler.postDelayed(this, FRAME_MS);
        }
    };

    private void drawFrame() {
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.HSVToColor(new float[] {(DeviceNo.hashCode() & 0x7fffffff) % 12 * 30, 0.5f, 0.6f}));
        float size = frame.getHeight() / 10f;
        paint.setTextSize(size);
        canvas.drawText(DeviceNo, size, size * 2, paint);
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss", Locale.US);
        if (model == 1) {
            clock.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        canvas.drawText((model == 1 ? "Playback " : "") + clock.format(new Date(model == 1 ? playbackMs : System.currentTimeMillis())),
                size, size * 3.5f, paint);
    }

    private File newFile(String dir, String suffix) {
        File folder = new File(dir);
        folder.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(folder, DeviceNo + "_" + time + suffix);
    }
}
