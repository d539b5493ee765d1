/*
 * Carries the settings for an import: commit size, how duplicates are handled, which relationships
 * are brought in, and the queries to run. The duplicate and relationship setters compare
 * case-insensitively and store one of the class constants. Null or unrecognized text falls back to
 * Update and Meta.
 */
package oracle.communications.inventory.api.common.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to hold the import instructions.
 */
public class ImportInstructions
{
	
	private int commitSize;
	/**
	 * This is the default commit size used by the no-argument constructor.
	 */
	public static final int COMMIT_SIZE = 1000;

	private String relationshipsToInclude;

	public static final String RELATION_ALL = "All";
	public static final String RELATION_DATA = "Data";
	public static final String RELATION_META = "Meta";
	public static final String RELATION_NONE = "None";

	private String duplicateAction;
	public static final String DUPLICATE_ERROR = "Error";
	public static final String DUPLICATE_IGNORE = "Ignore";
	public static final String DUPLICATE_UPDATE = "Update";
	public static final String DUPLICATE_NEW = "New";
	/**
	 * These strings match the field names and serve as keys naming each instruction.
	 */
	public final static String INSTRUCTION_SIZE = "commitSize";
	public final static String INSTRUCTION_DUPLICATE = "duplicateAction";
	public final static String INSTRUCTION_RELATIONSHIP = "relationshipsToInclude";

	private List<String> queries;

	/**
	 * Constructs an ImportInstructions object.
	 * 
	 */
	public ImportInstructions()
	{
		this.commitSize = COMMIT_SIZE;
		// The default instance starts with an empty, mutable query list rather than null.
		this.queries = new ArrayList<String>();
		this.duplicateAction = DUPLICATE_UPDATE;
		this.relationshipsToInclude = RELATION_META;
	}

	/**
	 * The queries list is stored as given, not copied, and commitSize is taken without any range
	 * check.
	 */
	public ImportInstructions(List<String> queries, String duplicationAction,
			String relationshipTypes, int commitSize)
	{
		this.commitSize = commitSize; 
		this.queries = queries;
		// Going through the setters means null or unknown action and relationship text is
		// normalized just as for later calls.
		setDuplicateAction(duplicationAction);
		setRelationshipsToInclude(relationshipTypes);
	}

	public int getCommitSize()
	{
		return this.commitSize;
	}

	/**
	 * Any int is accepted, including zero or negative values.
	 */
	public void setCommitSize(int size)
	{
		this.commitSize = size;
	}

	public String getDuplicateAction()
	{
		return duplicateAction;
	}

	public void setDuplicateAction(String action)
	{
		// For example, "ignore" is stored as "Ignore", while "skip" or null both become "Update".
		if (null == action)
		{
			this.duplicateAction = DUPLICATE_UPDATE;
			return;
		}

		if (DUPLICATE_ERROR.equalsIgnoreCase(action))
		{
			this.duplicateAction = DUPLICATE_ERROR;
		}
		else if (DUPLICATE_IGNORE.equalsIgnoreCase(action))
		{
			this.duplicateAction = DUPLICATE_IGNORE;
		}
		else if (DUPLICATE_NEW.equalsIgnoreCase(action))
		{
			this.duplicateAction = DUPLICATE_NEW;
		}
		else
		{
			this.duplicateAction = DUPLICATE_UPDATE;
		}
	}

	public List<String> getQueries()
	{
		return queries;
	}

	public void setQueries(List<String> queries)
	{
		this.queries = queries;
	}

	public String getRelationshipsToInclude()
	{
		return relationshipsToInclude;
	}

	public void setRelationshipsToInclude(String types)
	{
		// For example, "data" is stored as "Data", while null or "meta-only" both become "Meta".
		if (null == types)
		{
			this.relationshipsToInclude = RELATION_META;
			return;
		}

		if (RELATION_ALL.equalsIgnoreCase(types))
		{
			this.relationshipsToInclude = RELATION_ALL;
		}
		else if (RELATION_DATA.equalsIgnoreCase(types))
		{
			this.relationshipsToInclude = RELATION_DATA;
		}
		else if (RELATION_NONE.equalsIgnoreCase(types))
		{
			this.relationshipsToInclude = RELATION_NONE;
		}
		else
		{
			this.relationshipsToInclude = RELATION_META;
		}
	}
}
