/*
 * Maps each key to a list of values, creating lists on demand and flattening all pairs into
 * immutable entries on request.
 */
package analytics.flurry;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MultiMap<K, V> {
    /**
     * Never assigned here, so it stays 0 and new lists use ArrayList's default capacity.
     */
    private int initialListCapacity;
    public final Map<K, List<V>> map = new HashMap<>();

    /**
     * Follows the HashMap's key order, with each key's values in insertion order; put("a",1) then
     * put("a",2) yields (a,1),(a,2).
     */
    public final Collection<Map.Entry<K, V>> entries() {
        List<Map.Entry<K, V>> out = new ArrayList<>();
        for (Map.Entry<K, List<V>> entry : this.map.entrySet()) {
            for (V value : entry.getValue()) {
                out.add(new AbstractMap.SimpleImmutableEntry<>(entry.getKey(), value));
            }
        }
        return out;
    }

    /**
     * With create false, a missing key returns null, not an empty list.
     */
    public final List<V> getOrCreate(K key, boolean create) {
        List<V> list = this.map.get(key);
        if (create && list == null) {
            list = this.initialListCapacity > 0 ? new ArrayList<>(this.initialListCapacity) : new ArrayList<>();
            this.map.put(key, list);
        }
        return list;
    }

    public final void put(K key, V value) {
        // Null keys are dropped without notice; null values are stored.
        if (key == null) {
            return;
        }
        List<V> list = getOrCreate(key, true);
        list.add(value);
    }
}
