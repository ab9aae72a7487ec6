/*
 * Defines a Binder interface for custom-tab callbacks and both of its sides. Stub is extended by
 * the receiving object and turns incoming transactions back into method calls, while Proxy packs
 * each call into a Parcel and sends it to a remote binder. Both sides share the DESCRIPTOR token,
 * the TRANSACTION_ codes and the argument order, so each proxy method must write its fields in
 * exactly the order that the matching onTransact case reads them. Only onBundleSync,
 * onNamedCallback and callWithResult wait for a reply; every other call is one-way.
 */
package unnamed;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface TabCallback extends IInterface {
    /**
     * Replacing each '$' with '.' gives the dotted interface name. Proxy writes this token first,
     * and Stub checks it against incoming call transactions, so both processes must agree on it.
     */
    String DESCRIPTOR = "android$support$customtabs$ICustomTabsCallback".replace('$', '.');

    void onCollapsed(Bundle extras) throws RemoteException;

    void onExpanded(Bundle extras) throws RemoteException;

    void onResized(int widgetType, int height, Bundle extras) throws RemoteException;

    void onUrlCallback(String url, Bundle extras) throws RemoteException;

    void onPrepared(Bundle extras) throws RemoteException;

    void onNavigation(int navigationEvent, Bundle extras) throws RemoteException;

    void onLayout(int left, int top, int right, int bottom, int gravity, Bundle extras) throws RemoteException;

    void onNamedCallback(String callbackName, Bundle args) throws RemoteException;

    void onBundleSync(Bundle extras) throws RemoteException;

    void onRelationResult(int relation, Uri requestedOrigin, boolean requestedRelationship, Bundle extras) throws RemoteException;

    Bundle callWithResult(String callbackName, Bundle args) throws RemoteException;

    /**
     * Receiving side: a subclass supplies the eleven callback methods, and the Binder runtime
     * calls onTransact for each incoming transaction.
     */
    abstract class Stub extends Binder implements TabCallback {
        /**
         * A null binder gives null. When the binder lives in this process and already implements
         * the interface, the object itself is returned and calls skip parceling. Any other binder
         * is wrapped in a Proxy that sends each call across the process boundary.
         */
        public static TabCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return ((iin != null) && ((iin instanceof TabCallback))) ? (TabCallback) iin : new Proxy(obj);
        }

        /**
         * Attaching under DESCRIPTOR is what lets queryLocalInterface in asInterface find this
         * object for callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Decodes one transaction: it reads the arguments in the order the Proxy wrote them, calls
         * the method and returns true when the code was handled. For the two-way codes it also
         * writes the reply.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the runtime's descriptor query with this interface's token, before any
                // interface check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return (true);
                }
            }
            // Checks the caller's interface token on every call code; a token that does not match
            // makes enforceInterface throw instead of running a method.
            if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case TRANSACTION_onNavigation: {
                    int navigationEvent = data.readInt();
                    // The Bundle comes through readNullable, so a missing Bundle arrives as null
                    // rather than an empty one.
                    Bundle extras = (Bundle) ParcelHelper.readNullable(data, Bundle.CREATOR);
                    onNavigation(navigationEvent, extras);
                    return (true);
                }
                case TRANSACTION_onUrlCallback: {
                    String url = data.readString();
                    Bundle extras = (Bundle) ParcelHelper.readNullable(data, Bundle.CREATOR);
                    onUrlCallback(url, extras);
                    return (true);
                }
                // Two-way calls write writeNoException into the reply, which the Proxy reads back
                // with readException. The one-way cases write no reply, because their callers
                // passed none.
                case Stub.TRANSACTION_onBundleSync: {
                    Bundle extras = (Bundle) ParcelHelper.readNullable(data, Bundle.CREATOR);
                    onBundleSync(extras);
                    reply.writeNoException();
                    return (true);
                }
                case Stub.TRANSACTION_onNamedCallback: {
                    String callbackName = data.readString();
                    Bundle args = (Bundle) ParcelHelper.readNullable(data, Bundle.CREATOR);
                    onNamedCallback(callbackName, args);
                    reply.writeNoException();
                    return (true);
                }
                case Stub.TRANSACTION_onRelationResult: {
                    int relation = data.readInt();
                    Uri requestedOrigin = (Uri) ParcelHelper.readNullable(data, Uri.CREATOR);
                    // The boolean travels as an int; any non-zero value reads as true, matching
                    // the Proxy's 1 for true and 0 for false.
                    boolean requestedRelationship = (0) != ((data.readInt()));
                    Bundle extras = (Bundle) ParcelHelper.readNullable(data, Bundle.CREATOR);
                    onRelationResult(relation, requestedOrigin, requestedRelationship, extras);
                    return (true);
                }
                // Unlike the other codes, this one returns data: first the no-exception marker,
                // then the Bundle result or a null marker.
                case Stub.TRANSACTION_callWithResult: {
                    String callbackName = data.readString();
                    Bundle args = (Bundle) ParcelHelper.readNullable(data, Bundle.CREATOR);
                    Bundle _result = callWithResult(callbackName, args);
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE tells the Bundle it is being written as a
                    // return value.
                    ParcelHelper.writeNullable(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return (true);
                }
                case Stub.TRANSACTION_onResized: {
                    int widgetType = data.readInt();
                    int height = data.readInt();
                    Bundle extras = (Bundle) ParcelHelper.readNullable(data, Bundle.CREATOR);
                    onResized(widgetType, height, extras);
                    return (true);
                }
                case Stub.TRANSACTION_onPrepared: {
                    Bundle extras = (Bundle) ParcelHelper.readNullable(data, Bundle.CREATOR);
                    onPrepared(extras);
                    return (true);
                }
                case Stub.TRANSACTION_onLayout: {
                    int left = data.readInt();
                    int top = data.readInt();
                    int right = data.readInt();
                    int bottom = data.readInt();
                    int gravity = data.readInt();
                    Bundle extras = (Bundle) ParcelHelper.readNullable(data, Bundle.CREATOR);
                    onLayout(left, top, right, bottom, gravity, extras);
                    return (true);
                }
                case Stub.TRANSACTION_onCollapsed: {
                    Bundle extras = (Bundle) ParcelHelper.readNullable(data, Bundle.CREATOR);
                    onCollapsed(extras);
                    return (true);
                }
                case Stub.TRANSACTION_onExpanded: {
                    Bundle extras = (Bundle) ParcelHelper.readNullable(data, Bundle.CREATOR);
                    onExpanded(extras);
                    return (true);
                }
            }
            // Codes that no case handles fall to Binder's own handling.
            return (super.onTransact(code, data, reply, flags));
        }

        /**
         * Sending side: it holds only the remote binder. Each method takes a pooled Parcel, writes
         * the token and the arguments, calls transact, and recycles the Parcel in finally, so the
         * Parcel goes back to the pool even when transact throws.
         */
        private static class Proxy implements TabCallback {
            private IBinder remoteBinder;

            Proxy(IBinder remote) {
                remoteBinder = remote;
            }

            public IBinder asBinder() {
                return remoteBinder;
            }

            public void onNavigation(int navigationEvent, Bundle extras) throws RemoteException {
                Parcel data1 = Parcel.obtain();
                try {
                    data1.writeInterfaceToken(DESCRIPTOR);
                    data1.writeInt(navigationEvent);
                    ParcelHelper.writeNullable(data1, (extras), (0));
                    // A null reply with FLAG_ONEWAY makes the call return without waiting for the
                    // receiver, so nothing the receiver does or throws comes back to this caller.
                    remoteBinder.transact(TRANSACTION_onNavigation, (data1), null, FLAG_ONEWAY);
                } finally {
                    data1.recycle();
                }
            }

            public void onUrlCallback(String url, Bundle extras) throws RemoteException {
                Parcel data1 = Parcel.obtain();
                try {
                    data1.writeInterfaceToken(DESCRIPTOR);
                    data1.writeString(url);
                    ParcelHelper.writeNullable(data1, (extras), (0));
                    remoteBinder.transact(TRANSACTION_onUrlCallback, (data1), null, FLAG_ONEWAY);
                } finally {
                    data1.recycle();
                }
            }

            public void onBundleSync(Bundle extras) throws RemoteException {
                Parcel data1 = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    data1.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeNullable(data1, (extras), (0));
                    remoteBinder.transact(TRANSACTION_onBundleSync, (data1), (_reply), (0));
                    // readException rethrows on this side any exception the receiver reported;
                    // otherwise it consumes the no-exception marker that Stub wrote.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    data1.recycle();
                }
            }

            public void onNamedCallback(String callbackName, Bundle args) throws RemoteException {
                Parcel data1 = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    data1.writeInterfaceToken(DESCRIPTOR);
                    data1.writeString(callbackName);
                    ParcelHelper.writeNullable(data1, (args), (0));
                    remoteBinder.transact(TRANSACTION_onNamedCallback, (data1), (_reply), (0));
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    data1.recycle();
                }
            }

            public void onRelationResult(int relation, Uri requestedOrigin, boolean requestedRelationship, Bundle extras) throws RemoteException {
                Parcel data1 = Parcel.obtain();
                try {
                    data1.writeInterfaceToken(DESCRIPTOR);
                    data1.writeInt(relation);
                    ParcelHelper.writeNullable(data1, (requestedOrigin), (0));
                    // The boolean is written as 1 or 0 because the Stub reads it back as an int.
                    data1.writeInt((requestedRelationship) ? (1) : (0));
                    ParcelHelper.writeNullable(data1, (extras), (0));
                    remoteBinder.transact(TRANSACTION_onRelationResult, (data1), null, FLAG_ONEWAY);
                } finally {
                    data1.recycle();
                }
            }

            public Bundle callWithResult(String callbackName, Bundle args) throws RemoteException {
                Parcel data1 = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    data1.writeInterfaceToken(DESCRIPTOR);
                    data1.writeString(callbackName);
                    ParcelHelper.writeNullable(data1, (args), (0));
                    remoteBinder.transact(TRANSACTION_callWithResult, (data1), (_reply), (0));
                    _reply.readException();
                    // The result is read only after readException has consumed the marker. A null
                    // marker gives a null result.
                    return (Bundle) ParcelHelper.readNullable(_reply, (Bundle.CREATOR));
                } finally {
                    // Both Parcels are recycled after the return value has been read, so the
                    // Bundle is built before its source Parcel goes back to the pool.
                    _reply.recycle();
                    data1.recycle();
                }
            }

            public void onResized(int widgetType, int height, Bundle extras) throws RemoteException {
                Parcel data1 = Parcel.obtain();
                try {
                    data1.writeInterfaceToken(DESCRIPTOR);
                    data1.writeInt(widgetType);
                    data1.writeInt(height);
                    ParcelHelper.writeNullable(data1, (extras), (0));
                    remoteBinder.transact(TRANSACTION_onResized, (data1), null, FLAG_ONEWAY);
                } finally {
                    data1.recycle();
                }
            }

            public void onPrepared(Bundle extras) throws RemoteException {
                Parcel data1 = Parcel.obtain();
                try {
                    data1.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeNullable(data1, (extras), (0));
                    remoteBinder.transact(TRANSACTION_onPrepared, (data1), null, FLAG_ONEWAY);
                } finally {
                    data1.recycle();
                }
            }

            public void onLayout(int left, int top, int right, int bottom, int gravity, Bundle extras) throws RemoteException {
                Parcel data1 = Parcel.obtain();
                try {
                    data1.writeInterfaceToken(DESCRIPTOR);
                    data1.writeInt(left);
                    data1.writeInt(top);
                    data1.writeInt(right);
                    data1.writeInt(bottom);
                    data1.writeInt(gravity);
                    ParcelHelper.writeNullable(data1, (extras), (0));
                    remoteBinder.transact(TRANSACTION_onLayout, (data1), null, FLAG_ONEWAY);
                } finally {
                    data1.recycle();
                }
            }

            public void onCollapsed(Bundle extras) throws RemoteException {
                Parcel data1 = Parcel.obtain();
                try {
                    data1.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeNullable(data1, (extras), (0));
                    remoteBinder.transact(TRANSACTION_onCollapsed, (data1), null, FLAG_ONEWAY);
                } finally {
                    data1.recycle();
                }
            }

            public void onExpanded(Bundle extras) throws RemoteException {
                Parcel data1 = Parcel.obtain();
                try {
                    data1.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeNullable(data1, (extras), (0));
                    remoteBinder.transact(TRANSACTION_onExpanded, (data1), null, FLAG_ONEWAY);
                } finally {
                    data1.recycle();
                }
            }
        }

        /**
         * Codes start one above FIRST_CALL_TRANSACTION and are shared by both sides. Renumbering
         * one breaks calls to a peer built with the old numbers, and every code must stay within
         * LAST_CALL_TRANSACTION so the interface check covers it.
         */
        static final int TRANSACTION_onNavigation = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onUrlCallback = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onBundleSync = (FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onNamedCallback = (FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onRelationResult = (FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_callWithResult = (FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onResized = (FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_onPrepared = (FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_onLayout = (FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_onCollapsed = (FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_onExpanded = (FIRST_CALL_TRANSACTION + 11);
    }

    /**
     * Encodes a nullable Parcelable as an int flag followed, when the flag is non-zero, by the
     * object's own data.
     */
    abstract class ParcelHelper {
        private static Object readNullable(Parcel in, Parcelable.Creator creator) {
            // A 0 flag gives null without touching the creator. Example: writeNullable(out, null,
            // 0) writes just 0, and reading it back returns null.
            return (0 != (in.readInt())) ? (creator.createFromParcel(in)) : null;
        }

        /**
         * The flags go to writeToParcel unchanged: the Proxy passes 0 for arguments, and Stub
         * passes the return-value flag for results.
         */
        private static void writeNullable(Parcel out, Parcelable p, int parcelableFlags) {
            if (p != null) {
                out.writeInt(1);
                p.writeToParcel(out, parcelableFlags);
            } else {
                out.writeInt(0);
            }
        }
    }
}
