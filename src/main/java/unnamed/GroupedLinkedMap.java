/*
 * Keeps one Entry per key both in a HashMap and in a circular doubly linked list around a sentinel
 * head. get moves a key's entry to the front, put links a new key's entry at the back, and
 * removeLast walks from the back, dropping empty entries until one yields a value. When a key is
 * already present, the key passed in goes to offer(), because the stored entry keeps the key it
 * was created with.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps keys to lists of values and pops the most recently added value for a key, while keeping
 * the keys in LRU order so that {@link #removeLast()} returns a value of the least recently used key.
 */
class GroupedLinkedMap {

    /**
     * Sentinel of the list: head.next is the front and head.prev the back, and in an empty list
     * both point at head.
     */
    private final Entry head = new Entry();

    private final Map entries = new HashMap();

    private void moveToFront(Entry entry) {
        unlink(entry);
        entry.prev = head;
        entry.next = head.next;
        link(entry);
    }

    private void addLast(Entry entry) {
        unlink(entry);
        entry.prev = head.prev;
        entry.next = head;
        link(entry);
    }

    /**
     * On a fresh Entry, prev and next are the entry itself, so this is a no-op; the entry's own
     * pointers are left as they were.
     */
    private static void unlink(Entry entry) {
        Entry prev = entry.prev;
        Entry next = entry.next;

        prev.next = next;
        next.prev = prev;
    }

    private static void link(Entry entry) {
        Entry next = entry.next;
        next.prev = entry;
        entry.prev.next = entry;
    }

    public Object get(PoolKey key){
        Entry entry = (Entry) entries.get(key);
        if (entry == null) {
            // A miss still creates and fronts an empty entry, so this call returns null and the
            // key stays mapped until removeLast discards the empty entry.
            entry = new Entry(key);
            entries.put(key, entry);
        } else {
            key.offer();
        }

        moveToFront(entry);
        return entry.pop();
    }

    public void put(PoolKey key, Object value) {
        Entry entry = (Entry) entries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            // New keys go to the back, so removeLast reaches them before keys that have since been
            // fetched through get.
            addLast(entry);
            entries.put(key, entry);
        } else {
            key.offer();
        }

        entry.add(value);
    }

    public Object removeLast() {
        Entry last = head.prev;

        while (!last.equals(head)) {
            Object removed = last.pop();
            if (removed != null) {
                return removed;
            }
            // unlink leaves last.prev untouched, which lets the loop step to the previous entry
            // below.
            unlink(last);
            entries.remove(last.key);

            ((PoolKey) last.key).offer();

            last = last.prev;
        }

        return null;
    }
    

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");


        boolean hadAtLeastOneItem = false;
        Entry current = head.next;
        while (!current.equals(head)) {
            hadAtLeastOneItem = true;
            sb.append('{').append(current.key).append(':').append(current.size()).append("}, ");

            current = current.next;
        }
        if (hadAtLeastOneItem) {
            // Cuts the trailing ", ", so keys a with 2 values and b with 1 give "GroupedLinkedMap(
            // {a:2}, {b:1} )".
            sb.delete(sb.length() - 2, sb.length());
        }

        return sb.append(" )").toString();
    }

    private static class Entry {
        final Object key;

        private List values;

        Entry prev = this;
        Entry next = this;

        Entry() {
            this(null);
        }

        Entry(Object key) {
            this.key = key;
        }

        public void add(Object value) {
            if (values == null) {
                values = new ArrayList();
            }
            values.add(value);
        }
        /**
         * Values come back last in, first out.
         */
        public Object pop() {
            final int size = size();
            return size > 0 ? values.remove(size - 1) : null;
        }

        public int size() {
            return values != null ? values.size() : 0;
        }
    }
}
