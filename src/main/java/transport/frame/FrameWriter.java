/*
 * Declares the outbound counterpart of FrameReader: a closeable writer that emits the connection
 * preface, settings, headers, data and control frames, with flush pushing out buffered output.
 */
package transport.frame;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public interface FrameWriter extends Closeable
{
    void connectionPreface() throws IOException;

    void applySettings(Settings2 peerSettings) throws IOException;

    void headers(boolean outFinished, boolean inFinished, int streamId, int associatedStreamId, List headerBlock)
            throws IOException;

    /**
     * byteCount bytes are taken from source, and outFinished marks the stream's last outbound
     * frame.
     */
    void data(boolean outFinished, int streamId, okio.c_2 source, int byteCount) throws IOException;

    void rstStream(int streamId, ErrorCode errorCode) throws IOException;

    void windowUpdate(int streamId, long windowSizeIncrement) throws IOException;

    void ping(boolean ack, int payload1, int payload2) throws IOException;

    void goAway(int lastGoodStreamId, ErrorCode errorCode, byte[] debugData) throws IOException;

    void flush() throws IOException;

    void settings(Settings2 settings) throws IOException;

    int maxFrameSize();
}
