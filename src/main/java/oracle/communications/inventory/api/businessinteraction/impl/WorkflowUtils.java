/*
 * Turns a list of ActivityModel objects into workflow-definition XML text in which each activity
 * appears after its predecessors, and stores that text on the WorkflowSpecification of a given
 * name, updating it or creating it. generateTemplate walks the list, addParentFirst writes unseen
 * predecessors depth first, and genearateXMLForActivity produces each activity element. Separate
 * helpers look up an ActivitySpecification by name to read its duration, milestone or critical
 * setting. All methods are static; each template build keeps its own list of written names.
 */
package oracle.communications.inventory.api.businessinteraction.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.businessinteraction.ActivityModel;
import oracle.communications.inventory.api.entity.ActivitySpecification;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.WorkflowSpecification;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

public class WorkflowUtils {
    
    
    /**
     * Attribute fragments start with a space and end before the value, so genearateXMLForActivity
     * can append them in a row and wrap each value in DOUBLE_QUOTE.
     */
    private static String HEADER = "<workflow-definition version='1.0' type='workorder'>";
    private static String FOOTER = "</workflow-definition>";
    private static String ACTIVITY_ID =  "<activity id=";
    private static String TYPE = " type=";
    private static String DURATION = " duration=";
    private static String MILESTONE = " milestonetask=\"true\"";
    private static String CRITICAL = " critical=\"true\"";
    private static String DEPENDS = " depends=";
    private static String SPECIFICATION_START = "<specification>";
    private static String SPECIFICATION_END = "</specification>";
    private static String NAME_START = "<name>";
    private static String NAME_END = "</name>";
    private static String DESCRIPTION_START = "<description>";
    private static String DESCRIPTION_END = "</description>";
    private static String ACTIVITY_END = "</activity>";
    
    
    private static String DOUBLE_QUOTE = "\"";
    
    
	private static final Log log = LogFactory.getLog(WorkflowUtils.class);

