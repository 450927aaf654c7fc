package MainLibrary;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list whose elements are removed in constant time: the last element takes the place of the
 * removed one, so the order is not kept. It holds each element once.
 */
class IndexedList<E> extends AbstractList<E> {

	private ArrayList<E> elements = new ArrayList<E>();
	/**
	 * Maps each element to its position, using the elements' equals and hashCode.
	 */
	private HashMap<Object, Integer> index = new HashMap<Object, Integer>();

	@Override
	public E get(int i) {
		return elements.get(i);
	}

	@Override
	public int size() {
		return elements.size();
	}

	@Override
	public boolean add(E e) {
		// A duplicate is refused and add returns false.
		if (index.containsKey(e)) {
			return false;
		}
		index.put(e, elements.size());
		return elements.add(e);
	}

	@Override
	public E remove(int i) {
		E e = elements.get(i);
		// Example: removing index 1 from [a,b,c,d] gives [a,d,c].
		E last = elements.remove(elements.size() - 1);
		index.remove(e);
		// When the last element was removed, nothing is moved.
		if (i < elements.size()) {
			elements.set(i, last);
			index.put(last, i);
		}
		return e;
	}

	@Override
	public boolean remove(Object o) {
		Integer i = index.get(o);
		if (i == null) {
			return false;
		}
		remove((int) i);
		return true;
	}

	@Override
	public boolean contains(Object o) {
		return index.containsKey(o);
	}

	@Override
	public void clear() {
		elements.clear();
		index.clear();
	}
}
