/*
 * Routes Bluetooth GATT events to one of two owners chosen by mode: a profile view that only needs
 * services discovered, or a serial connection that walks a setup chain. For the connection, the
 * connected state triggers service discovery, and discovery picks a serial profile and requests a
 * 512-byte MTU. The MTU callback then enables notification or indication on the read
 * characteristic, and a successful descriptor write marks the connection as connected. After that,
 * write completions trigger writeNext and characteristic changes deliver the received bytes to the
 * listener.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

public final class SerialGattCallback extends BluetoothGattCallback {
    // mode 0: object is a BleProfileView, mode 1: object is a SerialGattConnection
    public final Object object;
    /**
     * 0 casts object to BleProfileView. In the connection-state and discovery callbacks any other
     * value means SerialGattConnection, while the write, change, descriptor and MTU callbacks only
     * act on 1 and pass every other value to the base class.
     */
    public final int mode;
    public SerialGattCallback(int mode, Object obj){
        super();
        this.mode=mode;
        object=obj;
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        switch (mode) {
            case 0:
                BleProfileView profileView = (BleProfileView) object;
                // Any state other than connected or connecting is reported with its status.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // A false return means discovery was not started, so no onServicesDiscovered
                    // will follow; the error is shown instead of waiting for it.
                    if (!gatt.discoverServices()) {
                        profileView.showError("discover services failed");
                    }
                } else if (newState != BluetoothProfile.STATE_CONNECTING) {
                    profileView.showError(GattUtil.withStatus(status,"connect failed with status "));
                }
                break;
            default:
                SerialGattConnection connection=(SerialGattConnection) object;
                // Reaching connected only starts discovery; connection.connected itself is set
                // much later, when the read descriptor write succeeds.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    connection.log(new StringBuilder("connect status ").append(status).append(", discoverServices").toString());
                    if (!gatt.discoverServices()) {
                        GattUtil.fail("discoverServices failed", connection);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A disconnect after setup completed goes through connection.fail, while a
                    // disconnect during setup is passed only to reportError.
                    if (connection.connected) {
                        connection.fail(new IOException(GattUtil.withStatus(status, "gatt status ")));
                    } else {
                        connection.reportError(new IOException(GattUtil.withStatus(status, "gatt status ")));
                    }
                } else {
                    // Any other state, such as connecting, is only logged.
                    connection.log(new StringBuilder("unknown connect state ").append(newState).append(" ").append(status).toString());
                }
                break;
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        switch (mode) {
            case 0:
                BleProfileView profileView = (BleProfileView) object;
                Log.d("BleProfileDialog", "initServicesOk " + (profileView.gatt != null) + " " + (profileView.dialog != null) + " " + (profileView.pendingClick != null));
                // Services are read from the view's own gatt field rather than the callback
                // argument, so a null field is reported as "no gatt" even though discovery
                // finished.
                if (profileView.gatt != null) {
                    profileView.services = profileView.gatt.getServices();
                    Log.d("BleProfileDialog", "initServicesOk " + profileView.services.size() + " services");
                    if (profileView.dialog != null) {
                        profileView.dialog.dismiss();
                        profileView.dialog = null;
                    }
                    // A click recorded while services were loading is posted through the view's
                    // handler as a mode 2 ClickRunnable and then cleared, so it is replayed only
                    // once.
                    if (profileView.pendingClick != null) {
                        Log.d("BleProfileDialog", "initServicesOk click " + profileView.pendingClick);
                        profileView.handler.post(new ClickRunnable(2, profileView.pendingClick));
                        profileView.pendingClick = null;
                    }
                } else {
                    profileView.showError("no gatt");
                }
                break;
            default:
                SerialGattConnection connection=(SerialGattConnection) object;
                connection.log("servicesDiscovered, status " + status);
                // Results arriving after close are ignored; discovering is cleared only for an
                // open connection.
                if (!connection.closed) {
                    connection.discovering = false;
                    boolean initOk = true;
                    if (connection.customUuids == null) {
                        // pick the profile of the first known serial service
                        Iterator serviceIterator=gatt.getServices().iterator();
                        BluetoothGattService service;
                        while(serviceIterator.hasNext()){
                            service = (BluetoothGattService) serviceIterator.next();
                            if(service.getUuid().equals(SerialGattConnection.SERVICE_UUID_1)){
                                connection.profile = new CharacteristicProfile(connection,0);
                            }
                            if(service.getUuid().equals(SerialGattConnection.SERVICE_UUID_2)){
                                connection.profile = new CharacteristicProfile(connection,1);
                            }
                            if(service.getUuid().equals(SerialGattConnection.SERVICE_UUID_3)){
                                connection.profile = new CharacteristicProfile(connection,2);
                            }
                            if(service.getUuid().equals(SerialGattConnection.SERVICE_UUID_4)){
                                connection.profile = new GenericSerialProfile(connection);
                            }
                            // The check follows all the UUID tests, so the first iteration that
                            // finds profile non-null ends the loop and passes that service to
                            // initService. Its boolean result decides below whether the MTU is
                            // requested.
                            if(connection.profile!=null){
                                // The completeness check below requires readCharacteristic and
                                // writeCharacteristic to be set, so a profile that leaves either
                                // null fails the connection after this call.
                                initOk = connection.profile.initService(service);
                                break;
                            }
                        }
                    } else {
                        // custom profile: service, read characteristic and write characteristic UUIDs
                        if(connection.customUuids.length!=3) {
                            GattUtil.fail("invalid custom profile. 3 UUIDs required", connection);
                            return;
                        }else {
                            // Each lookup returns null when its item is absent, so each missing
                            // piece fails with its own message and returns before any profile is
                            // assigned.
                            BluetoothGattService customService = gatt.getService(connection.customUuids[0]);
                            if(customService == null){
                                GattUtil.fail("custom service not found", connection);
                                return;
                            }else{
                                connection.readCharacteristic = customService.getCharacteristic(connection.customUuids[1]);
                                if(connection.readCharacteristic == null){
                                    GattUtil.fail("read characteristic not found in custom service", connection);
                                    return;
                                }else{
                                    connection.writeCharacteristic = customService.getCharacteristic(connection.customUuids[2]);
                                    if(connection.writeCharacteristic == null){
                                        GattUtil.fail("write characteristic not found in custom service", connection);
                                        return;
                                    }else {
                                        // Both characteristics were assigned directly above, so
                                        // this profile object is all that is still needed to pass
                                        // the completeness check.
                                        connection.profile = new ServiceProfile(12);
                                    }
                                }
                            }
                        }
                    }
                    // The connection can be closed during the steps above; stopping here means
                    // nothing further is logged or requested on it.
                    if(connection.closed){
                        return;
                    }
                    // Without a complete profile, every service and characteristic UUID is logged
                    // before failing, so the user can see what to enter in a custom profile.
                    if(connection.profile==null || connection.readCharacteristic==null || connection.writeCharacteristic==null) {
                        Iterator allServices=gatt.getServices().iterator();

                        while(allServices.hasNext()) {
                            BluetoothGattService service = (BluetoothGattService)allServices.next();
                            connection.log(new StringBuilder("service ").append(service.getUuid()).toString());

                            // The loop body is empty; the update clause both advances the iterator
                            // and logs each characteristic UUID.
                            for(Iterator characteristics = service.getCharacteristics().iterator(); characteristics.hasNext(); connection.log(new StringBuilder("characteristic ").append(((BluetoothGattCharacteristic)characteristics.next()).getUuid()).toString())) {
                            }
                        }

                        GattUtil.fail("no serial profile found -> use long click on device to define a custom profile", connection);
                    }else if(initOk) {
                        connection.log("request max MTU");
                        // The granted size arrives in onMtuChanged, which continues the setup;
                        // only a request that cannot be started fails here.
                        if (!gatt.requestMtu(512)) {
                            GattUtil.fail("request MTU failed", connection);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        switch (mode) {
            case 1:
                SerialGattConnection connection=(SerialGattConnection) object;
                if (!connection.closed) {
                    // Write completions are ignored before setup finishes, after close, and when
                    // no writeCharacteristic was found.
                    if (connection.connected && connection.writeCharacteristic != null) {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            // The profile is told about the write first; closed is checked again
                            // afterwards so writeNext is not called on a connection closed in the
                            // meantime.
                            connection.profile.onCharacteristicWrite(characteristic, status);
                            if (!connection.closed) {
                                // Only writes on the data characteristic trigger writeNext;
                                // completions on other characteristics stop after the profile
                                // callback.
                                if (characteristic == connection.writeCharacteristic) {
                                    Log.d("SerialSocket", new StringBuilder("write finished, status=").append(status).toString());
                                    connection.writeNext();
                                }
                            }
                        } else {
                            // Any non-success status fails the connection, whichever
                            // characteristic was written.
                            connection.fail(new IOException("write failed"));
                        }
                    }
                }
                break;
            default:
                super.onCharacteristicWrite(gatt, characteristic, status);
                break;
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        switch (mode) {
            case 1:
                SerialGattConnection connection=(SerialGattConnection) object;
                if (!connection.closed) {
                    connection.profile.onCharacteristicChanged(characteristic);
                    if (!connection.closed) {
                        // Only changes on the read characteristic are delivered, and the bytes are
                        // taken from readCharacteristic, the same object compared here.
                        if (characteristic == connection.readCharacteristic) {
                        byte[] val = connection.readCharacteristic.getValue();
                        // Empty values are logged but not passed on. The listener is read into a
                        // local once, so it cannot become null between the check and the call.
                        if(val.length > 0){
                            SerialListener2 listener = connection.listener;
                            if(listener != null) {
                                listener.onDataReceived(new Date(),val);
                            }
                        }
                        Log.d("SerialSocket", new StringBuilder("read, len=").append(val.length).toString());
                    }
                    }
                }
                break;
            default:super.onCharacteristicChanged(gatt, characteristic);
                break;
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        switch (mode) {
            case 1:
                SerialGattConnection connection=(SerialGattConnection) object;
                // The profile sees every descriptor write, even after close, before the
                // read-characteristic check.
                connection.profile.onDescriptorWrite(gatt, descriptor, status);
                if (!connection.closed) {
                    if (descriptor.getCharacteristic() == connection.readCharacteristic) {
                        Log.d("SerialSocket",  new StringBuilder("writing read characteristic descriptor finished, status=").append(status).toString());
                        // This is the last setup step: only success here sets connected, which the
                        // write callback and the disconnect handling depend on.
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            GattUtil.fail("write descriptor failed", connection);
                        } else {
                            SerialListener2 listener = connection.listener;
                            if (listener != null) {
                                // The listener is notified before connected is set, so during this
                                // call connection.connected is still false.
                                listener.onConnectState(new Date(),true);
                            }
                            connection.connected = true;
                            Log.d("SerialSocket",  "connected");
                        }
                    }
                }
                break;
            default:
                super.onDescriptorWrite(gatt, descriptor, status);
                break;
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        switch (mode) {
            case 1:
                SerialGattConnection connection=(SerialGattConnection) object;
                Log.d("SerialSocket", new StringBuilder("mtu size ").append(mtu).append(", status=").append(status).toString());
                // On failure payloadSize keeps its earlier value and setup continues anyway. The
                // payload is the MTU minus the 3-byte ATT header; for example a granted 512 leaves
                // 509 bytes per write.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connection.payloadSize = mtu - 3;
                    connection.log(new StringBuilder("payload size ").append(connection.payloadSize).toString());
                }

                // The write characteristic must allow writes with or without response. It is used
                // without a null check because discovery assigns it before requesting the MTU.
                if ((connection.writeCharacteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
                    GattUtil.fail("write characteristic not writable", connection);
                    return;
                }

                // This enables notifications on the local side only; the CCCD write below switches
                // them on at the remote device.
                if (!gatt.setCharacteristicNotification(connection.readCharacteristic, true)) {
                    GattUtil.fail("no notification for read characteristic", connection);
                    return;
                }
                BluetoothGattDescriptor readDescriptor = connection.readCharacteristic.getDescriptor(SerialGattConnection.CCCD_UUID);
                if (readDescriptor == null) {
                    GattUtil.fail("no CCCD descriptor for read characteristic", connection);
                    return;
                }
                int readProperties = connection.readCharacteristic.getProperties();
                // Indication is chosen when offered, with notification as the fallback. A
                // characteristic offering neither goes to reportError and the setup stops.
                if ((readProperties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    connection.log("enable read indication");
                    readDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else {
                    if ((readProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                        connection.reportError(new IOException(new StringBuilder("no indication/notification for read characteristic (").append(readProperties).append(")").toString()));
                        return;
                    }

                    connection.log("enable read notification");
                    readDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                connection.log("writing read characteristic descriptor");
                // The result of this write arrives in onDescriptorWrite, which completes the
                // setup.
                if (!gatt.writeDescriptor(readDescriptor)) {
                    GattUtil.fail("read characteristic CCCD descriptor not writable", connection);
                    return;
                }
                break;
            default:
                super.onMtuChanged(gatt, mtu, status);
                break;
        }
    }
}
