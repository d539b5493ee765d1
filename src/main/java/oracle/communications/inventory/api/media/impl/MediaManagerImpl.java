/*
 * Manages media entities and their links to specifications using the inherited entity helpers and
 * short-lived finders. Create, update and delete go through the given collection one entity at a
 * time. Each query opens its own finder and closes it in a finally block, so no finder outlives a
 * call. refreshLocalMedia builds on getAllMedia to write each stored media's bytes to a local
 * images folder.
 */
package oracle.communications.inventory.api.media.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.Media;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationMediaRel;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.media.MediaManager;
import oracle.communications.inventory.api.media.MediaSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.EntityField;

public class MediaManagerImpl extends BaseInvManager implements MediaManager {
	static protected Log log = LogFactory.getLog(MediaManager.class);

	@Override
	public Collection<Media> createMedia(Collection<Media> media) throws Exception {
		// Only media whose name is not already stored are created and returned, so the result can
		// be shorter than the input; a name clash is logged, not thrown.
		List<Media> list  = new ArrayList<Media>();

		for (Media m : media) {
			// Make sure name is not already used
			Finder finder = PersistenceHelper.makeFinder();
			boolean exists;

			try {
				@SuppressWarnings("unchecked")
				Collection<Media> found = finder.find(Media.class, "o.name = :nameParam", new String[]{"nameParam"}, new Object[]{m.getName()});

				exists = !found.isEmpty();
				if (exists) {
					log.error("media.already.exists", new Object[]{m.getName()});
				}
			} finally {
				if (finder != null) {
					finder.close();
					finder = null;
				}
			}

			if (!exists) {
				// The entity returned by createEntity is what goes into the result list.
				m = createEntity(m);
				list.add(m);
			}
		}

		return list;
	}

	@Override
	public void deleteMedia(Collection<Media> media) throws Exception {

		// A null collection is rejected at once; an empty one deletes nothing.
		if (media == null) 
			throw new IllegalArgumentException("media == null");

		for (Media m : media) {
			deleteEntity(m);
		}
	}

	@Override
	public Collection<Media> findMedia(MediaSearchCriteria criteria) throws Exception {

		Collection<Media> result = new ArrayList<Media>();

		CriteriaItem name = null;
		CriteriaItem contentType = null;

		// With null criteria, both items stay null when passed to QueryHelper.
		if (criteria != null) {
			name = criteria.getName();
			contentType = criteria.getContentType();
		}

		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(Media.class);

			StringBuilder filterStr = new StringBuilder();
			ArrayList<String> params = new ArrayList<String>();
			ArrayList<Object> values = new ArrayList<Object>();

			// params and values are filled side by side, so setParameters gets names and values at
			// matching indexes.
			QueryHelper.buildCriteriaItemFilter(name, filterStr, params, values);
			QueryHelper.buildCriteriaItemFilter(contentType, filterStr, params, values);

			finder.setJPQLFilter(filterStr.toString());

			// Parameters are set only when the helper collected some.
			if (!params.isEmpty()) {
				finder.setParameters(
						params.toArray(new String[params.size()]), 
						values.toArray(new Object[values.size()]));
			}

			finder.addAscendingOrdering(new String[]{"name"});

			Collection<Media> media = finder.findMatches();
			result.addAll(media);

		} finally {
			if (finder != null) 
				finder.close();
		}

		return result;
	}

	@Override
	public Collection<Media> getAllMedia() throws Exception {
		Collection<Media> result = new ArrayList<Media>();

		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(Media.class);
			finder.addAscendingOrdering(new String[]{"name"});

			List<EntityField> eagerFetchEntityFields = new ArrayList<EntityField>();
			eagerFetchEntityFields.add(Media._content);

			Collection<Media> media = finder.findMatches();
			result.addAll(media);

		} finally {
			if (finder != null) 
				finder.close();
		}

		return result;
	}

	@Override
	public Media makeMedia() throws InstantiationException, IllegalAccessException {
		return makeEntity(Media.class);
	}

	@Override
	public SpecificationMediaRel makeSpecificationMediaRel() throws InstantiationException, IllegalAccessException {
		return makeEntity(SpecificationMediaRel.class);
	}

	@Override
	public MediaSearchCriteria makeMediaSearchCriteria() throws InstantiationException, IllegalAccessException {
		return new MediaSearchCriteriaImpl();
	}

	@Override
	public Collection<Media> updateMedia(Collection<Media> media) throws Exception {
		List<Media> list = new ArrayList<Media>();

		// Null or empty input returns an empty list without touching the store.
		if (media != null && media.size() > 0) {
			for (Media m : media) {
				m = updateEntity(m);
				list.add(m);
			}
		}

		return list;
	}

	@Override
	public Media getMedia(String oid) throws Exception {
		// A ClassCastException follows if the id belongs to an entity that is not a Media.
		return (Media) getObjectById(oid);
	}

	@Override
	public Media getMediaForSpecification(String oid, String mediaType) {
		Specification spec = (Specification) getObjectById(oid);

		Media m = null;

		// Returns the media of the first link whose media type equals mediaType, in the set's
		// iteration order, or null if none matches.
		Set<SpecificationMediaRel> smr = spec.getMedia();
		for (SpecificationMediaRel mr : smr) {
			if (mr.getMediaType().equals(mediaType)) {
				m = mr.getMedia();
				break;
			}
		}

		return m;
	}

	@Override
	public Media getMediaForName(String name) {
		Media m = null;
		Finder finder = PersistenceHelper.makeFinder();

		try {
			// If several media share the name, the first one the finder returns is used; null if
			// none.
			Collection<Media> found = finder.find(Media.class, "o.name =:nameParam", new String[]{"nameParam"}, new Object[]{name});
			if (found != null && !found.isEmpty()) {
				m = found.iterator().next();
			}
		} finally {
			if (finder != null) {
				finder.close();
				finder = null;
			}
		}

		return m;
	}

	@Override
	public Collection<SpecificationMediaRel> createSpecificationMediaRel(Collection<SpecificationMediaRel> media) throws Exception {
		List<SpecificationMediaRel> list  = new ArrayList<SpecificationMediaRel>();

		// Unlike createMedia, no duplicate check is made; every link is created as given.
		for (SpecificationMediaRel m : media) {
			m = createEntity(m);
			list.add(m);
		}

		return list;
	}

	@Override
	public void deleteSpecificationMediaRel(Collection<SpecificationMediaRel> media) throws Exception {
		if (media == null) 
			throw new IllegalArgumentException("media == null");

		for (SpecificationMediaRel m : media) {
			deleteEntity(m);
		}
	}

	@Override
	public void refreshLocalMedia() throws Exception {
		List<Media> media = new ArrayList<Media>();
		// Writes one file per stored media, replacing any file with the same name.
		media.addAll(getAllMedia());

		for (Media m : media) {
			// The part after the first slash becomes the file extension: for "image/png" with oid
			// X the file is images/X.png. With no slash, indexOf gives -1 and the whole type is
			// used.
			String contentType = m.getContentType().substring(m.getContentType().indexOf("/") + 1);
			File f= new File(System.getProperty("uim.home") + "/images/" + m.getOid() + "." + contentType);
			// The file is created or truncated even when content is empty, which leaves a
			// zero-length file; try-with-resources closes the stream if the write fails.
			try (FileOutputStream bos = new FileOutputStream(f)) {
				byte[] content = m.getContent();
				if (content != null && content.length > 0) {
					bos.write(m.getContent());
				}
			}
		}
	}
}
