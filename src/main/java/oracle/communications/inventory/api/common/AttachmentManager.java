package oracle.communications.inventory.api.common;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.entity.CustomInvolvementCharacteristic;
import oracle.communications.inventory.api.entity.CustomInvolvementSpecification;
import oracle.communications.inventory.api.entity.common.Attachment;
import oracle.communications.inventory.api.entity.common.CustomInvolvement;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.exception.BusinessInteractionCompleteException;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Attachment Manager interface.
 */
public interface AttachmentManager extends InventoryManager {

    /**
     * Make Attachment Search Criteria
     * @return AttachmentSearchCriteria
     */
    AttachmentSearchCriteria makeAttachmentSearchCriteria();

    /**
     * Delete Custom Involvement.
     * @param customInvolvements customInvolvements
     * @throws ValidationException ValidationException
     */
    void deleteCustomInvolvement(Collection<CustomInvolvement> customInvolvements) throws ValidationException;

    /**
     * Create Custom Involvement.
     * @param customInvolvements customInvolvements
     * @return List<CustomInvolvement>
     * @throws ValidationException ValidationException
     */
    List<CustomInvolvement> createCustomInvolvement(Collection<CustomInvolvement> customInvolvements) throws ValidationException;

    /**
     * Update Custom Involvement.
     * @param customInvolvements customInvolvements
     * @return List<CustomInvolvement>
     * @throws ValidationException ValidationException
     */
    List<CustomInvolvement> updateCustomInvolvement(Collection<CustomInvolvement> customInvolvements) throws ValidationException;

    /**
     * Find Custom Involvement
     * @param criteria criteria
     * @return List<CustomInvolvement>
     * @throws ValidationException ValidationException
     */
    List<CustomInvolvement> findCustomInvolvement(CustomInvolvementSearchCriteria criteria) throws ValidationException;

    /**
     * Make Custom Involvement Specification
     * @return CustomInvolvementSpecification
     * @throws ValidationException ValidationException
     */
    CustomInvolvementSpecification makeCustomInvolvementSpecification() throws ValidationException;

    /**
     * Make Custom Involvement Search Criteria
     * @return CustomInvolvementSearchCriteria
     */
    CustomInvolvementSearchCriteria makeCustomInvolvementSearchCriteria();

    /**
     * Make Custom Involvement Characteristic
     * @return CustomInvolvementCharacteristic
     * @throws InstantiationException InstantiationException
     * @throws IllegalAccessException IllegalAccessException
     */
    CustomInvolvementCharacteristic makeCustomInvolvementCharacteristic() throws InstantiationException,
                                                                                 IllegalAccessException;

    /**
     * Make Custom Involvement
     * @return CustomInvolvement
     * @throws InstantiationException InstantiationException
     * @throws IllegalAccessException IllegalAccessException
     */
    CustomInvolvement makeCustomInvolvement() throws InstantiationException,
                                                     IllegalAccessException;

    /**
     * Get All Custom Involvement Specifications
     * @return List<CustomInvolvementSpecification>
     * @throws ValidationException ValidationException
     */
    List<CustomInvolvementSpecification> getAllCustomInvolvementSpecifications() throws ValidationException;

    /**
     * Delete Rel
     * @param rels rels
     * @throws ValidationException ValidationException
     */
    void deleteRel(Collection<Involvement> rels) throws ValidationException;

    /**
     * Make Rel
     * @param relClass Class
     * @return Involvement
     * @throws ValidationException ValidationException
     */
    Involvement makeRel(Class relClass) throws ValidationException;

    /**
     * Create Rel
     * @param rel rel
     * @return Involvement
     * @throws ValidationException ValidationException
     */
    Involvement createRel(Involvement rel) throws ValidationException;

    /**
     * Update Rel
     * @param rels rels
     * @return List<Involvement>
     * @throws ValidationException ValidationException
     */
    List<Involvement> updateRel(Collection<Involvement> rels) throws ValidationException;

    /**
     * Complete Delete
     * @param attachment attachment
     * @throws BusinessInteractionCompleteException BusinessInteractionCompleteException
     */
    void completeDelete(Attachment attachment) throws BusinessInteractionCompleteException;

    /**
     * Complete Create
     * @param attachment attachment
     * @throws BusinessInteractionCompleteException BusinessInteractionCompleteException
     */
    void completeCreate(Attachment attachment) throws BusinessInteractionCompleteException;

    /**
     * Complete Update
     * @param attachment attachment
     * @throws BusinessInteractionCompleteException BusinessInteractionCompleteException
     */
    void completeUpdate(Attachment attachment) throws BusinessInteractionCompleteException;


}
