/*
 * Finds, inspects and deletes Tag entities through JPQL finders made by PersistenceHelper.
 * findTags turns the name and description criteria items into one JPQL filter with named
 * parameters, sorts by name and hands the finder to the inherited findMatches. getSpecifications
 * joins specifications through their tags relation to match a single tag name. deleteTags calls
 * getSpecifications for each tag before deleting it, so a tag still linked to a specification is
 * rejected. Both query methods close their finder and call RequestPolicyHelper.checkPolicy in a
 * finally block, so this runs whether the query succeeds or throws.
 */
package oracle.communications.inventory.api.tag.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.Tag;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.tag.TagManager;
import oracle.communications.inventory.api.tag.TagSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * The implementation class for <code>TagManager</code>.
 */

public class TagManagerImpl extends BaseInvManager implements TagManager
{

	// Logger object which has to be shared
   protected static Log log = LogFactory.getLog(TagManager.class);

	/**
	 * Read once when the instance is built, so a later change to the log level is not seen by this
	 * manager.
	 */
	private final boolean isDebugEnabled = log.isDebugEnabled();

	public TagManagerImpl()
	{
		super();
	}


	@Override
	public TagSearchCriteria makeTagSearchCriteria()
	{
		return new TagSearchCriteriaImpl();
	}


	@Override
	public List<Tag> findTags(TagSearchCriteria criteria)
			throws ValidationException
	{

		if (isDebugEnabled)
			log.debug("", "Start of findTags API");

		// A null criteria is reported through log.validationException under the
		// tag.searchCriteriaIsNull key before any finder is made.
		if (criteria == null)
			log.validationException("tag.searchCriteriaIsNull",
					new ValidationException());

		List<Tag> result = null;
		Finder finder = null;
		try
		{
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(Tag.class);

			StringBuilder filterStr = new StringBuilder("");
			ArrayList<String> params = new ArrayList<String>();
			ArrayList<Object> values = new ArrayList<Object>();

			// Both items append to the same filter text and the same params and values lists,
			// which keeps each parameter name paired with its value by index.
			QueryHelper.buildCriteriaItemFilter(criteria.getName(), filterStr,
					params, values);
			QueryHelper.buildCriteriaItemFilter(criteria.getDescription(), filterStr,
					params, values);
			// The criteria's range is applied to the finder directly, not through the filter text.
			QueryHelper.buildRange(criteria, finder);

			finder.addAscendingOrdering(new String[]
			{ "name" });

			finder.setJPQLFilter(filterStr.toString());
			// Parameters are set only when at least one criteria item added one; the two lists are
			// turned into arrays of equal length.
			if (!params.isEmpty())
			{
				finder.setParameters(params.toArray(new String[params.size()]),
						values.toArray(new Object[values.size()]));
			}

			// The finder is passed to the inherited findMatches together with the criteria, and
			// its result is copied into a new list of the same size.
			Collection<Tag> tags = findMatches((InventoryFinder) finder, criteria);
			result = new ArrayList<Tag>(tags.size());
			result.addAll(tags);
		}
		finally
		{
			if (isDebugEnabled)
				log.debug("", "End of findTags API");

			// The policy check runs before the finder is closed.
			RequestPolicyHelper.checkPolicy();
			if (finder != null)
				finder.close();
		}
		return result;
	}

	@Override
	public List<Specification> getSpecifications(String tagName)
			throws ValidationException
	{
		List<Specification> result = new ArrayList<>();
		if (isDebugEnabled)
			log.debug("", "Start of getSpecifications API");

		// A null or empty tag name returns the empty list without opening a finder.
		if (tagName == null || (tagName != null && tagName.isEmpty()))
			return result;

		Finder finder = null;
		try
		{
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(Specification.class);

			StringBuilder filterStr = new StringBuilder("");
			ArrayList<String> params = new ArrayList<String>();
			ArrayList<Object> values = new ArrayList<Object>();
			// Joins each Specification to its tags relation and then to the related tag, so the
			// filter can match on tag.name.
			finder.addJPQLJoin("tags tagSpecRel");
			finder.addJPQLJoin(false, "tagSpecRel.tag tag");
			filterStr.append("tag.name = :tagName");
			params.add("tagName");
			values.add(tagName);
			// The EclipseLink hint turns off outer joining of subclass tables for this inheritance
			// query.
			finder.addHint("eclipselink.inheritance.outer-join", "false");
			finder.setJPQLFilter(filterStr.toString());
			if (!params.isEmpty())
			{
				finder.setParameters(params.toArray(new String[params.size()]),
						values.toArray(new Object[values.size()]));
			}

			List<Specification> specs = (List) finder.findMatches();
			result.addAll(specs);

		}
		finally
		{
			if (isDebugEnabled)
				log.debug("", "End of getSpecifications API");

			RequestPolicyHelper.checkPolicy();
			if (finder != null)
				finder.close();
		}
		return result;
	}

	@Override
	public void deleteTags(Collection<Tag> tags)
			throws ValidationException
	{

		if (isDebugEnabled)
			log.debug("", "Start of deleteTag API");

		// The collection itself must not be null; null entries inside it are skipped by the loop.
		Utils.checkNull(tags, log, "", "tag.tagListIsNull");

		for (Tag tag : tags)
		{
			if (tag == null)
				continue;

			// Each tag is checked and deleted before the next one is looked at, so when a later
			// tag fails validation, deleteEntity has already been called for the earlier ones.
			validateRelationships(tag);
			deleteEntity(tag);
		}

		if (isDebugEnabled)
			log.debug("", "End of deleteTags API");

	}

	/**
	 * Reuses getSpecifications on the tag's name; any linked specification raises
	 * tag.cannotDeleteRelationshipsExist with the name. A tag whose name is null or empty always
	 * passes, because getSpecifications returns an empty list for it.
	 */
	private void validateRelationships(Tag tag)
			throws ValidationException
	{

		List<Specification> specs = getSpecifications(tag.getName());
		if (specs.size() > 0)
			log.validationException("tag.cannotDeleteRelationshipsExist",
					new IllegalArgumentException(), tag.getName());

	}


}
