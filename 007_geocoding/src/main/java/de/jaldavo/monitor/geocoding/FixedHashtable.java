/*
 * A Hashtable capped at a maximum number of keys. Once the cap is reached, put removes one entry,
 * the first key the table's own hash-order enumeration yields, which is not necessarily the
 * oldest. putAll rejects any map larger than the cap.
 */
package de.jaldavo.monitor.geocoding;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public class FixedHashtable<K,V> extends Hashtable<K,V> {

	private static final long serialVersionUID = 1L;
	
	private int max_capacity;
	
	public FixedHashtable(int max_capacity){
		super();
		this.max_capacity = max_capacity;
	}
	
	@Override
	public synchronized V put(K key, V value) {
		// The check ignores whether the key is already present, so overwriting an existing key at
		// the cap still removes an entry, which can be that same key.
		if (keySet().size() >= max_capacity) {
			Enumeration<?> keys = keys();
			remove(keys.nextElement());
		}
		return super.put(key, value);
	}
	
	@Override
	public synchronized void putAll(Map<? extends K, ? extends V> map) {
		if (map.size() > max_capacity) {
			// Only a map larger than the whole cap is refused; entries already in the table are
			// not counted here.
			throw new RuntimeException(Messages.FixedHashtable_TooManyElements);
		}
		super.putAll(map);
	}
	
}
