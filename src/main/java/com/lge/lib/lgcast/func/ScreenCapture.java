/*
 * Mirrors the screen through a MediaProjection virtual display into a MediaRecorder, which encodes
 * H.264 in MPEG-2 TS and writes it into a pipe. A reader thread takes 188-byte TS packets from the
 * other end of the pipe and posts each one to a single extract thread. That thread learns the PMT
 * and video PIDs from the PAT and PMT and gathers each PES payload. It sends every completed unit,
 * with its PTS, to the caller's Handler as MediaData. startCapture must come first, reconfigure
 * reuses what it built, and stopCapture tears everything down on a helper thread.
 */
package com.lge.lib.lgcast.func;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import com.lge.lib.lgcast.common.Logger;
import com.lge.lib.lgcast.common.StreamUtil;
import com.lge.lib.lgcast.common.WorkerThread;
import com.lge.lib.lgcast.iface.CaptureErrorListener;
import com.lge.lib.lgcast.iface.MediaData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenCapture {

    private MediaRecorder recorder;

    /**
     * Read end of the pipe, drained by launchVideoCapture; anrPipeExtract is the write end the
     * recorder writes to.
     */
    private ParcelFileDescriptor anrPipeWorker;
    private ParcelFileDescriptor anrPipeExtract;
    private VirtualDisplay virtualDisplay;
    private WorkerThread anrWorker;
    /**
     * The only thread that runs handlePacket, so the PID, buffer and timestamp fields below are
     * touched by this one thread.
     */
    private WorkerThread anrExtract;
    private Handler registeredHandler;

    /**
     * Both stay -1 until the PAT and PMT have been parsed.
     */
    private int pmtPid = -1;
    private int videoPid = -1;

    private byte[] cachedSPS = null;

    /**
     * Payload of the PES being assembled, flushed when the next PES starts; reportedTimestamp is
     * that PES's PTS.
     */
    private ByteArrayOutputStream streamBuffer = new ByteArrayOutputStream();
    private long reportedTimestamp = 0;
    private int reportCount = 0;

    /**
     * Set once recording starts and cleared first on close; the read loop runs only while it is
     * true.
     */
    private AtomicBoolean audioRunning = new AtomicBoolean(false);


    private void launchVideoCapture() {
        Logger.debug("executeVideoCapture start");

        // Negative values rank above the default of 0, raising this reader thread's priority.
        android.os.Process.setThreadPriority(-4);

        byte[] packet = new byte[188];
        int readLength = 0;

        FileInputStream input = new FileInputStream(anrPipeWorker.getFileDescriptor());

        while (audioRunning.get()) {
            // Asks only for the bytes missing from the current packet, so short reads add up: 100
            // bytes, then 88, complete one packet, and the next read asks for 188 again.
            int read = StreamUtil.read(input, packet, readLength, (188 - readLength));
            if (read > 0) {
                readLength += read;
                if (readLength == 188) {
                    readLength = 0;
                    // packet is overwritten by the next read, so the value from copyOf is what
                    // gets posted.
                    byte[] received = StreamUtil.copyOf(packet);
                    if (anrExtract != null) {
                        // Parsing runs on anrExtract in posting order while this loop keeps
                        // reading.
                        anrExtract.post(() -> {
                            handlePacket(received);
                        });
                    }
                }//if
            } else {
                // end of stream or read failure stops the capture loop
                break;
            }
        }//while
        Logger.debug("executeVideoCapture end");
    }

    // video report
    private void reportFrame(long pts, byte[] raw) {

        Message msg = Message.obtain();
        msg.obj = new MediaData(pts, raw);
        if (registeredHandler != null) {
            registeredHandler.sendMessage(msg);
        }
    }

    private void handlePacket(byte[] packet) {
        // Anything other than a full 188-byte packet is dropped.
        TsHeader header = (packet != null && packet.length == 188) ? new TsHeader(packet) : null;
        if (header == null) {
            return;
        }
        if (header.pid == videoPid) {
            PesParser pes = new PesParser(header.payloadUnitStart, packet, header.payloadOffset);
            // A new PES ends the previous unit, which is reported with the PTS saved when it
            // began. For example, A (start, PTS 100) and B, then C (start, PTS 133), report A+B at
            // 100 and then save 133.
            if (pes.startIndicator == 1) {
                if (streamBuffer.size() > 0) {
                    byte[] received = streamBuffer.toByteArray();
                    streamBuffer.reset();
                    // The low four bits of byte 4 are the unit type. Type 7 is cached as the SPS
                    // and restarts the replay count.
                    if ((received[4] & 0x0f) == 7) {
                        reportCount = 0;
                        cachedSPS = StreamUtil.copyOf(received);
                    }
                    else if ((received[4] & 0x0f) == 5) {
                        // The cached SPS is resent, at the keyframe's timestamp, ahead of each of
                        // the first five type-5 units after it.
                        if (reportCount < 5) {
                            reportCount++;
                            reportFrame(reportedTimestamp, cachedSPS);
                        }
                    }
                    // Every unit, the SPS included, is reported itself after any replay.
                    reportFrame(reportedTimestamp, received);
                }
                reportedTimestamp = pes.pts;
            }
            streamBuffer.write(packet, pes.dataOffset, pes.dataLength);
        } else if (header.pid == 0) {
            PatParser pat = new PatParser(header.payloadUnitStart, packet, header.payloadOffset);
            pmtPid = pat.pmtPid;
        } else if (header.pid == pmtPid) {
            PmtParser pmt = new PmtParser(header.payloadUnitStart, packet, header.payloadOffset);
            videoPid = pmt.videoPid;
        }
    }

    private void closeCapture() {
        try {
            Logger.debug("stopCapture");
            // Clearing the flag first lets the read loop exit. If no pipe was ever created, nothing
            // below runs.
            if (audioRunning.get()) {
                audioRunning.set(false);
                if (recorder != null) {
                    try {
                        // stop throws if no data was recorded; the error is logged and release
                        // still follows.
                        recorder.stop();
                    } catch (RuntimeException stopEx) {
                        Logger.error(stopEx);
                    }
                }
            } else if (anrPipeWorker == null) {
                // Caught below and only logged, so nothing is released.
                throw new Exception("not started");
            }
            Logger.debug("video close 1 ok");
            if (recorder != null) {
                recorder.release();
            }
            recorder = null;
            Logger.debug("video close 2 ok");
            if (anrPipeExtract != null) {
                anrPipeExtract.close();
            }
            anrPipeExtract = null;
            Logger.debug("video close 3 ok");
            if (anrPipeWorker != null) {
                anrPipeWorker.close();
            }
            anrPipeWorker = null;
            Logger.debug("video close 4 ok");
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            virtualDisplay = null;
            Logger.debug("video close 5 ok");
            if (anrWorker != null) {
                anrWorker.quit();
            }
            anrWorker = null;
            Logger.debug("video close 6 ok");
            if (anrExtract != null) {
                anrExtract.quit();
            }
            anrExtract = null;
            Logger.debug("video close 7 ok");
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    public void reconfigure(int width, int height, int bps) {
        try {
            // Needs a prior successful startCapture, or the null recorder, pipe or display throws
            // and is only logged. reset ends the recording and clears every setting, so all of
            // them are set again in startCapture's order.
            recorder.reset();
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_2_TS);
            recorder.setOutputFile(anrPipeExtract.getFileDescriptor());
            recorder.setVideoSize(width, height);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoFrameRate(30);
            recorder.setVideoEncodingBitRate(bps);
            recorder.prepare();
            // The new surface exists only after prepare. The display keeps density 8 and is
            // pointed at that surface before recording starts.
            virtualDisplay.resize(width, height, 8);
            virtualDisplay.setSurface(recorder.getSurface());
            recorder.start();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    public void startCapture(int width, int height, int bps, MediaProjection projection, Handler handler) {
        try {
            Logger.debug("startCapture (%d x %d)", width, height);

            if (projection == null || handler == null) {
                throw new Exception("Invalid arguments");
            }

            // Any running capture is stopped first, waiting up to five seconds for its cleanup.
            if (audioRunning.get()) {
                stopCapture();
            }
            // Index 0 is the read end and index 1 the write end.
            ParcelFileDescriptor[] pfdArray = ParcelFileDescriptor.createPipe();
            anrPipeWorker = new ParcelFileDescriptor(pfdArray[0]);
            anrPipeExtract = new ParcelFileDescriptor(pfdArray[1]);
            recorder = new MediaRecorder();
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_2_TS);
            recorder.setOutputFile(anrPipeExtract.getFileDescriptor());
            recorder.setVideoSize(width, height);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoFrameRate(30);
            recorder.setVideoEncodingBitRate(bps);
            recorder.prepare();
            anrWorker = WorkerThread.create("Virtual Display Handler");
            // Auto-mirror copies the screen into the recorder's surface, and display callbacks run
            // on anrWorker.
            virtualDisplay = projection.createVirtualDisplay("LGCastVirtualDisplay", width, height, 8, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, anrWorker.getHandler());
            recorder.start();
            // The flag is set, and anrExtract created, before the reader thread starts, so its
            // loop runs and has a thread to post to.
            audioRunning.set(true);
            registeredHandler = handler;
            anrExtract = WorkerThread.create("Video Extract Handler");
            StreamUtil.startThread(this::launchVideoCapture);
        } catch (Exception ex) {
            Logger.error(ex);
            // Partial resources are released only if start failed before setting the flag. The
            // listener is told in either case.
            if (!audioRunning.get()) {
                closeCapture();
            }
            if (errorListener != null) {
                errorListener.onError();
            }
        }
    }

    private CaptureErrorListener errorListener;

    public void setErrorListener(CaptureErrorListener listener) {
        errorListener = listener;
    }

    public void stopCapture() {
        // Waits at most 5000 ms for closing; if it takes longer, this returns while closing goes
        // on.
        Thread thread = StreamUtil.startThread(this::closeCapture);
        try {
            thread.join(5000);
            Logger.debug("video close completed");
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }
}
