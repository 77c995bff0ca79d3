/*
 * Wraps an input stream without adding any behaviour, so FilterInputStream forwards every call to
 * it.
 */
package com.baidu.appx.imagecache;

import java.io.FilterInputStream;
import java.io.InputStream;

public class DownloadInputStream extends FilterInputStream {

    public DownloadInputStream(InputStream in) {
        super(in);
    }
}
