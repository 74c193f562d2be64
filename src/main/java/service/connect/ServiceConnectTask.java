/*
 * Connection outcome for a ServiceClient: verifyDescriptor checks the bound service and, if it is
 * accepted, installs its interface and reports onConnected, while deliverResult reports failure to
 * the listener and the client. The client's state moves to 4 only from 2 or 3, and the callbacks
 * run after that move.
 */
package service.connect;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

/**
 * Notifies the client of a successful or failed connection to the service.
 */
public final class ServiceConnectTask extends BaseConnection {
    public final IBinder binder;

    final ServiceClient client;

    public ServiceConnectTask(ServiceClient client, int statusCode, IBinder binder,
            Bundle resolution) {
        super(client, statusCode, resolution);
        this.client = client;
        this.binder = binder;
    }

    @Override
    protected final void deliverResult(q3.b_2 result) {
        // The failed-connection listener is optional and is told first; handleConnectionFailure
        // runs either way.
        if (ServiceClient.getConnectionFailedListener(client) != null) {
            ServiceClient.getConnectionFailedListener(client).onConnectionFailed(result);
        }
        client.handleConnectionFailure(result);
    }

    @Override
    protected final boolean verifyDescriptor() {
        String descriptor;
        try {
            IBinder binder = this.binder;
            Preconditions.checkNotNull(binder);
            descriptor = binder.getInterfaceDescriptor();
        } catch (RemoteException e) {
            Log.w("GmsClient", "service probably died");
            return false;
        }
        // A null descriptor also fails here, since equals returns false for null.
        if (!client.getServiceDescriptor().equals(descriptor)) {
            Log.w("GmsClient", "service descriptor mismatch: " +
                            client.getServiceDescriptor() + " vs. " + descriptor);
            return false;
        }

        IInterface iInterface = client.createServiceInterface(binder);
        // The state swap must succeed from 2 or 3; otherwise the interface is not installed and no
        // callback runs.
        if (iInterface == null ||
                (!ServiceClient.compareAndSetState(client, 2, 4, iInterface)
                        && !ServiceClient.compareAndSetState(client, 3, 4, iInterface))
        ) {
            return false;
        }

        // Clears any pending resolution before onConnected is called.
        ServiceClient.setConnectionResolution(client, null);
        Bundle hint = client.getConnectionHint();
        if (ServiceClient.getConnectionCallbacks(client) != null) {
            ServiceClient.getConnectionCallbacks(client).onConnected(hint);
        }
        return true;
    }
}
