/*
 * A ByteArrayOutputStream that hands out its internal buffer directly, with no copy; only the
 * first size() bytes hold written data.
 */
package com.valmero.prometronome;

import java.io.ByteArrayOutputStream;

class PMByteArrayOutputStream extends ByteArrayOutputStream {
    public byte[] getInnerByte() {
        return this.buf;
    }

    public PMByteArrayOutputStream() {
        super();
    }

    public PMByteArrayOutputStream(int size) {
        super(size);
    }
}
