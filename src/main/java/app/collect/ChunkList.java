/*
 * Stores objects in a chain of arrays and replays them in insertion order to a Subscriber or a
 * Matcher, stopping early. add extends the chain at tail, while accept and forEachWhile walk it
 * from head until they reach a null slot.
 */
package app.collect;

import io.reactivex.functions.Predicate;
import io.reactivex.internal.util.NotificationLite;
import org.reactivestreams.Subscriber;

// Chunks of chunkSize elements; the extra last slot of each chunk links to the next chunk.
public class ChunkList {
    /**
     * Count of filled slots in the tail chunk only, not in the whole list.
     */
    int size;
    final int chunkSize;
    final Object[] head;
    Object[] tail;

    public ChunkList(int chunk) {
        chunkSize = chunk;
        head = new Object[chunk + 1];
        tail = head;
    }

    public boolean accept(Subscriber subscriber) {
        Object[] chunk = head;
        final int N = chunkSize;
        while (chunk != null) {
            for (int i = 0; i < N; ++i) {
                Object element = chunk[i];
                if (element == null) break;
                // acceptFull returns true on a terminal notification, which ends the replay with
                // true.
                if (NotificationLite.acceptFull(element, subscriber)) return true;
            }
            chunk = (Object[]) chunk[N];
        }
        return false;
    }

    public void add(Object element) {
        Object[] last = tail;
        int size = this.size;
        final int chunkSize = this.chunkSize;
        // When the tail is full, a new array is linked in: with chunkSize 4, the fifth add stores
        // a new 5-slot array at tail[4], puts the element at index 0 and sets size to 1.
        if (size == chunkSize) {
            last = new Object [chunkSize + 1];
            tail[chunkSize] = last;
            tail = last;
            size = 0;
        }
        last[size++] = element;
        this.size = size;
    }
    
    public void forEachWhile(Matcher matcher) {
        Object[] chunk = head;
        final int N = chunkSize;
        while (chunk != null) {
            for (int i = 0; i < N; ++i) {
                Object element = chunk[i];
                if (element == null) break;
                if (matcher.test(element)) return;
            }
            chunk = (Object[]) chunk[N];
        }
    }

    public void setFirst(Object value) {
        head[0] = value;
    }

    public interface Matcher extends Predicate {
        @Override
        boolean test(Object t);
    }
}
