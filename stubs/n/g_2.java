package n;

import java.util.LinkedHashMap;

/** Stand-in for androidx SimpleArrayMap: a map in insertion order, a copy constructor, i = keyAt. */
public class g_2<K, V> extends LinkedHashMap<K, V> {
    public g_2() {
    }

    public g_2(g_2<K, V> map) {
        super(map);
    }

    public K i(int index) {
        int n = 0;
        for (K key : keySet()) {
            if (n++ == index) {
                return key;
            }
        }
        throw new IndexOutOfBoundsException("index " + index + ", size " + size());
    }
}
