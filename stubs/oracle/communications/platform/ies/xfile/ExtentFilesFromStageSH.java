/* Stand-in for oracle.communications.platform.ies.xfile.ExtentFilesFromStageSH of the platform's import/export stage framework. */
package oracle.communications.platform.ies.xfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.communications.platform.ies.CollectionFieldValue;
import oracle.communications.platform.ies.FieldValue;
import oracle.communications.platform.ies.FundamentalFieldValue;
import oracle.communications.platform.ies.ReferenceFieldValue;
import oracle.communications.platform.ies.Stage;
import oracle.communications.platform.ies.StageHandler;
import oracle.communications.platform.ies.StageObject;
import oracle.communications.platform.ies.StageProcessingListener;
import oracle.communications.platform.ies.exceptions.IESException;
import oracle.communications.platform.ies.exceptions.IesPersistenceException;

/**
 * Writes a stage to a zip file with one XML file per extent (the stage objects of one class),
 * named after the class. Each object keeps its place in the stage, which
 * {@link ExtentFilesToStageSH} restores:
 *
 * <pre>
 * &lt;extent class="..."&gt;
 *   &lt;object seq="0" id="42"&gt;
 *     &lt;field name="name"&gt;text&lt;/field&gt;             (null="true" for null)
 *     &lt;reference name="specification" class="..." id="7"/&gt;
 *     &lt;collection name="items"&gt;&lt;reference class="..." id="9"/&gt;&lt;/collection&gt;
 *   &lt;/object&gt;
 * &lt;/extent&gt;
 * </pre>
 */
public class ExtentFilesFromStageSH implements StageHandler {

    private final File file;
    private final String encoding;

    /**
     * @param encoding the encoding of the XML files; null for UTF-8
     */
    public ExtentFilesFromStageSH(File file, String encoding) {
        this.file = file;
        this.encoding = encoding == null ? "UTF-8" : encoding;
    }

    @Override
    public void processStage(Stage stage, StageProcessingListener listener) throws IESException {
        Map<String, List<StageObject>> extents = new LinkedHashMap<String, List<StageObject>>();
        Map<StageObject, Integer> places = new LinkedHashMap<StageObject, Integer>();
        for (StageObject stageObject : stage.getStageObjects()) {
            extents.computeIfAbsent(stageObject.getClassName(), name -> new ArrayList<StageObject>()).add(stageObject);
            places.put(stageObject, places.size());
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, List<StageObject>> extent : extents.entrySet()) {
                zip.putNextEntry(new ZipEntry(extent.getKey() + ".xml"));
                XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(zip, encoding);
                xml.writeStartDocument(encoding, "1.0");
                xml.writeStartElement("extent");
                xml.writeAttribute("class", extent.getKey());
                for (StageObject stageObject : extent.getValue()) {
                    xml.writeStartElement("object");
                    xml.writeAttribute("seq", places.get(stageObject).toString());
                    xml.writeAttribute("id", stageObject.getId());
                    for (Map.Entry<String, FieldValue> field : stageObject.getFieldValues().entrySet()) {
                        write(xml, field.getKey(), field.getValue());
                    }
                    xml.writeEndElement();
                }
                xml.writeEndElement();
                xml.writeEndDocument();
                xml.flush();
                zip.closeEntry();
            }
        } catch (IOException | XMLStreamException e) {
            throw new IesPersistenceException("The stage could not be written to " + file, e);
        }
    }

    private static void write(XMLStreamWriter xml, String name, FieldValue value) throws XMLStreamException {
        if (value instanceof ReferenceFieldValue) {
            xml.writeEmptyElement("reference");
        } else {
            xml.writeStartElement(value instanceof CollectionFieldValue ? "collection" : "field");
        }
        if (name != null) {
            xml.writeAttribute("name", name);
        }
        if (value instanceof ReferenceFieldValue) {
            xml.writeAttribute("class", ((ReferenceFieldValue) value).getClassName());
            xml.writeAttribute("id", ((ReferenceFieldValue) value).getId());
            return;
        }
        if (value instanceof CollectionFieldValue) {
            for (FieldValue element : ((CollectionFieldValue) value).getElements()) {
                write(xml, null, element);
            }
        } else if (((FundamentalFieldValue) value).getValue() == null) {
            xml.writeAttribute("null", "true");
        } else {
            xml.writeCharacters(((FundamentalFieldValue) value).getValue());
        }
        xml.writeEndElement();
    }
}
