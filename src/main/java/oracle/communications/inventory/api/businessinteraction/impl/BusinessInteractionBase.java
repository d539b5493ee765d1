package oracle.communications.inventory.api.businessinteraction.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.transaction.UserTransaction;

import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionItemSearchCriteria;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.PlaceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.exception.DeletedObjectException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.framework.security.impl.UserContext;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.entity.impl.ServiceConfigurationVersionDAO;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public abstract class BusinessInteractionBase extends BaseInvManager
{
	/** Sets up the Inventory Log. */
	protected static final Log log = LogFactory.getLog(BusinessInteractionManager.class);
	
	/** Page Size for finders. */
	protected static final long PAGE_SIZE = 50;

	/**
	 * Validate that a BusinessInteraction exists and is an active state.
	 *
	 * @param bi The BusinessInteraction to be checked.
	 * @return True if bi is not null and in ACTIVE state.
	 * @throws ValidationException
	 */
	protected boolean isBusinessInteractionActive(BusinessInteraction bi)
		throws ValidationException
	{
		if (!validateBusinessInteractionExists(bi))
		{
			return false;
		}
		if (ObjectState.ACTIVE.equals(bi.getObjectState()))
		{
			return true;
		} 
		else
		{
			log.validationError("businessInteraction.busIntNotActive", bi.getId());
			return false;
		}
	}

	/**
	 * Validate BusinessInteraction exists and is not deleted.
	 *
	 * @param bi The BusinessInteraction to be checked.
	 * @return True if bi is not null, not deleted and has an id.
	 * @throws ValidationException
	 */
	protected boolean validateBusinessInteractionExists(BusinessInteraction bi)
		throws ValidationException
	{
		if (bi == null)
		{
			log.validationError("businessInteraction.isNull");
			return false;
		}
		else if (bi.isDeleted())
		{
			log.validationException("resource.deleted",
				new DeletedObjectException(), "Business Interaction");
			return false;
		}
		else if (Utils.isEmpty(bi.getId()))
		{
			log.validationError("businessInteraction.idIsNull");
			return false;
		}
		Finder f = PersistenceHelper.makeFinder();
		if(f != null)
		{
			f.close();
		}
		return true;
	}

	/**
	 * ConfigurationVersion can't be PLACE, must exist, must not be CANCELLED, COMPLETED or PENDING_CANCEL
	 * and must not already be associated to a BusinessInteraction.
	 *
	 * @param configVersion The ConfigurationVersion to check.
	 * @return True if ConfigurationVersion is not null and in a valid transitional status.
	 * @throws ValidationException
	 */
	protected boolean isConfigurationVersionValid(InventoryConfigurationVersion configVersion)
		throws ValidationException
	{
		if (!validateConfigurationVersionExists(configVersion))
		{
			return false;
		}
		else if(configVersion instanceof PlaceConfigurationVersion)
		{
			log.validationError("businessInteraction.unsupportedConfigType", configVersion.getClass());
			return false;
		}
		else if ((configVersion.getConfigState() == ConfigurationStatus.CANCELLED) ||
			(configVersion.getConfigState() == ConfigurationStatus.COMPLETED) ||
			(configVersion.getConfigState() == ConfigurationStatus.PENDING_CANCEL))
		{
			// Versions that are CANCELLED, COMPLETED or PENDING_CANCEL cannot be added to a BI.
			log.validationError("configuration.configNotActive",
				configVersion.getDisplayInfo());
			return false;
		}

		InventoryFinder finder = null;
		Long count = 0L;
		try
		{
			finder = (InventoryFinder) PersistenceHelper.makeFinder();
			String className = null;
			// TOENTITYCLASS holds persisted class names. Service versions are matched by their DAO
			// class name; every other type is matched by the simple name of its runtime class.
			if (configVersion instanceof ServiceConfigurationVersion)
			{
				className = ServiceConfigurationVersionDAO.class.getSimpleName();
			}
			else
			{
				className = configVersion.getClass().getSimpleName();
			}

			//check whether the version is already referenced by a BI item
			String sqlString = "SELECT 1 FROM BUSINESSINTERACTIONITEM WHERE (((TOENTITYREF = ?) AND "
				+ "(TOENTITYCLASS   = ? )) AND (ENTITYCLASS = ?) AND (ROWNUM<2))";

			// Parameter order must match the three placeholders in the SQL. ROWNUM<2 stops the
			// query after the first matching row, so count can only be 0 or 1.
			finder.addParameter(1, configVersion.getEntityId());
			finder.addParameter(2, className);
			finder.addParameter(3, "BusinessInteractionItemDAO");

			@SuppressWarnings("unchecked")
			Collection<Object> results = finder.findByNativeSQL(sqlString);

			if (results != null && results.size() > 0)
			{
				for (Object row : results)
				{
					count = ((BigDecimal) row).longValue();
				}
			}
		} catch (Exception e)
		{
			// If the query throws, the association cannot be confirmed and the version fails the check.
			log.error("", e);
			return false;
		} finally
		{
			if(finder != null)
			{
				finder.close();
			}
		}

		if (count > 0)
		{
			BusinessInteractionManager biMgr = getBusinessInteractionManager();
			Collection<BusinessInteractionItem> biItems = biMgr.findBusinessInteractionItemsForItem(configVersion);
			// This is reached only when the query found a row, so at least one item is expected
			// here.
			BusinessInteractionItem biItem = biItems.iterator().next();

			log.validationError("configuration.versionAlreadyAssociatedToBi",
				configVersion.getDisplayInfo(), biItem.getBusinessInteraction().getDisplayInfo());
			return false;
		}
		return true;
	}

	/**
	 * Validate the ConfigurationVersion exists and is not deleted.
	 *
	 * @param configVers The ConfigurationVersion to be checked.
	 * @return True if Version is not Null or Deleted and has an id.
	 * @throws ValidationException
	 */
	protected boolean validateConfigurationVersionExists(InventoryConfigurationVersion configVers)
		throws ValidationException
	{
		if (configVers == null)
		{
			log.validationError("configuration.versionIsNull"); 
			return false;
		}
		else if (configVers.isDeleted())
		{
			log.validationException("resource.deleted", new DeletedObjectException(),
				"Inventory Configuration Version");
			return false;
		}
		else if (Utils.isEmpty(configVers.getId()))
		{
			log.validationError("service.idRequired", "Inventory Configuration Version");
			return false;
		}
		return true;
	}


	/**
	 * Finds all Configuration Versions associated to a BusinessInteraction Item(s).
	 *
	 * @param bi
	 */
	protected List<InventoryConfigurationVersion> getAssociatedConfigurationVersions(BusinessInteraction bi)
	{
		List<InventoryConfigurationVersion> cvList = new ArrayList<InventoryConfigurationVersion>();

		//find associations
		BusinessInteractionManager biMgr = getBusinessInteractionManager();

		BusinessInteractionItemSearchCriteria criteria = biMgr.makeBusinessInteractionItemSearchCriteria();
		CriteriaItem biCrit = criteria.makeCriteriaItem();
		biCrit.setValue(bi);
		criteria.setBusinessInteraction(biCrit);
		CriteriaItem actionCrit = criteria.makeCriteriaItem();
		actionCrit.setValue(BusinessInteractionItemAction.ASSOC_TO_CONFIG);
		criteria.setAction(actionCrit);

		List<BusinessInteractionItem> biItemList = biMgr.findBusinessInteractionItem(criteria);
		if (Utils.isEmpty(biItemList))
		{
			return cvList;
		}
		for (BusinessInteractionItem biItem : biItemList)
		{
			// Items whose target is not a configuration version are ignored.
			if (biItem.getToEntity() instanceof InventoryConfigurationVersion)
			{
				InventoryConfigurationVersion version = (InventoryConfigurationVersion) biItem.getToEntity();
				cvList.add(version);
			}
		}
		return cvList;
	}
	
	/**
	 * Cascading method to get children.
	 * @param bi
	 */
	protected static Set<BusinessInteraction> getChildBusinessInteractions(BusinessInteraction bi)
	{
		HashSet<BusinessInteraction> result = new HashSet<BusinessInteraction>();
		getChildBusinessInteractions(bi, result);
		return result;
	}

	/**
	 * Recursively get all children.
	 * @param bi
	 * @param result
	 */
	private static void getChildBusinessInteractions(BusinessInteraction bi, HashSet<BusinessInteraction > result)
	{
		// The set is shared across all recursion levels. A descendant reached by two paths is
		// stored once but its subtree is walked again.
		if (result == null)
		{
			return;
		}
		if (bi != null)
		{
			Collection<BusinessInteraction> children = bi.getChildBusinessInteractions();
			if (children != null)
			{
				for (BusinessInteraction child : children)
				{
					result.add(child);
					getChildBusinessInteractions(child, result);
				}
			}
		}
	}
	
	/**
	 * Filter BusinessInteractionList to remove duplicates.
	 * @param biList
	 */
	protected List<BusinessInteraction> filterDuplicates(Collection<BusinessInteraction> biList)
	{
		// Duplicates are judged by BusinessInteraction equals and hashCode. The order of the input
		// is not kept.
		Set<BusinessInteraction> filteredBiSet = new HashSet<BusinessInteraction>();
		filteredBiSet.addAll(biList);
		return new ArrayList<BusinessInteraction>(filteredBiSet);
	}

	/**
	 * Switch context given a businessInteractionId. Will be the live context if null.
	 *
	 * @param businessInteractionId the BI id to switch to.
	 * @param versionedEntity an entity live in the businessInteractionId context.
	 * @return a Versioned entity in the switched context.
	 * @throws IllegalArgumentException
	 */
	public Versioned switchContext(String businessInteractionId, Versioned versionedEntity)
		throws IllegalArgumentException
	{
		BusinessInteraction bi = null;
		if (businessInteractionId != null)
		{
			Finder finder = null;
			Collection col = null;

			try
			{

				finder = PersistenceHelper.makeFinder();
				finder.addParameter(1, businessInteractionId);
				col = finder.findByNativeSQL("SELECT entityClass from BusinessInteraction where id = ?");
				// there should be only one
				if(col != null && col.size() > 0)
				{
					String eClazz = (String)col.iterator().next();
					// The stored entity class must contain "DAO". The part before it is used as
					// the JPQL entity name, so "XyzDAO" becomes "Xyz".
					eClazz = eClazz.substring(0, eClazz.indexOf("DAO"));
					finder.reset();
					// Single quotes in the id are doubled so that the id stays inside the quoted
					// JPQL literal.
					col = finder.findByJPQL("select o from " + eClazz + " o where o.id = '"
						+ businessInteractionId.replace("'", "''") + "'");
					if(col != null && col.size() > 0)
					{
						bi = (BusinessInteraction) col.iterator().next();
	
						// These values match javax.transaction.Status: 6 is STATUS_NO_TRANSACTION
						// and 0 is STATUS_ACTIVE. If the transaction lookup throws, the value
						// stays 6 and the BI is not connected.
						int txStatus = 6; // default to no transaction
						try
						{
							UserTransaction userTransaction = getTransaction();
							if (userTransaction != null)
							{
								txStatus = userTransaction.getStatus();
								userTransaction = null;
							}
						} catch(Throwable t)
						{
							log.fatal("", t, "An error has occured while getting user transaction.");
						}
	
						//connect the BI while a user transaction is active
						if(txStatus == 0) // transaction active
						{
							bi = (BusinessInteraction)bi.connect();
						}
					}
				}
			}
			finally
			{
				if(finder != null)
				{
					finder.close();
				}
			}

			// A BI id that matches no row stops the caller with an IllegalArgumentException.
			if (bi == null)
			{
				log.exception("businessInteraction.biNotFound", new IllegalArgumentException(), 
						businessInteractionId);
			}
		}
		// A null id falls through here with a null bi, which switches to the live context.
		return switchContext(bi, versionedEntity);
	}

	/**
	 * Switch context given a BusinessInteraction. Will be the live context if bi is null.
	 *
	 * @param bi the BusinessInteraction to switch to.
	 * @param versionedEntity an entity live in the bi context.
	 * @return a Versioned entity in the switched context.
	 * @throws IllegalArgumentException
	 */
	public Versioned switchContext(BusinessInteraction bi, Versioned versionedEntity)
		throws IllegalArgumentException
	{
		UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
		String businessInteractionId = null;
		if (bi != null)
		{
			businessInteractionId = bi.getId();
		}

		((UserContext)env).setBusinessInteractionId(businessInteractionId);

		// force a clear of the activity, cause it's different now.
		if ((env.getBusinessInteraction() != null) && (bi != null)
			&& (!env.getBusinessInteraction().equals(bi)))
		{
			env.setActivity(null);
		}

		env.setBusinessInteraction(bi);

		if (versionedEntity != null)
		{
			Versioned target = (Versioned) refresh((Persistent) versionedEntity);
			target.setVersionObject(null);
			Version version = target.getVersionObject();
			if (businessInteractionId == null)
			{
				//only return active or inactive entities.
				target.setIgnoreVersion(true);
				ObjectState objState = ((LifeCycleManaged)target).getObjectState();
				target.setIgnoreVersion(false);
				// Only ACTIVE or INACTIVE entities are returned in the live context.
				if (ObjectState.ACTIVE.equals(objState) || ObjectState.INACTIVE.equals(objState))
				{
					return target;
				}
				else
				{
					//return null for deleted, planned and queued objects
					return null;
				}
			}
			else if (version == null)
			{
				ObjectState objState = ((LifeCycleManaged)target).getObjectState();
				if (ObjectState.DELETED.equals(objState))
				{
					//return null for deleted objects
					return null;
				}
				else if (ObjectState.PLANNED.equals(objState) ||
					ObjectState.QUEUED.equals(objState))
				{
					//return null for planned and queued objects
					return null;
				}
				return target;
			}

			return target;
		}

		return null;
	}

	/**
	 * Shortcut switch context by setting Business Interaction context to 'live'.
	 */
	protected void switchToLiveContext()
	{
		switchContext((String) null, null);
	}
	
	/**
	 * Free or destroy history to save on resources.
	 * @param item
	 */
	protected void processHistory(BusinessInteractionItem item)
	{
		if (item == null)
		{
			return;
		}
		//if versioned, check to see if we can lose history
		if ((item.getToEntity() != null) && (item.getToEntity() instanceof Versioned))
		{
			Versioned master = (Versioned) item.getToEntity();
			// Classes marked to keep history are left as they are. For all other classes, the
			// current version is removed from the master's version list and its pointer is
			// cleared.
			if (BusinessInteractionUtils.isKeepHistory(master.getClass()))
			{
				return;
			}
			else
			{
				//terminate history
				Version version = master.getVersionObject();
				if (version != null)
				{
					master.getVersions().remove(version);
					master.setVersionObject(null);
				}
			}	
		}
	}
	
	/**
	 * Common functionality for complete and cancel BusinessInteractions.
	 * @param biList
	 * @throws ValidationException
	 */
	protected Collection<BusinessInteraction> validateCompleteCancelCommon(Collection<BusinessInteraction> biList)
		throws ValidationException
	{
		if (Utils.isEmpty(biList))
		{
			log.validationError("businessInteraction.biListEmpty");
			return biList;
		}
		// Instances are connected before duplicates are filtered. An empty or null input is
		// returned unchanged after the error is logged.
		biList = connect(biList);
		biList = filterDuplicates(biList);
		return biList;
	}
	
	/**
	 * Any child BIs must not be ACTIVE.
	 * @param bi The parent BI
	 * @param delete Whether the children's active configuration references are validated for delete.
	 * @return true if all children are not ACTIVE.
	 * @throws ValidationException
	 */
	protected boolean validateChildren(BusinessInteraction bi, boolean delete)
		throws ValidationException
	{
		Set<BusinessInteraction> children = bi.getChildBusinessInteractions();
		if (Utils.isEmpty(children))
		{
			return true;
		}
		if (delete)
		{
			// When deleting, the children's configuration references are checked first. Any
			// recorded error stops the check before the ACTIVE test.
			validateActiveConfigurationReferences(ActionType.DELETE, (Collection) children);
			if(FeedbackProviderImpl.hasErrors())
			{
				return false;
			}
		}
		for (BusinessInteraction child : children)
		{
			// The first ACTIVE child makes the check fail. The error names the parent's id, not
			// the child's.
			if (ObjectState.ACTIVE.equals(child.getObjectState()))
			{
				log.validationError("businessInteraction.activeChildBI", bi.getId());
				return false;
			}
		}
		return true;
	}
}
