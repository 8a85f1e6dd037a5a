// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer, not served by the registry): a parsed
// animation. The stand-in does not decode the SVGA format; it keeps the file's bytes and shows the
// movie as one still frame.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    private final byte[] data;

    SVGAVideoEntity(byte[] data) {
        this.data = data;
    }
}
