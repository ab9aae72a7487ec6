/*
 * Binder interface with one call, setCallback. Stub handles incoming transactions: it checks the
 * interface token on call codes and answers descriptor queries. For TRANSACTION_setCallback, it
 * rebuilds the callback from the parcel's binder and hands it to the subclass's setCallback.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback;

public interface UnusedAppRestrictionsBackportService extends IInterface {
    public static abstract class Stub extends Binder implements
            UnusedAppRestrictionsBackportService {
        private static final String
                DESCRIPTOR = UnusedAppRestrictionsBackportService.DESCRIPTOR;

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface return this object to callers
            // in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            // For codes in this range, which include TRANSACTION_setCallback, senders must write
            // the interface token first or enforceInterface throws.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_setCallback: {
                    IUnusedAppRestrictionsBackportCallback binder =
                            IUnusedAppRestrictionsBackportCallback.Stub.asInterface(data.readStrongBinder());
                    // No reply is written; returning true marks the code as handled.
                    setCallback(binder);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Set callback for the backport service.
     * @param callback The callback to set.
     */
    void setCallback(IUnusedAppRestrictionsBackportCallback callback);


    static final int TRANSACTION_setCallback =
            (IBinder.FIRST_CALL_TRANSACTION + 0);
    /**
     * Replacing each '$' with '.' gives the dotted interface name used as the token.
     */
    String DESCRIPTOR =
            "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportService"
                    .replace('$', '.');
}
