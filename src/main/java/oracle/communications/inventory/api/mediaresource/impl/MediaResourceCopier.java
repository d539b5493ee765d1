/*
 * Copies media resources in bulk. copyMediaResources first validates the whole list, and only
 * copies each source when the shared feedback provider reports no errors. processCopyMediaStream
 * builds each copy and assigns its id. processBaseSingleCopyMediaResource then checks that the id
 * is unused, picks a name that no stored resource has, and carries over description, partition,
 * owner, permissions and characteristics before createEntity stores the copy. Most validation
 * problems are logged rather than thrown, so the hasErrors check is what keeps a bad request from
 * being copied.
 */
package oracle.communications.inventory.api.mediaresource.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import oracle.communications.inventory.api.characteristic.impl.CharacteristicHelper;
import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.entity.MediaResource;
import oracle.communications.inventory.api.entity.MediaStream;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

public class MediaResourceCopier extends MediaResourceMaintainer
{
	public static final String NAME_COPY_SUFFIX = " - Copy";
	public static final String NAME_COPY = "Copy";
    public static final String NAME_COPY_BRACKET_LEFT = "(";
    public static final String NAME_COPY_BRACKET_RIGHT = ")";

	public <E extends MediaResource> List<E> copyMediaResources(
	        Collection<E> sourceMediaList, int quantity)
            throws ValidationException
    {

        if (Utils.isEmpty(sourceMediaList))
        {
            this.log.validationException(
                    "mediaResource.listIsNull",
                    new IllegalArgumentException());
        }
        
        List<E> copiedMRs = null;
        // Every later step works on the collection returned by connect, not on the caller's
        // collection.
        sourceMediaList = connect(sourceMediaList);
        // The validated quantity replaces the argument, so a request for 0 copies proceeds as 1.
        quantity = validateQuantity(quantity);
        validateCopyMediaResourceSameType(sourceMediaList);
        for (MediaResource sourceMedia : sourceMediaList)
        {
            validateMediaResourceExists(sourceMedia);
        }

        // All validators above only log their errors, so this check is what stops the copy; the
        // caller then gets null rather than an empty list.
        if (FeedbackProviderImpl.hasErrors())
        {
            return copiedMRs;
        }
        // After validation the quantity can only be 1, so the capacity equals the number of
        // sources.
        copiedMRs = new ArrayList<E>(sourceMediaList.size() * quantity);
        for (MediaResource sourceMedia : sourceMediaList)
        {
            List<E> tempCopiedMRs = processCopyMediaResource(sourceMedia,
                    quantity);
            copiedMRs.addAll(tempCopiedMRs);
        }
        return copiedMRs;
    }

    private <E extends MediaResource> List<E> processCopyMediaResource(
            MediaResource sourceMedia, int quantity)
            throws ValidationException
    {
        List<E> copiedList = new ArrayList<E>();

        for (int i = 0; i < quantity; i++)
        {
            // Only MediaStream sources produce copies; a source of any other type adds nothing to
            // the result.
            if (sourceMedia instanceof MediaStream)
            {
                copiedList.add((E) processCopyMediaStream((MediaStream) sourceMedia));
            }

        }

        return copiedList;
    }
    
    private MediaStream processCopyMediaStream(MediaStream sourceMedia) throws ValidationException
    {
        MediaStream copiedMs = this.getMediaResourceManager().makeMediaStream();
        copiedMs.setSpecification(sourceMedia.getSpecification());
        // An id is generated when the specification does not ask for manual entry. Otherwise the
        // copy gets the source id plus a sequence value: for source id "MS1" and a sequence value
        // of 7, the copy id is "MS1-7".
        if(copiedMs != null && Utils.isEmpty(copiedMs.getId())
        	&& copiedMs.getSpecification()!=null && !copiedMs.getSpecification().getEnterIdManually())
        {
        	EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
        	copiedMs.setId(idGenerator.getId(copiedMs));
        }else{
        	copiedMs.setId(sourceMedia.getId() +"-"+String.valueOf(getSequenceGenerator().next()));
        }

        copiedMs.setAdminState(copiedMs.getAdminState());

        copiedMs = processBaseSingleCopyMediaResource(sourceMedia, copiedMs);

        return createEntity(copiedMs, ResourceAction.DUMMY_ACTION, null);
    }

