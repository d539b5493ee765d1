/* Stand-in for oracle.communications.platform.ies.FieldValue of the platform's import/export stage framework. */
package oracle.communications.platform.ies;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * The staged value of one field of an entity.
 */
public interface FieldValue {

    /**
     * The value as an object of the field's type.
     *
     * @param context where entities made from stage objects are found by key, with the external
     *            reference resolver for the others
     * @param stage where referenced stage objects that the context does not hold yet are found;
     *            may be null
     * @param type the declared type of the field
     * @throws IOException when the value cannot be read as that type
     */
    Object getValue(StageHandlerContext context, Stage stage, Type type) throws IOException;
}
