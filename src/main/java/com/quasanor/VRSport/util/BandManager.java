package com.quasanor.VRSport.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.quasanor.VRSport.bean.ServiceHolder;
import com.quasanor.VRSport.service.FITBandConnectService;
import com.quasanor.VRSport.service.R5SBandConnectService;
import com.quasanor.VRSport.service.SensorConnectService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the bindings of the band services (FIT* bands: FITBandConnectService, R5S* bands:
 * R5SBandConnectService) and of the sensor service, and answers for their connection state. A
 * Messenger is held from onServiceConnected until onServiceDisconnected.
 */
public class BandManager {

    private static BandManager instance;

    private final List<ServiceHolder> bandHolders = new ArrayList<>();
    private final Map<Class<?>, Messenger> bandMessengers = new HashMap<>();
    private Class<?> lastBoundBand;

    private final ServiceConnection sensorConnection;
    private Messenger sensorMessenger;

    private volatile boolean scanning;

    private BandManager() {
        addBandHolder(FITBandConnectService.class);
        addBandHolder(R5SBandConnectService.class);
        sensorConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                sensorMessenger = new Messenger(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                sensorMessenger = null;
            }
        };
    }

    public static synchronized BandManager getInstance() {
        if (instance == null) {
            instance = new BandManager();
        }
        return instance;
    }

    private void addBandHolder(final Class<?> serviceClass) {
        ServiceHolder holder = new ServiceHolder();
        holder.setServiceClass(serviceClass);
        holder.setConnection(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bandMessengers.put(serviceClass, new Messenger(service));
                lastBoundBand = serviceClass;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                bandMessengers.remove(serviceClass);
            }
        });
        bandHolders.add(holder);
    }

    /**
     * The service for a band of this name, or null for a name of no known band.
     */
    public Class<?> getBandServiceClass(String name) {
        if (name == null) {
            return null;
        }
        if (name.startsWith("FIT")) {
            return FITBandConnectService.class;
        }
        if (name.startsWith("R5S")) {
            return R5SBandConnectService.class;
        }
        return null;
    }

    public ServiceConnection getBandConnection(String name) {
        Class<?> serviceClass = getBandServiceClass(name);
        for (ServiceHolder holder : bandHolders) {
            if (holder.getServiceClass() == serviceClass) {
                return holder.getConnection();
            }
        }
        return null;
    }

    public Messenger getBandMessenger(String name) {
        return bandMessengers.get(getBandServiceClass(name));
    }

    /**
     * The messenger of the connected band's service; with no band connected, of the band service
     * bound last.
     */
    public Messenger getBandMessenger() {
        Class<?> serviceClass = lastBoundBand;
        if (R5SBandConnectService.isBandConnected) {
            serviceClass = R5SBandConnectService.class;
        } else if (FITBandConnectService.bandConnected) {
            serviceClass = FITBandConnectService.class;
        }
        return serviceClass == null ? null : bandMessengers.get(serviceClass);
    }

    public boolean isBandBound(String name) {
        return getBandMessenger(name) != null;
    }

    /**
     * True while the service for this band is not bound yet, so it must be started and bound.
     */
    public boolean needsBandService(String name) {
        return getBandMessenger(name) == null;
    }

    public boolean isBandConnected() {
        return FITBandConnectService.bandConnected || R5SBandConnectService.isBandConnected;
    }

    /**
     * 1 for a connected FIT band, 2 for a connected R5S band, 0 with no band connected.
     */
    public int getDeviceType() {
        if (R5SBandConnectService.isBandConnected) {
            return 2;
        }
        return FITBandConnectService.bandConnected ? 1 : 0;
    }

    /**
     * The band services that are running, to bind them again.
     */
    public List<ServiceHolder> getServiceHolders() {
        List<ServiceHolder> holders = new ArrayList<>();
        for (ServiceHolder holder : bandHolders) {
            if ((holder.getServiceClass() == FITBandConnectService.class && FITBandConnectService.serviceRunning)
                    || (holder.getServiceClass() == R5SBandConnectService.class && R5SBandConnectService.isServiceRunning)) {
                holders.add(holder);
            }
        }
        return holders;
    }

    /**
     * The connections of the band services that are bound.
     */
    public List<ServiceConnection> getServiceConnections() {
        List<ServiceConnection> connections = new ArrayList<>();
        for (ServiceHolder holder : bandHolders) {
            if (bandMessengers.containsKey(holder.getServiceClass())) {
                connections.add(holder.getConnection());
            }
        }
        return connections;
    }

    public ServiceConnection getSensorConnection() {
        return sensorConnection;
    }

    public Messenger getSensorMessenger() {
        return sensorMessenger;
    }

    /**
     * Sets the sensor service's messenger; null once the sensor service is unbound.
     */
    public void setMessenger(Messenger messenger) {
        sensorMessenger = messenger;
    }

    /**
     * True while the sensor sends valid data.
     */
    public boolean isSensorConnected() {
        return SensorConnectService.connected;
    }

    /**
     * True while a Bluetooth scan of BTScanUtil runs.
     */
    public boolean isScanning() {
        return scanning;
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }
}
