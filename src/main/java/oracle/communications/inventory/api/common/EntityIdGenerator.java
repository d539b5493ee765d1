package oracle.communications.inventory.api.common;

import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.ValidationException;

public interface EntityIdGenerator {
	/**
	 * Invoke id generation based on the entity type
	 * @param aRootEntity - the entity for which id is generated
	 * @return String - the generated id
	 * @throws ValidationException
	 */
	public String getId(RootEntity aRootEntity) throws ValidationException;
	
	/**
	 * Invoke id generation based on the entity type and any related entity
	 * for example in CFS id generation same CFSS instance can return different CFS ids based on 
	 * the service category of the related CFS
	 * @param aRootEntity - the entity for which id is generated
	 * @param aRootEntity1 - the related entity.  
	 * @return String - the generated id
	 * @throws ValidationException
	 */
	public String getId(RootEntity aRootEntity, RootEntity aRootEntity1) throws ValidationException;

}
