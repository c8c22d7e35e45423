/*
 * Tagged type holding one int, fixed once by the constructor.
 */
package app.common;

public class ValueHolder implements Tagged {

    private final int value;

    public ValueHolder(int value) {
        this.value = value;
    }

}
