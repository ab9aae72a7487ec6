/*
 * Receives location callbacks over Binder under the ILocationCallback descriptor. asInterface
 * returns the local object when the binder lives in this process, and otherwise wraps the binder
 * in LocationCallbackProxy. Incoming transactions are sent by code to the deliver methods, which
 * this abstract class leaves to subclasses.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.location.zzb;
import com.google.android.gms.internal.location.zzc;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public abstract class LocationCallbackStub
  extends zzb
  implements LocationCallbackInterface
{
  public LocationCallbackStub()
  {
    super("com.google.android.gms.location.ILocationCallback");
  }
  
  public static LocationCallbackInterface asInterface(IBinder binder)
  {
    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.location.ILocationCallback");
    if ((localInterface instanceof LocationCallbackInterface)) {
      return (LocationCallbackInterface)localInterface;
    }
    return new LocationCallbackProxy(binder);
  }
  
  @Override
  protected final boolean zza(int code, Parcel data, Parcel reply, int flags)
  {
    // Code 1 passes the LocationResult built from data with its CREATOR to deliverLocationResult,
    // and code 2 passes a LocationAvailability to deliverLocationAvailability. Any other code
    // returns false, so the transaction is not handled here.
    if (code != 1)
    {
      if (code != 2) {
        return false;
      }
      deliverLocationAvailability(zzc.zzb(data, LocationAvailability.CREATOR));
      return true;
    }
    deliverLocationResult(zzc.zzb(data, LocationResult.CREATOR));
    return true;
  }
}
