/*
 * Wraps another HttpConfig, keeping it in a final delegate field.
 */
package net;

public class DelegatingFetcher implements HttpConfig {

    private final HttpConfig delegate;

    public DelegatingFetcher(HttpConfig delegate) {
        this.delegate = delegate;
    }

}