    /**
     * Each activity not yet written has its unwritten predecessors emitted first, then itself, all
     * between HEADER and FOOTER. Example: for the list [C, A], where C has predecessors [A, B] and
     * B has [A], C writes A, then B, then C; the later A is skipped, giving A, B, C. An empty list
     * yields only header and footer; a null list throws NullPointerException in the loop.
     */
    public static StringBuilder generateTemplate(List<ActivityModel> dtos){
        
        // Written activities are tracked by name while depends refers to ids, so two activities
        // with the same name but different ids yield one element, the first reached.
        List<String> alreadyProcessed = new ArrayList<String>();
        StringBuilder template = new StringBuilder();
        template.append(HEADER);
        
        for (ActivityModel activityDTO : dtos) {
            if(alreadyProcessed.contains(activityDTO.getName())){
                continue;
            }else{
                if(!Utils.isEmpty(activityDTO.getPredecessors())){

                    for (ActivityModel parent : activityDTO.getPredecessors()) {

                        // Null entries in a predecessor list are skipped here, in addParentFirst
                        // and in the depends attribute.
                        if(parent == null){
                            continue;
                        }

                        if (alreadyProcessed.contains(parent.getName())) {
                            continue;

                        } else {
                            addParentFirst(parent, template, alreadyProcessed);
                        }
                    }
                }
                alreadyProcessed.add(activityDTO.getName());
                template.append(genearateXMLForActivity(activityDTO));
                
            }
            
        }
        template.append(FOOTER);
       return template;
        
    }
    
    
    // Escapes the characters that would otherwise break element text in the generated XML.
    private static String escapeXml(String value) {
        // Null passes through unchanged, and the caller's string concatenation then writes the
        // text null inside the element. The ampersand is replaced first so the ampersands added by
        // the later replacements are not escaped again.
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // Appends the predecessors of an activity (recursively) before the activity itself.
    private static void addParentFirst(ActivityModel activityDTO, StringBuilder template, List<String> alreadyProcessed){
        
        if(!Utils.isEmpty(activityDTO.getPredecessors())){
            
            for (ActivityModel parent : activityDTO.getPredecessors()) {
                
                if(parent == null){
                    continue;
                }

                if(alreadyProcessed.contains(parent.getName())){
                    continue;
                }else{
                    addParentFirst(parent, template, alreadyProcessed);
                }
            }
        }
        // A name is recorded only after every predecessor has been written, so predecessors must
        // not form a cycle: for A and B listing each other, the recursion alternates between them
        // without recording either until the stack overflows.
        alreadyProcessed.add(activityDTO.getName());
        template.append(genearateXMLForActivity(activityDTO));

    }
    
    /**
     * Attributes come in the order id, duration, type, then critical and milestone when set, then
     * depends. Example: id 7, duration 3, type T, critical, predecessors with ids 2 and 5 give
     * <activity id="7" duration="3" type="T" critical="true" depends="2,5">. Attribute values are
     * not escaped; only the three element texts pass through escapeXml.
     */
    public static String genearateXMLForActivity(ActivityModel activityDTO){
        
        StringBuilder template = new StringBuilder();
        template.append(ACTIVITY_ID);
        template.append(DOUBLE_QUOTE+activityDTO.getId()+DOUBLE_QUOTE);
        template.append(DURATION+DOUBLE_QUOTE+activityDTO.getDuration()+DOUBLE_QUOTE);
        template.append(TYPE+DOUBLE_QUOTE+activityDTO.getType()+DOUBLE_QUOTE);
        
        if(activityDTO.isIsCritical()){
            template.append(CRITICAL);
        }
        if(activityDTO.isIsMilestone()){
            template.append(MILESTONE);
        }
        
        
        if(activityDTO.getPredecessors() != null && !activityDTO.getPredecessors().isEmpty()){
            
            template.append(DEPENDS+DOUBLE_QUOTE);
            // i counts ids already written so a comma goes only between ids; if every predecessor
            // is null the attribute is written empty, as depends="".
            int i=0;
            for (ActivityModel dto : activityDTO.getPredecessors()) {
                
                if(dto == null){
                    continue;
                }
                if(i!=0){
                    template.append(",");
                }
                
                template.append(dto.getId());
                i++;
            }
            template.append(DOUBLE_QUOTE);
        }
                    
        template.append(">");
        template.append(NAME_START+escapeXml(activityDTO.getName())+NAME_END);
        template.append(DESCRIPTION_START+escapeXml(activityDTO.getDescription())+DESCRIPTION_END);
        template.append(SPECIFICATION_START+escapeXml(activityDTO.getSpecificationName())+SPECIFICATION_END);
       
        template.append(ACTIVITY_END);

        return template.toString();
    }
    
    public static int getActivityDuration(String specName) {
        ActivitySpecification as = null;

        // A ValidationException from the lookup is dropped. as then stays null and the error below
        // is recorded and thrown, the same as when no specification is found.
        try {
            as = (ActivitySpecification) getEntitySpecification(specName,
                    ActivitySpecification.class);
        } catch (ValidationException e) {

        }

        if (as == null) {
            log.exception("", new IllegalArgumentException(),
                    new Object[] { "Activity Specification referred by Workflow Does not exist"
                            + specName });
        }

        return as.getDuration();
    }

    /**
     * Same lookup and handling of a missing specification as getActivityDuration; only the
     * returned field differs, and getActivityIsCritical below follows the same steps.
     */
    public static boolean getActivityIsMilestone(String specName) {
        ActivitySpecification as = null;

        try {
            as = (ActivitySpecification) getEntitySpecification(specName,
                    ActivitySpecification.class);
        } catch (ValidationException e) {

        }

        if (as == null) {
            log.exception("", new IllegalArgumentException(),
                    new Object[] { "Activity Specification referred by Workflow Does not exist"
                            + specName });
        }

        return as.getIsMilestone();
    }

    public static boolean getActivityIsCritical(String specName) {
        ActivitySpecification as = null;

        try {
            as = (ActivitySpecification) getEntitySpecification(specName,
                    ActivitySpecification.class);
        } catch (ValidationException e) {

        }

        if (as == null) {
            log.exception("", new IllegalArgumentException(),
                    new Object[] { "Activity Specification referred by Workflow Does not exist"
                            + specName });
        }

        return as.getIsCritical();
    
    }

    
    /**
     * Updates the template of the named workflow specification when the lookup finds one,
     * otherwise creates it; unlike in the getActivity helpers, a ValidationException from the
     * lookup propagates to the caller here.
     */
    public static void createOrUpdateWorkflowSpecification(String specName, StringBuilder template) throws InstantiationException, IllegalAccessException, ValidationException{
        
        SpecManager sMgr = PersistenceHelper.makeSpecManager();
        WorkflowSpecification ws  = (WorkflowSpecification)getEntitySpecification(specName, WorkflowSpecification.class);

        if(ws != null){
            
            // The existing specification is written twice: first with its template cleared, then
            // merged and flushed, then with the new text, merged and flushed again, so the cleared
            // value reaches the store before the replacement.
            ws.setTemplate(null);
            PersistenceHelper.makePersistenceManager().makeDirty(ws);
            PersistenceHelper.makePersistenceManager().getPersistenceManager().merge(ws);
            PersistenceHelper.makePersistenceManager().getPersistenceManager().flush();
            ws.setTemplate(template.toString());
            PersistenceHelper.makePersistenceManager().makeDirty(ws);
            PersistenceHelper.makePersistenceManager().getPersistenceManager().merge(ws);
            PersistenceHelper.makePersistenceManager().getPersistenceManager().flush();
        
        }else{

                // A new specification gets the fixed instance type string, manual id entry turned
                // off and the template text, then is saved through the same SpecManager.
                WorkflowSpecification spec = sMgr.makeSpecification(WorkflowSpecification.class);
                spec.setInstanceType("instanceType.oracle.communications.platform.entity.impl.WorkflowSpecificationDAO");
                spec.setName(specName);
                spec.setEnterIdManually(false);
                spec.setTemplate(template.toString());
                sMgr.createSpecification(spec);
        }
        
    }
    
    
    
    
    /**
     * Delegates to SpecManager.findSpecification with the raw class; the callers in this file
     * treat a null result as no specification of that name.
     */
    public static Specification getEntitySpecification(
            String specName, Class klass) throws ValidationException  {
        SpecManager specificationManager = PersistenceHelper
                .makeSpecManager();
        return specificationManager
                .findSpecification(klass, specName);
    
    }

}
