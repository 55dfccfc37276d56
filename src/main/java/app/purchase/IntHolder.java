/*
 * Mutable, serializable box for one int whose text form is the bare number.
 */
package app.purchase;

import java.io.Serializable;

public final class IntHolder implements Serializable {

     public int value;

    @Override
    public String toString() {
        return String.valueOf(value);
    }

}
