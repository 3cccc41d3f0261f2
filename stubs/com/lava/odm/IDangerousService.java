// Stand-in for the phone maker's privileged settings service interface (in-process binder only).
package com.lava.odm;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDangerousService extends IInterface {

	void doIt(Bundle in, Bundle out) throws RemoteException;

	abstract class Stub extends Binder implements IDangerousService {

		private static final String DESCRIPTOR = "com.lava.odm.IDangerousService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Remote binders give null here; AIDL-generated stubs wrap them in a proxy.
		 */
		public static IDangerousService asInterface(IBinder binder) {
			return binder == null ? null : (IDangerousService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
