package com.becon.mkcontroller.types;

/**
 * Adoption status of a discovered device, as the controller server reports it.
 */
public enum MKDeviceDiscoveryTypes {
    NOT_ADOPTED(0),
    ADOPTED(1),
    MANAGED_BY_OTHERS(2);

    private final int type;

    MKDeviceDiscoveryTypes(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
