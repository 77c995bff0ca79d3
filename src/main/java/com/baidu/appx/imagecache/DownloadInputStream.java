// Stands in for the missing appx download stream: a plain wrapper of the opened stream.
package com.baidu.appx.imagecache;

import java.io.FilterInputStream;
import java.io.InputStream;

public class DownloadInputStream extends FilterInputStream {

    public DownloadInputStream(InputStream in) {
        super(in);
    }
}
