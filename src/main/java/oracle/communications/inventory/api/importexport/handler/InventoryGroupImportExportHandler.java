/*
 * Imports inventory groups from parsed sheet rows. Each row model is validated, turned into a new
 * group with its specification, name, description and characteristics, then persisted and
 * optionally associated, while findEntities looks up existing groups from the same row data.
 * validateEntityModels must run before populateEntityFromModel, because it resolves each
 * specification name once and caches it in the inherited igSpecs map that population reads. Each
 * created group is flushed before the next row, so earlier rows are already flushed when a later
 * row throws and the loop stops.
 */
package oracle.communications.inventory.api.importexport.handler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.characteristic.impl.CharacteristicHelper;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryGroupCharacteristic;
import oracle.communications.inventory.api.entity.InventoryGroupSpecification;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.group.InventoryGroupManager;
import oracle.communications.inventory.api.group.InventoryGroupSearchCriteria;
import oracle.communications.inventory.api.importexport.EntityImportExportModel;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.util.Utils;

public class InventoryGroupImportExportHandler extends BaseEntityImportExportHandler {
  public static final Log log = LogFactory.getLog(InventoryGroupImportExportHandler.class);

  /**
   * Validates the whole batch first, so one bad row stops every row from being created; an
   * exception during creation is logged and ends the loop at the failing row.
   */
  public int processCreateEntities(List<EntityImportExportModel> creationDataModels) {
    if (!validateEntityModels(creationDataModels)) {
      log.error("", "Validation failed");
      return 0;
    }

    // One manager serves every row in the batch.
    InventoryGroupManager igManager = PersistenceHelper.makeInventoryGroupManager();
    try {

      for (EntityImportExportModel igDataModel : creationDataModels) {
        //Rows with an associate row get created and then associated.
        if (igDataModel.getAssociateRowNum() != 0) {
          InventoryGroup ig = igManager.makeInventoryGroup();
          populateEntityFromModel(igDataModel, ig);
          ig = igManager.createInventoryGroup(ig);
          List<InventoryGroup> igs = new ArrayList<InventoryGroup>();
          igs.add(ig);
          // The association step gets the freshly created group wrapped in a one-element list.
          processAssociation(igDataModel, igs);

          // Flushing after the association, not before it, sends the group and its association out
          // together before the next row starts.
          igManager.flushTransaction(true);
        }
        //else create Entity
        else {
          InventoryGroup ig = igManager.makeInventoryGroup();
          populateEntityFromModel(igDataModel, ig);
          ig = igManager.createInventoryGroup(ig);
          igManager.flushTransaction(true);
        }
      }
    }
    catch (Exception e) {
      log.error("", e, new Object[0]);
    }
    return 0;
  }

  /**
   * The row's specification must already be cached in igSpecs, which validateEntityModels ensures;
   * otherwise the lookup yields null and the detached check throws a NullPointerException.
   */
  public int populateEntityFromModel(EntityImportExportModel dataModel, InventoryGroup ig) {
    InventoryGroupSpecification igSpec = igSpecs.get(dataModel.getSpecification());
    // A cached specification can be detached, so it is reattached through connect before it is set
    // on the group.
    if (igSpec.isDetached()) {
      igSpec = (InventoryGroupSpecification) igSpec.connect();
    }
    ig.setSpecification(igSpec);
    // The sheet carries no start date; an imported group is valid from its import on.
    ig.getValidFor().setStartDate(new Date());
    ig.setName(dataModel.getName());
    ig.setDescription(dataModel.getDescription());
    List<String> characteristics = (List<String>) dataModel.getCharacteristics();
    Map<String, String> charMap = new HashMap<String, String>();
    // Each entry is split at its first equals sign and the name is lowercased, so "Speed=10=fast"
    // yields key "speed" with value "10=fast". Empty entries or entries without an equals sign are
    // skipped, and a repeated name keeps its last value.
    for (String chars : characteristics) {
      if (!Utils.isEmpty(chars) && chars.indexOf("=") >= 0) {
        String charName = chars.substring(0, chars.indexOf("="));
        String charValue = chars.substring((chars.indexOf("=") + 1), chars.length());
        charMap.put(charName.toLowerCase(), charValue);
      }
    }

    InventoryGroupCharacteristic igChar = null;
    Set<InventoryGroupCharacteristic> igChars = new HashSet<InventoryGroupCharacteristic>();
    HashSet<CharacteristicSpecification> charSpecs = new HashSet<CharacteristicSpecification>();
    // Only characteristics defined by the group's specification are created, matched
    // case-insensitively; row names with no matching characteristic specification are dropped
    // without any log.
    charSpecs = CharacteristicHelper.getCharacteristicSpecifications(igSpec);
    for (CharacteristicSpecification charSpec : charSpecs) {
      if (charMap.get(charSpec.getName().toLowerCase()) != null) {
        igChar = ig.makeCharacteristicInstance();
        igChar.setName(charSpec.getName());
        igChar.setValue(charMap.get(charSpec.getName().toLowerCase()));
        igChar.setCharacteristicSpecification(charSpec);
        igChars.add(igChar);
      }
    }

    // Replaces the group's characteristics with the matched set, which is empty when nothing
    // matched.
    ig.setCharacteristics(igChars);
    return 1;
  }

