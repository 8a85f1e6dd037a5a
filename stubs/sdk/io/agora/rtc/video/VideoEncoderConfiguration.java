// Stand-in for the Agora RTC SDK (io.agora.rtc; the served AAR needs native libraries that do not
// run on a JVM): the size, frame rate, bitrate and orientation of the local video stream.
package io.agora.rtc.video;

public class VideoEncoderConfiguration {

    public enum FRAME_RATE {
        FRAME_RATE_FPS_15(15);

        private final int value;

        FRAME_RATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_FIXED_PORTRAIT
    }

    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public VideoDimensions dimensions;
    public int frameRate;
    public int bitrate;
    public ORIENTATION_MODE orientationMode;

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate,
                                     ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate.getValue();
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }
}
