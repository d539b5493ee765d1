/*
 * Serializable holder for one flag saying whether analysis results fall in a gap; false until set.
 */
package oracle.communications.inventory.api.connectivity;

import java.io.Serializable;

public class AnalysisResults implements Serializable {
	
	private boolean resultsInGap;
	
	public void setResultsInGap(boolean resultsInGap) {
		this.resultsInGap = resultsInGap;
	}
	public boolean isResultsInGap() {
		return this.resultsInGap;
	}

}
