package app.network;

import java.io.IOException;

/**
 * Result of an ApiClient call, delivered on the client's background thread.
 */
public interface ResponseCallback {

    /** The body of any HTTP reply (the caller reads the status from the JSON). */
    void onSuccess(String response);

    /** The request could not be made or the reply not read. */
    void onFailure(IOException error);
}
