package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToMany;

import oracle.communications.inventory.api.entity.common.InvHashSet;

/**
 * An interconnection: a connectivity between device interfaces (a cross connect inside a device,
 * a physical jumper between ports), whose life cycle is bound to a trail, to its interfaces or
 * to nothing (hardwired).
 */
@Entity
@Table(name = "PIPE")
public class InterConnection extends Connectivity {

    @Enumerated(EnumType.STRING)
    private InterConnectionLifeCycleBinding lifeCycleBinding;

    @ManyToMany
    private Set<DeviceInterface> deviceInterfaces = new InvHashSet<DeviceInterface>();

    public InterConnectionLifeCycleBinding getLifeCycleBinding() {
        return lifeCycleBinding;
    }

    public void setLifeCycleBinding(InterConnectionLifeCycleBinding lifeCycleBinding) {
        this.lifeCycleBinding = lifeCycleBinding;
    }

    public Set<DeviceInterface> getDeviceInterfaces() {
        return deviceInterfaces;
    }

    public void setDeviceInterfaces(Set<DeviceInterface> deviceInterfaces) {
        this.deviceInterfaces = deviceInterfaces;
    }
}
