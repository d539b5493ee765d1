/* Part of the stand-in for the platform's import/export stage framework (oracle.communications.platform.ies): the reference field value. */
package oracle.communications.platform.ies;

import java.io.IOException;
import java.lang.reflect.Type;

import oracle.communications.platform.ies.poms.POMSExternalReferenceResolver;

/**
 * A reference to another entity by its class and primary key.
 */
public class ReferenceFieldValue implements FieldValue {

    private final String className;
    private final String id;

    public ReferenceFieldValue(String className, String id) {
        this.className = className;
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public String getId() {
        return id;
    }

    /**
     * The entity the context holds under the key; else the one made from the staged object with
     * the key; else the stored one that the context's external reference resolver finds; else
     * null.
     */
    @Override
    public Object getValue(StageHandlerContext context, Stage stage, Type type) throws IOException {
        String key = StageObject.key(className, id);
        Object entity = context.get(key);
        if (entity != null) {
            return entity;
        }
        StageObject stageObject = stage == null ? null : stage.getStageObject(key);
        if (stageObject != null) {
            return stageObject.instantiateStageObject(context, stage);
        }
        POMSExternalReferenceResolver resolver = (POMSExternalReferenceResolver) context
                .get(MetadataKeys.EXTERNAL_REFERENCE_RESOLVER_KEY);
        return resolver == null ? null : resolver.resolve(className, id);
    }
}
