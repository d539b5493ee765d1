/*
 * Stands in for the platform's PomsHashSet.
 */
package oracle.communications.platform.persistence.impl;

import java.util.HashSet;

/**
 * The set type of the platform's persistent collections; the entity model's InvHashSet extends
 * it.
 */
public class PomsHashSet<E> extends HashSet<E> {
}