  /**
   * Checks rows in order and returns false at the first broken rule, logging that row's number. A
   * row passes only with type inventorygroup, an action, a known specification, a name, a quantity
   * of exactly 1, and no range names, IDs or attributes.
   */
  @Override
  public boolean validateEntityModels(List<EntityImportExportModel> dataModels) {
    for (EntityImportExportModel igModel : dataModels) {
      if (!igModel.getEntityType().equalsIgnoreCase("inventorygroup")) {
        log.error("", "Not a InventoryGroup Model in row with rowNumber ", igModel.getRowNum());
        return false;
      }

      if (Utils.isEmpty(igModel.getAction().getValue())) {
        log.error("",
            "Action not defined in row with rowNumber ", igModel.getRowNum());
        return false;
      }

      if (Utils.isEmpty(igModel.getSpecification())) {
        log.error("",
            "Specification not defined in row with rowNumber ", igModel.getRowNum());
        return false;
      }

      InventoryGroupSpecification igSpec = null;
      // Each distinct specification name is looked up once and cached, so repeated rows reuse the
      // first lookup and populateEntityFromModel can read the cache later.
      if (!Utils.isEmpty(igSpecs.keySet()) && igSpecs.keySet().contains(igModel.getSpecification())) {
        igSpec = igSpecs.get(igModel.getSpecification());
      }
      else {
        igSpec = EntityUtils
            .getSpecification(InventoryGroupSpecification.class, igModel.getSpecification());
        if (igSpec == null) {
          log.error("",
              "Specification mentioned in row with rowNumber ", igModel.getRowNum(), " not found in Inventory");
          return false;
        }
        igSpecs.put(igModel.getSpecification(), igSpec);
      }
      if (Utils.isEmpty(igModel.getName())) { // Name is a must to create IG
        log.error("",
            "Name is madatory for InventoryGroup. rowNumber ", igModel.getRowNum());
        return false;
      }
      if (!Utils.isEmpty(igModel.getRangeFromName()) || !Utils.isEmpty(igModel.getRangeToName())) {
        log.error("",
            "RangeFromName and RangeToName cannot be provided for InventoryGroup in row with rowNumber ",
            igModel.getRowNum());
        return false;
      }
      // Together with the next check this pins quantity to exactly 1: a quantity of 0 fails here,
      // and 3 fails as bulk creation.
      if (igModel.getQuantity() < 1) {
        log.error("",
            "Quantity cannot be zero or less than zero in row with rowNumber ", igModel.getRowNum());
        return false;
      }
      if (igModel.getQuantity() > 1) {
        log.error("",
            "Bulk creation not supported for InventoryGroup in row with rowNumber ", igModel.getRowNum());
        return false;
      }
      if (!Utils.isEmpty(igModel.getId()) || !Utils.isEmpty(igModel.getRangeFromId()) || !Utils
          .isEmpty(igModel.getRangeToId())) {
        log.error("",
            "InventoryGroup Model do not require ID. rowNumber ", igModel.getRowNum());
        return false;
      }
      List<String> attributes = (List<String>) igModel.getAttributes();
      if (!Utils.isEmpty(attributes)) {
        log.error("",
            "Attributes cannot be set for InventoryGroup in row with rowNumber ", igModel.getRowNum());
        return false;
      }
    }
    return true;
  }

  /**
   * Searches for groups matching the row's specification and name, each criterion added only when
   * given, plus any characteristic criteria the inherited helper adds. On an exception the error
   * is logged and the still-empty list is returned.
   */
  @Override
  public List<InventoryGroup> findEntities(EntityImportExportModel igModel) {
    List<InventoryGroup> igs = new ArrayList<InventoryGroup>();
    try {
      InventoryGroupManager igManager = PersistenceHelper.makeInventoryGroupManager();
      InventoryGroupSearchCriteria igCriteria = igManager.makeInventoryGroupSearchCriteria();

      if (!Utils.isEmpty(igModel.getSpecification())) {
        CriteriaItem specItem = igCriteria.makeCriteriaItem();
        specItem.setName("specification");
        specItem.setOperator(CriteriaOperator.EQUALS);
        specItem.setValue(igModel.getSpecification());
        igCriteria.setSpec(specItem);
      }

      if (!Utils.isEmpty(igModel.getName())) {
        CriteriaItem nameItem = igCriteria.makeCriteriaItem();
        nameItem.setName("name");
        nameItem.setOperator(CriteriaOperator.EQUALS);
        nameItem.setValue(igModel.getName());
        igCriteria.setName(nameItem);
      }

      // Characteristic criteria are added last, after the specification and name items, just
      // before the search runs.
      populateCharacteristicCriteria(igCriteria, igModel);
      igs = igManager.findInventoryGroup(igCriteria);
    }
    catch (Exception e) {
      log.error("", e, new Object[0]);
    }
    return igs;
  }

}
