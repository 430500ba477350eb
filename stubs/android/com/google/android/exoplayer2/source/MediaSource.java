// Stand-in for ExoPlayer (old API, not served in any version that has it): a renderer is not rebuilt here.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
