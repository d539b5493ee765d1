/*
 * Parses an XML document of addObject elements into equipment objects and keeps them in a map
 * keyed by each element's id attribute. parseData builds a DOM and hands every addObject element,
 * in document order, to processElement. That method reads the class text, parent id, child ids and
 * named attribute values, then creates a shelf, card, MSLV card, MSLV slot, card carrier or empty
 * slot from them. Elements with any other class value are read but not stored. getObjects and
 * getChildren read the same map, so they return results only after parsing.
 */
package oracle.communications.inventory.api.equipment.datasource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;

import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.util.DOMUtils;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class IlogDataSource {

    protected static Log log = LogFactory.getLog(IlogDataSource.class);
    /**
     * Read once when the instance is created, so changing the log level later does not turn this
     * instance's debug output on or off.
     */
    private final boolean debugEnabled = log.isDebugEnabled();
    private static final String ADDOBJECT = "addObject";
    private static final String CARD = "Card";
    private static final String SLOT = "Slot";
    /**
     * Class values are compared with equals against the trimmed class text, so a match needs the
     * exact case and the full package name, e.g. ilog.tgo.model.IltShelf and not IltShelf alone.
     */
    private static final String CARDCARRIER = "ilog.tgo.model.IltCardCarrier";
    private static final String SHELF = "ilog.tgo.model.IltShelf";
    /**
     * Only a position attribute whose javaClass equals this name makes processElement read x and y
     * coordinates.
     */
    private static final String ILPPOINT = "ilog.cpl.graphic.IlpPoint";
    private static final String MSLVSLOT = "MSLVSlot";
    private static final String MSLVCARD = "MSLVCard";
    private static final String EMPTYSLOT = "EMPTYSLOT";
    private static final String SLOTSPECNAME = "slotSpecName";
    private static final String SLOTNUMBER = "slotNumber";
    private static final String SLOTCOUNT = "slotCount";
    private static final String NATIVEEMSNAME_ATTRIBUTE_NAME = "nativeEMSName";
    private static final String NAME = "name";
    private static final String PARENT = "parent";
    private static final String ID = "id";
    private static final String POSITION = "position";
    private static final String CLASS = "class";
    private static final String CHILD = "child";
    private static final String CHILDREN = "children";
    private static final String ATTRIBUTE = "attribute";
    private static final String JAVACLASS = "javaClass";
    private static final String XPOS = "x";
    private static final String YPOS = "y";
    /**
     * Shared by all methods. An element whose id repeats replaces the earlier object, and entries
     * are never removed, so calling parseData twice on one instance merges both documents.
     */
    private HashMap<String, InventoryEquipmentObject> objects = new HashMap<String, InventoryEquipmentObject>();

    public IlogDataSource() {

    }

    /**
     * XMLParseException, IOException and SAXException are printed and rethrown to the caller.
     * Objects added before the failure stay in the map. Other runtime exceptions
     * pass through, such as a non-numeric slotCount or a shelf without x and y.
     */
    public void parseData(InputSource data) throws Exception {
        try {

            DocumentBuilder parser = DOMUtils.getDocumentBuilderFactoryInstance().newDocumentBuilder();
            Document doc = parser.parse(data);
            // getElementsByTagName searches the whole tree, so addObject elements at any nesting
            // depth are processed, in document order.
            NodeList addObjectList = doc.getElementsByTagName(ADDOBJECT);
            if (addObjectList != null) {
                for (int i = 0; i < addObjectList.getLength(); i++) {
                    // processElement casts the node to Element, which holds for nodes returned by
                    // getElementsByTagName.
                    processElement(addObjectList.item(i));
                }
            }
        } catch (XMLParseException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } catch (SAXException saxe) {
            saxe.printStackTrace();
            throw saxe;
        }
    }

    /**
     * Builds one typed object from an addObject element and puts it in the map. Every lookup calls
     * getElementsByTagName on the whole element, which matches descendants at any depth. So for
     * class, parent, x and y, the first match in document order is used, even if it sits inside a
     * nested element.
     */
    private void processElement(Node node) {
        
        if(debugEnabled)
            log.debug("", new Object[]{"Begin -- nodename: " + node.getNodeName()});

        //Class -- this is a string value for what this element represents i.e. shelf, card, etc
        NodeList classElements = ((Element) node).getElementsByTagName(CLASS);
        // Every addObject must contain a class element. Without one, item(0) returns null and
        // getTextContent throws NullPointerException, which ends the parse.
        String classValue = classElements.item(0).getTextContent().trim();
        if(debugEnabled)
            log.debug("", new Object[]{"node name: " + classElements.item(0).getNodeName() + "class value: " + classValue});

        //ID -- this is the object identifier for this Node
        String objId = ((Element) node).getAttribute(ID);
        if(debugEnabled)
            log.debug("", new Object[]{"Object id: " + objId});

        //Parent -- This is the 'owner' object if present. Only certain elements will have parent elements i.e. Cards, slots -- not shelves
        NodeList parentElements = ((Element) node).getElementsByTagName(PARENT);
        // Stays null when there is no parent element, and the created object then carries null as
        // its parent. Only the first parent element's text is used.
        String parentValue = null;
        if (parentElements.getLength() > 0) {
            parentValue = parentElements.item(0).getTextContent().trim();
            if(debugEnabled){
            log.debug("", new Object[]{"node name: " + parentElements.item(0).getNodeName()});
            log.debug("", new Object[]{"node value: " + parentElements.item(0).getTextContent().trim()});
            }
        } else {
                if(debugEnabled)
                    log.debug("", new Object[]{"Parent was NULL"});
        }

        //Children -- This represents any sub-children of the current element i.e. shelf element will have children, slots will have cards as children
        ArrayList<String> children = null;
        NodeList childrenElements = ((Element) node).getElementsByTagName(CHILDREN);
        if (childrenElements.getLength() > 0) {
            // Child elements are collected from the whole addObject element, not only from inside
            // the children element. The list follows document order, e.g. a children element
            // holding child a then child b gives [a, b].
            NodeList childElements = ((Element) node).getElementsByTagName(CHILD);
            children = new ArrayList<String>();
            for (int c = 0; c < childElements.getLength(); c++) {
                String childValue = childElements.item(c).getTextContent().trim();
                children.add(childValue);
                if(debugEnabled){
                log.debug("", new Object[]{"node name: " + childElements.item(c).getNodeName()});
                log.debug("", new Object[]{"node value: " + childElements.item(c).getTextContent().trim()});
                }
            }
        }

        //element data fields
        int slotCount = 0;
        String name = null;
        String specName = null;
        String slotNumber = null;
        String slotSpecName = null;
        String xpos = null;
        String ypos = null;
        String nativeEMSName = null;

        //Attributes -- this represents the data we have stored and in some cases the original string - value -- this is a list of elements with name and value 
        NodeList attrElements = ((Element) node).getElementsByTagName(ATTRIBUTE);
        // Each attribute element is routed by its name attribute. Unlisted names are ignored, and
        // a repeated name overwrites the earlier value, so the last one wins.
        for (int a = 0; a < attrElements.getLength(); a++) {
            Element e = (Element) attrElements.item(a);
            name = e.getAttribute(NAME);
            if(debugEnabled)
                log.debug("", new Object[]{"Attr Name: " + name});
            if (name.equals(NAME)) {
                specName = e.getTextContent().trim();
                if(debugEnabled)
                    log.debug("", new Object[]{"spec name: " + specName});
            } else if (name.equals(SLOTCOUNT)) {
                // Blank text leaves slotCount at 0. Otherwise the trimmed text is parsed, e.g.
                // text " 12 " gives 12.
                if (e.getTextContent().trim() != null && !e.getTextContent().trim().equals("")) {
                    slotCount = new Integer(e.getTextContent().trim());
                }
                if(debugEnabled)
                    log.debug("", new Object[]{"slotcount: " + slotCount});
            } else if (name.equals(SLOTNUMBER)) {//Only on cards and slots
                slotNumber = e.getTextContent().trim();
                if(debugEnabled)
                    log.debug("", new Object[]{"slotNumber: " + slotNumber});
            } else if (name.equals(SLOTSPECNAME)) {//Only on cards
                slotSpecName = e.getTextContent().trim();
                if(debugEnabled)
                    log.debug("", new Object[]{"slot spec name: " + slotSpecName});
            } else if (name.equals(POSITION) && e.getAttribute(JAVACLASS).equals(ILPPOINT)) {//Only on shelves
                //Retrieve XPos
                NodeList xposElements = ((Element) node).getElementsByTagName(XPOS);
                // x and y are searched across the whole addObject element rather than inside this
                // attribute, taking the first of each. An absent one leaves that coordinate null.
                if (xposElements.getLength() > 0) {
                    xpos = xposElements.item(0).getTextContent().trim();
                    if(debugEnabled){
                    log.debug("", new Object[]{"xpos: " + xposElements.item(0).getNodeName()});
                    log.debug("", new Object[]{"xpos value: " + xposElements.item(0).getTextContent().trim()});
                    }
                }
                //Retrieve YPpos
                NodeList yposElements = ((Element) node).getElementsByTagName(YPOS);
                if (yposElements.getLength() > 0) {
                    ypos = yposElements.item(0).getTextContent().trim();
                    if(debugEnabled){
                    log.debug("", new Object[]{"ypos: " + yposElements.item(0).getNodeName()});
                    log.debug("", new Object[]{"ypos value: " + yposElements.item(0).getTextContent().trim()});
                    }
                }
            } else if (name.equals(NATIVEEMSNAME_ATTRIBUTE_NAME)) { //Only on cards and slots
                nativeEMSName = e.getTextContent().trim();
                if(debugEnabled)
                    log.debug("", new Object[]{"Native EMS name: " + nativeEMSName});
            }
        }

        /**
         * Create the relevant object based on its 'class'(class coming from the
         * xml)
         */
        if (classValue.equals(SHELF)) {
            //Shelf:: objId - shelf identifier, specName, children, xpos, ypos, slotCount
            InventoryEquipmentShelf shelf = new InventoryEquipmentShelf();
            // A shelf takes children and slotCount but no parent, so any parent element is read
            // and then dropped.
            shelf.setIdentifier(objId);
            shelf.setSpecName(specName);
            shelf.setChildren(children);
            // new Float parses the text and the result is unboxed into setX(float), e.g. x text
            // 120.5 becomes 120.5f.
            shelf.setX(new Float(xpos));
            shelf.setY(new Float(ypos));
            shelf.setSlotCount(slotCount);
            objects.put(objId, shelf);//ObjId = shelf identifier
        } else if (classValue.equals(CARD)) {
            //Card:: objid - card identifier, specName, parent
            InventoryEquipmentCard card = new InventoryEquipmentCard();
            // A card copies every parsed field except children, slotCount and the coordinates.
            card.setIdentifier(objId);
            card.setSpecName(specName);
            card.setParent(parentValue);
            card.setSlotNumber(slotNumber);
            card.setSlotSpecName(slotSpecName);
            card.setNativeEmsName(nativeEMSName);
            objects.put(objId, card);
        }else if (classValue.equals(MSLVCARD)) {
            //Card:: objid - card identifier, specName, parent
            InventoryEquipmentMSLVCard card = new InventoryEquipmentMSLVCard();
            // An MSLV card copies only identifier, spec name, parent and slot number. Its
            // nativeEmsName and slotSpecName stay null even when the element has those attributes.
            card.setIdentifier(objId);
            card.setSpecName(specName);
            card.setParent(parentValue);
            card.setSlotNumber(slotNumber);
            objects.put(objId, card);
        }
        else if (classValue.equals(MSLVSLOT)) {
            //MSLV Slot:: objid - slot identifier, specName, parent
            InventoryEquipmentMSLVEmptySlot mslvSlot = new InventoryEquipmentMSLVEmptySlot();
            // An MSLV slot copies the same fields as an empty slot but is stored as its own type.
            mslvSlot.setIdentifier(objId);
            mslvSlot.setSpecName(specName);
            mslvSlot.setParent(parentValue);
            mslvSlot.setSlotNumber(slotNumber);
            mslvSlot.setNativeEmsName(nativeEMSName);
            objects.put(objId, mslvSlot);
        } else if (classValue.equals(CARDCARRIER)) {
            //Card Carrier:: objId - card carrier identifier, name, children, slotCount
            InventoryEquipmentCardCarrier cc = new InventoryEquipmentCardCarrier();
            // A card carrier keeps children and slotCount but not the parent id, so its parent
            // field stays null.
            cc.setIdentifier(objId);
            cc.setSpecName(specName);
            cc.setChildren(children);
            cc.setSlotCount(slotCount);
            objects.put(objId, cc);//ObjId = Card carrier identifier
        } else if (classValue.equals(EMPTYSLOT) || classValue.equals(SLOT)) {
            //Empty Slot - objId - name, parent 
            InventoryEquipmentEmptySlot emptySlot = new InventoryEquipmentEmptySlot();
            // Both EMPTYSLOT and Slot class values produce this same type. A class value that
            // matches no branch creates nothing.
            emptySlot.setIdentifier(objId);
            emptySlot.setSpecName(specName);
            emptySlot.setParent(parentValue);
            emptySlot.setSlotNumber(slotNumber);
            emptySlot.setNativeEmsName(nativeEMSName);
            objects.put(objId, emptySlot);
        }
    }

    /**
     * Copies the map values into a new list, so adding or removing list entries does not change
     * the map, though the objects themselves are shared. Order follows HashMap iteration, not the
     * document.
     */
    public Collection<InventoryEquipmentObject> getObjects() {
        Collection<InventoryEquipmentObject> objs = new ArrayList<InventoryEquipmentObject>();
        Collection c = objects.values();
        Iterator itr = c.iterator();

        while (itr.hasNext()) {
            objs.add((InventoryEquipmentObject) itr.next());
        }
        return objs;
    }

    /**
     * Resolves a shelf's or card carrier's child ids through the map and returns a new list, never
     * null. Any other object, or a container whose children list is null, gives an empty list. For
     * example, child ids [s1, s9] with only s1 parsed return one object.
     */
    public Collection<InventoryEquipmentObject> getChildren(InventoryEquipmentObject parent) {
        Collection<InventoryEquipmentObject> children = new ArrayList<InventoryEquipmentObject>();

        //check that we can add the parent object -- shelf and card carriers have children...
        if (parent instanceof InventoryEquipmentChildren) {
            /* 
             * Retrieve the children of the parent, skipping identifiers
             * that have no parsed object
             */
            ArrayList<String> childStrings = ((InventoryEquipmentChildren) parent).getChildren();
            if (childStrings != null) {
                for (String child : childStrings) {
                    InventoryEquipmentObject retrieved = objects.get(child);
                    if (retrieved != null) {
                        children.add((objects.get(child)));
                    }

                }
            }
        }
        return children;
    }
}
