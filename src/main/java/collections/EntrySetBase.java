/*
 * Gives an entry-set base whose contains and remove accept any object, return false for anything
 * that is not a Map.Entry, and otherwise pass the cast entry to the subclass's matchesEntry or
 * removeEntry.
 */
package collections;

import java.util.Map;

import le.e_2;

import xe.k_2;

public abstract class EntrySetBase extends e_2 {
    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Map.Entry)) {
            return false;
        }
        return containsEntry((Map.Entry) obj);
    }

    /**
     * Passes the entry to k_2.e with the label "element" before asking the subclass to match it.
     */
    public final boolean containsEntry(Map.Entry entry) {
        k_2.e(entry, "element");
        return matchesEntry(entry);
    }

    public abstract boolean matchesEntry(Map.Entry entry);

    public abstract boolean removeEntry(Map.Entry entry);

    @Override
    public final boolean remove(Object obj) {
        if (!(obj instanceof Map.Entry)) {
            return false;
        }
        return removeEntry((Map.Entry) obj);
    }
}
