/*
 * Declares a closeable reader that decodes frames on each nextFrame call and passes their fields
 * to the matching FrameHandler callback, one method per frame kind.
 */
package transport.frame;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.util.List;

public interface FrameReader extends Closeable 
{
	interface FrameHandler 
    {
        /**
         * length is how many bytes of source belong to this frame's payload, and inFinished marks
         * the stream's last inbound frame.
         */
        void data(boolean inFinished, int streamId, okio.e_2 source, int length) throws EOFException;

        void headers(boolean inFinished, boolean hasPriority, int streamId, int associatedStreamId, List headerBlock, Headers headers);

        void rstStream(int streamId, ErrorCode errorCode);

        void settings(boolean clearPrevious, Settings2 settings);

        void ackSettings();

        /**
         * ack tells a reply to an earlier ping apart from a new ping, and the two ints carry its
         * payload.
         */
        void ping(boolean ack, int payload1, int payload2);

        void goAway(int lastGoodStreamId, ErrorCode errorCode, okio.f_2 debugData);

        /**
         * Notifies the recipient about the stream dependency and weight.
         */
        void priority(int streamId, int streamDependency, int weight, boolean exclusive);

        void pushPromise(int streamId, int promisedStreamId, List requestHeaders);

        void windowUpdate(int streamId, long windowSizeIncrement);
    }

    /**
     * Callers invoke this repeatedly with the same handler to consume frames as they arrive.
     */
    boolean nextFrame(FrameHandler handler) throws IOException;
}
