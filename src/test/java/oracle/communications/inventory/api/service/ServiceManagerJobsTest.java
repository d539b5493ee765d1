package oracle.communications.inventory.api.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.platform.entity.impl.ServiceDAO;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the service manager, run as a caller runs them. */
class ServiceManagerJobsTest extends JobTestSupport {

    private final ServiceManager manager = PersistenceHelper.makeServiceManager();

    @Test
    void createsAServiceOfItsSpecificationsInstanceType() throws Exception {
        SpecManager specManager = PersistenceHelper.makeSpecManager();
        ServiceSpecification spec = specManager.makeSpecification(ServiceSpecification.class);
        spec.setName("SMJ-spec");
        spec.setInstanceType(specManager.getInstanceTypeKeysList(ServiceSpecification.class).get(0));
        spec.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        specManager.createSpecification(spec);
        Service service = manager.makeService(Service.class);
        service.setId("SMJ-1");
        service.setName("Service SMJ-1");
        service.setSpecification(spec);
        service.getValidFor().setStartDate(new Date());
        manager.createService(Arrays.asList(service));
        assertNoErrors();
        commitAndBegin();
        ServiceSearchCriteria criteria = manager.makeServiceSearchCriteria();
        criteria.setServiceSpecification(spec);
        List<Service> found = manager.findServices(criteria);
        assertEquals(1, found.size());
        assertEquals("Service SMJ-1", found.get(0).getName());
        assertEquals(ServiceDAO.class, found.get(0).getClass());
    }
}
