/*
 * Stands in for the platform's PomsArrayList.
 */
package oracle.communications.platform.persistence.impl;

import java.util.ArrayList;

/**
 * The list type of the platform's persistent collections; the entity model's InvArrayList
 * extends it.
 */
public class PomsArrayList<E> extends ArrayList<E> {
}
