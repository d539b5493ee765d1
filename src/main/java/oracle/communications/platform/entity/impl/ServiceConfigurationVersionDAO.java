package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;

/**
 * The persistent class of a service configuration version, as the type registry gives it for
 * ServiceConfigurationVersion: versions are stored and referred to under this class name.
 */
@Entity
public class ServiceConfigurationVersionDAO extends ServiceConfigurationVersion {
}
