/*
 * TelephoneNumber is a TNData subtype that adds no fields or behavior.
 */
package oracle.communications.inventory.api.number.container;

public class TelephoneNumber extends TNData { }
