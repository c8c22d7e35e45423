/*
 * Holds a final reference to another HttpConfig it is built around.
 */
package net;

public class DelegatingRequester implements HttpConfig {

    private final HttpConfig delegate;

    public DelegatingRequester(HttpConfig delegate) {
        this.delegate = delegate;
    }

}
