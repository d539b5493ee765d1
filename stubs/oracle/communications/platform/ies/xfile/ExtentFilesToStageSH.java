/* Stand-in for oracle.communications.platform.ies.xfile.ExtentFilesToStageSH of the platform's import/export stage framework. */
package oracle.communications.platform.ies.xfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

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
 * Reads the extent files that {@link ExtentFilesFromStageSH} writes into a stage, in the order the
 * objects had in the stage they were written from. XML files whose root is not an extent are
 * passed over.
 */
public class ExtentFilesToStageSH implements StageHandler {

    private final File materials;

    /**
     * @param materials a zip file, or a directory, holding the extent files
     */
    public ExtentFilesToStageSH(File materials) {
        this.materials = materials;
    }

    @Override
    public void processStage(Stage stage, StageProcessingListener listener) throws IESException {
        Map<Integer, StageObject> read = new TreeMap<Integer, StageObject>();
        try {
            if (materials.isDirectory()) {
                for (File file : materials.listFiles((dir, name) -> name.endsWith(".xml"))) {
                    try (InputStream in = new FileInputStream(file)) {
                        read(in, read);
                    }
                }
            } else {
                try (ZipFile zip = new ZipFile(materials)) {
                    for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
                        ZipEntry entry = entries.nextElement();
                        if (entry.getName().endsWith(".xml")) {
                            try (InputStream in = zip.getInputStream(entry)) {
                                read(in, read);
                            }
                        }
                    }
                }
            }
        } catch (IOException | XMLStreamException | RuntimeException e) {
            throw new IesPersistenceException("The extent files could not be read from " + materials, e);
        }
        for (StageObject stageObject : read.values()) {
            stage.addStageObject(stageObject);
        }
    }

    private static void read(InputStream in, Map<Integer, StageObject> read) throws XMLStreamException {
        XMLStreamReader xml = XMLInputFactory.newInstance().createXMLStreamReader(in);
        if (xml.nextTag() != XMLStreamReader.START_ELEMENT || !"extent".equals(xml.getLocalName())) {
            return;
        }
        String className = xml.getAttributeValue(null, "class");
        while (xml.nextTag() == XMLStreamReader.START_ELEMENT) {
            StageObject stageObject = new StageObject(className, xml.getAttributeValue(null, "id"));
            Integer place = Integer.valueOf(xml.getAttributeValue(null, "seq"));
            while (xml.nextTag() == XMLStreamReader.START_ELEMENT) {
                String name = xml.getAttributeValue(null, "name");
                stageObject.getFieldValues().put(name, value(xml));
            }
            read.put(place, stageObject);
        }
        xml.close();
    }

    /**
     * The value of the element the reader is at; leaves the reader at its end.
     */
    private static FieldValue value(XMLStreamReader xml) throws XMLStreamException {
        String element = xml.getLocalName();
        if ("reference".equals(element)) {
            FieldValue value = new ReferenceFieldValue(xml.getAttributeValue(null, "class"), xml.getAttributeValue(null, "id"));
            xml.nextTag();
            return value;
        }
        if ("collection".equals(element)) {
            List<FieldValue> elements = new ArrayList<FieldValue>();
            while (xml.nextTag() == XMLStreamReader.START_ELEMENT) {
                elements.add(value(xml));
            }
            return new CollectionFieldValue(elements);
        }
        boolean isNull = "true".equals(xml.getAttributeValue(null, "null"));
        String text = xml.getElementText();
        return new FundamentalFieldValue(isNull ? null : text);
    }
}
