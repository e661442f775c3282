/*
 * Pairs a gesture name such as "wristTwist" with the GyroActions it triggers. It is stored as an
 * element of the JSON array in SharedPreferencesMgr; the empty constructor and setters let Gson
 * build instances.
 */
package com.zenvivio.gyrofreak.utils;

public class ServiceToAction {
    private String serviceName;
    private Common.GyroActions serviceAction;

    public ServiceToAction() {

    }

    public ServiceToAction(String serviceName, Common.GyroActions serviceAction) {
        this.serviceName = serviceName;
        this.serviceAction = serviceAction;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public Common.GyroActions getServiceAction() {
        return serviceAction;
    }

    public void setServiceAction(Common.GyroActions serviceAction) {
        this.serviceAction = serviceAction;
    }
}
