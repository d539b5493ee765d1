package oracle.communications.inventory.api.tag;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.Tag;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * The <code>TagManager</code> interface provides for the Tag.
 */

public interface TagManager extends InventoryManager
{

	/**
	 * Creates a TagSearchCriteria.
	 *
	 * @return an object that implements the TagSearchCriteria interface
	 */
	TagSearchCriteria makeTagSearchCriteria();

	/**
	 * Finds Tags.
	 *
	 * @param criteria
	 *           collection of search criteria used to find tags
	 *
	 * @return a List of Tag objects.
	 * @throws ValidationException
	 *            if there is a validation error
	 */
	List<Tag> findTags(TagSearchCriteria criteria)
			throws ValidationException;

	/**
	 * Get Specifications associated with a given tag name
	 *
	 * @param tagName
	 *           tag name
	 * @return a List of Specification objects
	 * @throws ValidationException
	 *            if there is a validation error
	 */
	List<Specification> getSpecifications(String tagName)
			throws ValidationException;

	/**
	 * Delete Collection of tags.
	 *
	 * @param tagList
	 *           Collection of tags to be deleted
	 * @throws ValidationException
	 *            if there is a validation error
	 */
	void deleteTags(Collection<Tag> tagList)
			throws ValidationException;

}
