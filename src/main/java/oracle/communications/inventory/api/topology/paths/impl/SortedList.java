package oracle.communications.inventory.api.topology.paths.impl;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * Keeps elements ordered by the comparator, or by natural order when it is null, in which case E
 * must be Comparable. The smallest element is always first.
 */
public class SortedList < E > {
	
	//Stores the elements in the sorted list
	private LinkedList <E> elements = new LinkedList<>();
	
	/*
	 * The comparator that defines the sort order of the elements.
	 */
	private Comparator <? super E> comparator = null;
	
	/**
	 * Constructor
	 * Default Constructor
	 */
	public SortedList(){
		// Do nothing.
	}
	
	/**
	 * Constructor
	 * @param comparatorObject The object of comparator class which overrides
	 * 						   the compare method.
	 */
	public SortedList(Comparator <? super E> comparatorObject){
		this.comparator = comparatorObject;
	}
	
	public SortedList(LinkedList<E> elements, Comparator<? super E> comparator) {
		// The given list is used directly and sorted in place.
		this.elements = elements;
		this.comparator = comparator;
		sort();
	}

	/* Adds the element at the end of linked list and sort the list
	 * (PROCESS ONE ELEMENT) 
	 */
	public void offer(E element) {
		elements.addLast(element);
		// The whole list is re-sorted on every insert. The sort is stable, so equal elements keep
		// their insertion order.
		sort();
	}

	/*
	 * Removes and Returns the node with the lowest value from the list
	 * therefore First element of list is always the lowest(Since list is sorted)
	 * State of Linked list not saved -- POP mechanism
	 */
	public E poll() {
		// On an empty list this throws NoSuchElementException, as peek does, so check isEmpty
		// first.
		return elements.removeFirst();
	}
	
	/*
	 * Checks element but State of Linked list saved
	 */
	public E peek() {
		return elements.getFirst();
	}
	
	/**
	 * Checks whether the list is empty or not
	 */
	
	public boolean isEmpty(){
		return elements.isEmpty();
	}
	
	/**
	 * Checks whether the list contains a particular element or not
	 */
	public boolean contains(E element){
		return elements.contains(element);
	}
	
	/**
	 * Removes the element from the list and
	 * returns true if element removed
	 */
	public boolean remove(E element){
		boolean isRemoved = false;
		if(this.contains(element)){
			elements.remove(element);
			isRemoved = true;
			sort();
		}
		return isRemoved;
	}
	
	/**
	 * Replaces the equal element in place without re-sorting; always returns false.
	 */
	public boolean update(E element) {
		boolean status = false;
		int i = elements.indexOf(element);
		if(i != -1){
			// The order is left as it was, so a changed sort key only takes effect at the next
			// offer or remove.
			elements.set(i, element);
			status = false;
		}
		return status;
		
	}
	
	/*
	 * Represents the linked list as a String
	 */
	@Override
	public String toString(){
		return elements.toString();
	}
	
	/*
	 * Sort the linked list of nodes using the Comparator
	 * defined
	 */
	private void sort(){			
		Collections.sort(elements, comparator);
	}	
}
