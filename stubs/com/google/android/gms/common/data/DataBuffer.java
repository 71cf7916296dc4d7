/* Stand-in for Google Play services' DataBuffer (the client library is not served): a released list. */
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataBuffer<T> implements Iterable<T> {

	private List<T> items;

	public DataBuffer(List<T> items) {
		this.items = new ArrayList<T>(items);
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public T get(int position) {
		return items.get(position);
	}

	public void release() {
		items = null;
	}

	@Override
	public Iterator<T> iterator() {
		return items.iterator();
	}
}
