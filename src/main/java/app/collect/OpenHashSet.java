/*
 * Keeps a set of non-null objects in a power-of-two table with linear probing. add probes from the
 * hashed slot to a match or an empty slot, and calls resize to double the table once size reaches
 * threshold. remove finds the key the same way, and shiftDelete closes the gap so that probe
 * chains stay unbroken.
 */
package app.collect;

public final class OpenHashSet {
    Object[] table;
    int size;
    int mask;
    int threshold;

    final float loadFactor;

    public OpenHashSet() {
        this(16, 0.75f);
    }
    public OpenHashSet(int initialCapacity, float loadFactor) {
        this.loadFactor = loadFactor;
        int cap = Sizes.nextPowerOfTwo(initialCapacity);
        mask = cap - 1;
        threshold = (int) (loadFactor * cap);
        table = new Object[cap];
    }
    // Multiplicative (golden ratio) hash spread over the low bits.
    static int hash(int data) {
        data = data * -1640531527;
        // Folds the high bits into the low ones, since only the low bits survive the mask.
        return data ^ data >>> 16;
    }

    public boolean add(Object key) {
        Object[] t = table;
        int mask = this.mask;
        int i = hash(key.hashCode()) & mask;
        Object k1 = t[i];
        if (k1 != null) {
            if (k1.equals(key)) return false;
            while((k1 = t[i = i + 1 & mask]) != null) {
                if (k1.equals(key)) return false;
            }
        }
        t[i] = key;
        // With the defaults, capacity is 16 and threshold is 12, so the twelfth insertion grows
        // the table to 32 slots with threshold 24.
        if (++size >= threshold) {
            resize();
        }
        return true;
    }

    /**
     * Returns the live table itself, with its empty slots included.
     */
    public Object[] toArray() { return table; }

    void resize() {
        Object[] t = table;
        int pos = t.length;
        int newLen = pos << 1;
        int mask = newLen - 1;
        Object[] newTable = new Object[newLen];

        // Moves exactly size entries, scanning the old table backwards from its end; size equals
        // the number of non-null slots, so the scan never goes below index 0.
        for (int i = size; i-- != 0;) {
            Object key;
            // skip empty slots of the old table
            while((key = t[--pos]) == null) {}
            int h = hash(key.hashCode()) & mask;
            if (newTable[h] != null) {
                do {
                    h = h + 1 & mask;
                } while(newTable[h] != null);
            }
            newTable[h] = t[pos];
        }
        this.mask = mask;
        threshold = (int) (newLen * loadFactor);
        table = newTable;
    }

    public boolean remove(Object key) {
        Object[] table = this.table;
        int mask = this.mask;
        int i = hash(key.hashCode()) & mask;
        Object curr = table[i];
        // An empty slot on the probe path means the key is absent.
        if (curr == null) return false;
        if (curr.equals(key)) {
            return shiftDelete(i, table, mask);
        }
        while(true) {
            i = i + 1 & mask;
            curr = table[i];
            if (curr == null) return false;
            if (curr.equals(key)) {
                return shiftDelete(i, table, mask);
            }
        }
    }
    // Removes the slot at pos and shifts following entries of the probe chain back.
    boolean shiftDelete(int pos, Object[] table, int mask) {
        --size;
        int j;
        int s;
        Object curr;

        while(true) {
            j = pos + 1;
            while(true) {
                j &= mask;
                curr = table[j];
                if (curr == null) {
                    table[pos] = null;
                    return true;
                }
                s = hash(curr.hashCode()) & mask;
                // An entry at j whose home slot s lies cyclically within (pos, j] must stay where
                // it is; otherwise break moves it into pos, and the gap moves on to j.
                if (pos <= j) {
                    if (pos >= s) break;
                    if (s > j) break;
                }
                else {
                    if (pos >= s && s > j) break;
                }
                j++;
            }
            table[pos] = curr;
            pos = j;
        }
    }
}
