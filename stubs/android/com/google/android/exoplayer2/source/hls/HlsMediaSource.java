// Stand-in for ExoPlayer (old API, not served in any version that has it): a renderer is not rebuilt here.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public class HlsMediaSource implements MediaSource {
    private final Uri uri;

    public HlsMediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory, Handler eventHandler, Object eventListener) {
        // Other arguments are ignored, unlike ExoPlayer.
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