    private <E extends MediaResource> E processBaseSingleCopyMediaResource(
            E sourceMedia, E copiedMs) throws ValidationException
    {
    	// A clash here throws ValidationException and aborts the whole copy run, unlike the logged
    	// errors in copyMediaResources.
    	validateMediaResourceID(copiedMs);
        String newName = sourceMedia.getName();
        if (!Utils.isEmpty(newName))
        {
            newName = newName + NAME_COPY_SUFFIX;
            Collection<MediaResource> mrList =
                    getAllMatchingMediaResourceNames(sourceMedia);
            if (mrList != null)
            {
                HashSet<String> nameSet = new HashSet<String>();
                for (MediaResource mr : mrList)
                {
                    nameSet.add(mr.getName());
                }

                // Picks the first free name, checked against the names fetched by the prefix
                // query. Example: for source "Stream", if "Stream - Copy" and "Stream - Copy(2)"
                // both exist, the loop rejects both and settles on "Stream - Copy(3)". A
                // successful add also records the chosen name in the set.
                int copyIncrCount = 2;
                String temp = newName;
                while (true)
                {
                    if (nameSet.add(temp))
                    {
                        newName = temp;
                        break;
                    }
                    else
                    {
                        temp =
                                newName + NAME_COPY_BRACKET_LEFT
                                        + copyIncrCount + NAME_COPY_BRACKET_RIGHT;
                        ++copyIncrCount;
                    }
                }

            }
        }
        else
        {
            // set to a default name
            newName = NAME_COPY;
        }

        copiedMs.setName(newName);

        copiedMs.setDescription(sourceMedia.getDescription());
        copiedMs.setPartition(sourceMedia.getPartition());
        copiedMs.setOwner(sourceMedia.getOwner());
        copiedMs.setPermissions(sourceMedia.getPermissions());
        // Both casts assume every media resource implements CharacteristicExtensible; a type that
        // does not would fail here with ClassCastException.
        processCopyCharacteristics((CharacteristicExtensible) sourceMedia, (CharacteristicExtensible) copiedMs);
        return copiedMs;
    }

    private void processCopyCharacteristics(CharacteristicExtensible source,
            CharacteristicExtensible target)
    {
        // Characteristics are copied only when the source has at least one.
        if (Utils.isEmpty(source.getCharacteristics()))
        {
            return;
        }
        CharacteristicHelper.copyCharacteristics(source, target);
    }

    /*
	 * Validate unique MediaResourceId
	 */
    private void validateMediaResourceID(MediaResource sourceMedia) throws ValidationException{
    	
        // Queries by exact id. If any match exists, the error is logged and then thrown; the
        // finder is closed in both outcomes.
        Finder finder = PersistenceHelper.makeFinder();
        try
        {
        	Collection entities =
                    finder.find(MediaResource.class, "o.id = :idParam", 
                    		new String[]{"idParam"}, 
                    		new Object[]{sourceMedia.getId()});
            if (!entities.isEmpty())
            {
                log.validationError("mediaResource.alreadyExists",
                        new Object[]{sourceMedia.getId()});
                throw new ValidationException();
            }
        }
        finally
        {
            if (finder != null)
            {
                finder.close();
            }
        }
        
    
    }
    
    
    
    
    private Collection<MediaResource> getAllMatchingMediaResourceNames(
            MediaResource sourceMedia) throws ValidationException
    {
        // The trailing "%" makes this a prefix match, so the result covers the source's own name
        // and every " - Copy" variant derived from it.
        Finder finder = PersistenceHelper.makeFinder();
        try
        {
            return finder.find(
                            MediaResource.class,
                            " o.name like :nameParam ",
                            new String[] { "nameParam" },
                            new String[] { sourceMedia.getName() +"%"});
        }
        finally
        {
            if (finder != null)
            {
                finder.close();
            }
        }
    }

    /**
     * Defaults a quantity of 0 to 1 and reports any other quantity than 1.
     * 
     * @param quantity
     * @throws ValidationException
     */
    private int validateQuantity(int quantity)
            throws ValidationException
    {
        // Only 0 is corrected, to 1. Any value below 0 or above 1 is logged and returned
        // unchanged. For example, a quantity of 3 logs copyQuantityInvalid, and copyMediaResources
        // then returns null.
        if (quantity == 0)
        {
            quantity = 1;
        }
        if (quantity < 0 || quantity > 1)
        {
            this.log.validationError(
                    "mediaResource.copyQuantityInvalid",
                    quantity);
        }

        return quantity;
    }
    
    /*
     * Confirm all the supplied media resources are of the same type i.e. all Media
     * stream
     */
    private <E extends MediaResource> void validateCopyMediaResourceSameType(
            Collection<E> sourceMediaList) throws ValidationException
    {
        // The first element's runtime class becomes the reference, and each later element is
        // compared against it. One error is logged per element whose class differs.
        Class firstClass = null;
        Class otherClass = null;
        boolean oneTypeFound = false;
        for (MediaResource sourceMedia : sourceMediaList)
        {
            if (firstClass == null && !oneTypeFound)
            {
                firstClass = sourceMedia.getClass();
                oneTypeFound = true;
            }
            else
            {
                if (oneTypeFound)
                {
                    otherClass = sourceMedia.getClass();
                    if (firstClass != otherClass)
                    {
                        this.log.validationError("mediaResource.copyTypesNotSame");

                    }
                }
            }
        }

    }

}
