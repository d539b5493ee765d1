/*
 * Unchecked exception that carries, beside its message, three growing lists of info, warning and
 * error texts.
 */
package oracle.communications.inventory.api.exception;

import java.util.ArrayList;
import java.util.List;

public class WSRuntimeException extends RuntimeException{
	private static final long serialVersionUID = -1989454877322213921L;

	public WSRuntimeException(String exception){
		super(exception);
	}
	
	/**
	 * Each list starts empty, and the getters return the live list, so texts can be added through
	 * addInfo, addWarning and addError or directly.
	 */
	List<String> info = new ArrayList<String>();
	List<String> warning = new ArrayList<String>();
	List<String> error = new ArrayList<String>();

	public List<String> getError() {
		return error;
	}

	public List<String> getInfo() {
		return info;
	}

	public List<String> getWarning() {
		return warning;
	}
	
	public void addInfo(String s){
		info.add(s);
	}

	public void addWarning(String s){
		warning.add(s);		
	}

	public void addError(String s){
		error.add(s);		
	}
}
