/*
 * Implements Payable without adding or overriding any members.
 */
package app.payable;

public class DefaultPayable implements Payable {
}
