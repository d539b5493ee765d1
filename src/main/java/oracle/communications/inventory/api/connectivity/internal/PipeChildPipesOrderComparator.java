/*
 * Orders pipes by the child order value on their parent pipe relationship. Null pipes sort first,
 * then pipes that have no parent relationship, then the rest by that order.
 */
package oracle.communications.inventory.api.connectivity.internal;

import java.util.Comparator;

import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeRel;

/**
 * Custom comparator to compare Pipes using the getParentPipe().getChildPipes_order()
 * property.
 */
public class PipeChildPipesOrderComparator implements Comparator<Pipe> {

	@Override
	public int compare(Pipe firstPipe, Pipe secondPipe) {
		
		int result = 0;

		// A null pipe sorts before a non-null one, and two nulls compare equal.
		if (firstPipe == null && secondPipe == null) {
			result = 0;
		} else if (firstPipe == null && secondPipe != null) {
			result = -1;
		} else if (firstPipe != null && secondPipe == null) {
			result = 1;
		} else {
			
			PipeRel firstPipeRel  = firstPipe.getParentPipe();
			PipeRel secondPipeRel = secondPipe.getParentPipe();

			// A pipe without a parent relationship ranks before one that has it; the next check
			// only replaces this result when both relationships exist.
			if (firstPipeRel == null && secondPipeRel == null) {
				result = 0;
			} else if (firstPipeRel == null && secondPipeRel != null) {
				result = -1;
			} else if (firstPipeRel != null && secondPipeRel == null) {
				result = 1;
			} 

			// Order values are compared numerically, so orders 3 and 5 give a negative result and
			// order 3 sorts first.
			if ( firstPipeRel != null && secondPipeRel != null ) {
				Integer firstChannelNumber  = new Integer(firstPipeRel.getChildPipes_order());
				Integer secondChannelNumber = new Integer(secondPipeRel.getChildPipes_order());
				result = firstChannelNumber.compareTo(secondChannelNumber);	
			}
			
		}

		return result;
	}

}
