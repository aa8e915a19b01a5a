// Stand-in for the native FFmpeg helper (com.valdelix.macrochip.sdk.FFmpegJni, not served): remuxes with MediaMuxer instead.
package com.valdelix.macrochip.sdk;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

public class FFmpegJni {

    /**
     * Writes out: the video track of videoIn with the first audio track of musicIn, cut to the
     * video's length. 0 on success, -1 on failure.
     */
    public static int addBgMusic(String videoIn, String musicIn, String out) {
        MediaExtractor video = new MediaExtractor(), music = new MediaExtractor();
        try {
            video.setDataSource(videoIn);
            music.setDataSource(musicIn);
            MediaMuxer muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int videoTrack = muxer.addTrack(select(video, "video/"));
            int musicTrack = muxer.addTrack(select(music, "audio/"));
            muxer.start();
            long end = copy(video, muxer, videoTrack, Long.MAX_VALUE);
            copy(music, muxer, musicTrack, end);
            muxer.stop();
            muxer.release();
            return 0;
        } catch (Exception e) {
            return -1;
        } finally {
            video.release();
            music.release();
        }
    }

    private static MediaFormat select(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return format;
            }
        }
        throw new IllegalArgumentException("no " + mimePrefix + " track");
    }

    /** Copies samples up to time end (us); returns the last sample's time. */
    private static long copy(MediaExtractor extractor, MediaMuxer muxer, int track, long end) {
        ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long last = 0;
        while ((info.size = extractor.readSampleData(buffer, 0)) >= 0 && extractor.getSampleTime() <= end) {
            info.presentationTimeUs = last = extractor.getSampleTime();
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            info.offset = 0;
            muxer.writeSampleData(track, buffer, info);
            extractor.advance();
        }
        return last;
    }
}
