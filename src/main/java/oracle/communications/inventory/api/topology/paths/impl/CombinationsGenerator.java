package oracle.communications.inventory.api.topology.paths.impl;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * This class generates all the combinations possible for a given number of
 * elements and a given number of combinations formed at a time.
 */
public class CombinationsGenerator {

	/**
	 * This method generates all combinations from Cr number of combinations of
	 * given elements.
	 *
	 * @param elements
	 *            The elements provided for generating combinations of
	 * @param r
	 *            The number of elements in a combination
	 * @return The list containing combinations for given elements and given
	 *         number of elements in a combination
	 * @throws IllegalArgumentException
	 *             The exception is thrown if inputs are wrong
	 */
	public List<Long[]> generateCombinations(Long[] elements, int r) throws IllegalArgumentException {
		// A null elements array fails here with a NullPointerException.
		int n = elements.length;
		if (r > n) {
			throw new IllegalArgumentException("r can not be greater than n in C(n,r)");
		}
		if (r < 0) {
			throw new IllegalArgumentException("r can not be -ve in C(n,r)");
		}

		// Combinations are built by index, so duplicate element values give combinations with
		// equal contents.
		final LinkedList<Long[]> listOfEdgeNamesArrays = new LinkedList<Long[]>();
		// c[1..r] hold ascending element indexes and c[r+1] = n is a sentinel; c[0] is never read.
		// For n = 4, r = 2 the output is {0,1}, {0,2}, {1,2}, {0,3}, {1,3}, {2,3}, which is C(4,2)
		// = 6.
		int[] c = new int[r + 2];
		Arrays.fill(c, 0);

		for (int j = 1; j <= r; j++) {
			c[j] = j - 1;
		}

		c[r + 1] = n;
		c[0] = 0;
		// With r = 0 one empty array is returned.
		doProcessing(listOfEdgeNamesArrays, elements, c, r);
		return listOfEdgeNamesArrays;
	}

	/**
	 * This method records the current combination of edge names and advances
	 * the index array to the next combination.
	 *
	 * @param listOfEdgeNamesArrays
	 *            The list of arrays of edge names which results in forming each
	 *            set
	 * @param elements
	 *            The elements provided for generating combinations of
	 * @param c
	 *            c is the array of element indexes of the current combination,
	 *            padded with sentinels at both ends
	 * @param r
	 *            Cr where it is the size of each combination set
	 */
	private void doProcessing(List<Long[]> listOfEdgeNamesArrays, Long[] elements, int[] c, int r) {

		
		// Reset each leading index that touches its right neighbour to its lowest value, then
		// raise the first one that has room.
		int i;
		while (true) {
		visitCombinations(listOfEdgeNamesArrays, elements, c, 1, r);
		for (i = 1; i < c.length - 1; i++) {
			if (c[i] + 1 == c[i + 1]) {
				c[i] = i - 1;
			} else {
				break;
			}
		}

		// The loop ran past c[r] without a break, so the last combination has been recorded.
		if (i > r) {
			return;
		}
		c[i] = c[i] + 1;
	
		// Loop back to record the next combination; stack depth does not grow with the count.
		}

	}

	/**
	 * This method is responsible for generating each set of arrays each
	 * containing combination of edge names
	 *
	 * @param listOfEdgeNamesArrays
	 *            The list of arrays of edge names which results in forming each
	 *            set
	 * @param elements
	 *            The elements provided for generating combinations of
	 * @param c
	 *            c is the array of element indexes of the current combination,
	 *            padded with sentinels at both ends
	 * @param i
	 *            i is an incrementing counter
	 * @param r
	 *            Cr where it is the size of each combination set
	 */
	private void visitCombinations(List<Long[]> listOfEdgeNamesArrays, Long[] elements, int[] c, int i, int r) {
		// Each call gets a fresh array, so later changes to c do not alter recorded combinations.
		// Only i = 1 fills all r slots.
		final Long[] combination = new Long[r];
		int count = 0;
		for (int j = i; j <= r; j++) {
			combination[count] = elements[c[j]];
			count++;
		}
		listOfEdgeNamesArrays.add(combination);
	}

}
