/*
 * Opens a factory and entity manager, runs a fixed query built around one business interaction id,
 * prints the matches, then closes the manager before the factory.
 */
package oracle.communications.inventory.api.common.impl;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;

/**
 * Runs one JPQL query against the "default" persistence unit and prints the result. Any parse or
 * execution error surfaces as an exception from main.
 */
public class TestQuery {
	public static void main(String args[]) {
		Map properties = new HashMap();
		// The map is empty, so the unit's own configured settings are used unchanged.
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("default", properties);
		EntityManager em = emf.createEntityManager();
		int biId = 45011;
		// Keeps objects neither DELETED nor CANCELLED that have no DELETE version under
		// interaction 45011, and drops a QUEUED or PLANNED CREATE object if any version belongs to
		// another interaction.
		String filter = "SELECT o FROM CustomObject o WHERE (o.objectState <> oracle.communications.inventory.api.ObjectState.DELETED AND o.objectState <> oracle.communications.inventory.api.ObjectState.CANCELLED AND (SELECT count(ext_version1) FROM CustomObjectVersion ext_version1 WHERE ext_version1.activity = oracle.communications.inventory.api.Activity.DELETE AND ext_version1.businessInteraction.entityId = "+biId+") = 0 AND (SELECT count(ext_version2) FROM CustomObjectVersion ext_version2 WHERE ext_version2.businessInteraction.entityId <> "+biId+" AND o.activity = oracle.communications.inventory.api.Activity.CREATE AND (o.objectState = oracle.communications.inventory.api.ObjectState.QUEUED OR o.objectState = oracle.communications.inventory.api.ObjectState.PLANNED)) = 0 )";
		
		Query query = em.createQuery(filter);
		// The query executes here; the list's own text form is printed.
		System.out.println(query.getResultList());
		
		if(em.isOpen()) {
			em.close();
		}
		emf.close();		
	}
}
