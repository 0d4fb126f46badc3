/*
 * Stand-in for the Play Store in-app billing v3 service interface (not the real SDK); only what
 * GooglePlay.java calls. Stub is an in-process Binder: asInterface gives back the service object
 * behind a binder made from a Stub (InAppBillingStore is the working one a test registers for the
 * BIND action); any other binder gets a proxy whose calls throw RemoteException.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService {
		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IInAppBillingService) {
				return (IInAppBillingService) local;
			}
			// Any other binder gets a proxy whose every call throws RemoteException, where the
			// generated AIDL Stub would forward the calls over Binder.
			return new Unreachable(obj);
		}

		public IBinder asBinder() {
			return this;
		}
	}

	/** A binder with no service in this process behind it: no call gets through. */
	static class Unreachable implements IInAppBillingService {
		private final IBinder binder;

		Unreachable(IBinder binder) {
			this.binder = binder;
		}

		public IBinder asBinder() {
			return binder;
		}

		public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
			throw new RemoteException("no billing service behind this binder");
		}

		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
			throw new RemoteException("no billing service behind this binder");
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
			throw new RemoteException("no billing service behind this binder");
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
			throw new RemoteException("no billing service behind this binder");
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
			throw new RemoteException("no billing service behind this binder");
		}
	}
}
