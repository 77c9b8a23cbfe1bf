/*
 * Builds a MediaCodec-based video decoder factory from the software implementation prefixes and an
 * empty second list, with an optionally null shared EGL context.
 */
package org.webrtc;

import org.jetbrains.annotations.Nullable;

public class PlatformSoftwareVideoDecoderFactory extends MediaCodecVideoDecoderFactory {
    /**
     * Create decoder factory using default software decoder.
     */
    public PlatformSoftwareVideoDecoderFactory(@Nullable EglBase.Context sharedContext) {
        super(sharedContext, MediaCodecUtils.SOFTWARE_IMPLEMENTATION_PREFIXES, new String[] {});
    }
}
