/*
 * Lists six encoder sizes as width by height, from 160x120 up to 1280x720, and a profile index
 * picks one.
 */
package io.agora.openlive;

import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Encoder sizes by profile index (EngineConfig.getVideoDimenIndex()).
 */
public class VideoConfig {

    /**
     * Valid indexes run from 0 to 5; index 3 gives 640x360, and a larger index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final VideoEncoderConfiguration.VideoDimensions[] VIDEO_DIMENSIONS = {
            new VideoEncoderConfiguration.VideoDimensions(160, 120),
            new VideoEncoderConfiguration.VideoDimensions(320, 180),
            new VideoEncoderConfiguration.VideoDimensions(320, 240),
            new VideoEncoderConfiguration.VideoDimensions(640, 360),
            new VideoEncoderConfiguration.VideoDimensions(640, 480),
            new VideoEncoderConfiguration.VideoDimensions(1280, 720)
    };
}
