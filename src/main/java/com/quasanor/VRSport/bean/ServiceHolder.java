/*
 * Pairs a Class object with a ServiceConnection in one mutable holder; both start null, and
 * nothing checks that they belong together.
 */
package com.quasanor.VRSport.bean;

import android.content.ServiceConnection;

public class ServiceHolder {
    private Class<?> serviceClass;
    private ServiceConnection connection;

    public Class<?> getServiceClass() {
        return serviceClass;
    }

    public void setConnection(ServiceConnection connection) {
        this.connection = connection;
    }

    public void setServiceClass(Class<?> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public ServiceConnection getConnection() {
        return connection;
    }
}
