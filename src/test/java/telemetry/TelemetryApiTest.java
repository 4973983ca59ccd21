/*
 * Checks that TelemetryApi binds the telemetry service by its intent action and sends it one
 * TelemetryData. Robolectric's shadow answers that bind with the Binder given to log, or with
 * none. The local Binder records the transaction code and the parcelled data. JUnit builds a new
 * test instance for each test, so the recorded fields start at 0 and null.
 */
package telemetry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.tasks.Task;

@RunWith(RobolectricTestRunner.class)
public class TelemetryApiTest {
    private static final String DESCRIPTOR = "com.google.android.gms.common.internal.service.IClientTelemetryService";
    private final Application app = RuntimeEnvironment.getApplication();
    private int code;
    private TelemetryData received;

    /** Stand-in for the remote telemetry service: keeps what a call hands it. */
    private final Binder service = new Binder() {
        @Override
        protected boolean onTransact(int c, Parcel data, Parcel reply, int flags) {
            // enforceInterface throws SecurityException when the parcel was written for another
            // interface descriptor.
            data.enforceInterface(DESCRIPTOR);
            code = c;
            // The leading int is the AIDL flag for a non-null parcelable: 0 means null, and any
            // other value means the object follows.
            received = data.readInt() != 0 ? TelemetryData.CREATOR.createFromParcel(data) : null;
            return true;
        }
    };

    private Task<Void> log(IBinder boundService) {
        Intent start = new Intent("com.google.android.gms.common.telemetry.service.START").setPackage(app.getPackageName());
        // The shadow hands the binder only to a bind whose intent equals this one, action and
        // package included.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(start, new ComponentName(app, "TelemetryService"), boundService);
        Task<Void> task = new TelemetryApi(app, new TelemetryLoggingOptions("test")).log(new TelemetryData(2, "opened", "closed"));
        // Idling the main looper delivers the bind result and the transaction, and the task must
        // be complete afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isComplete());
        return task;
    }

    @Test
    public void logsDataToTheBoundService() {
        assertNull(log(service).getException());
        // Code 1 is IBinder.FIRST_CALL_TRANSACTION, the first method of the interface.
        assertEquals(1, code);
        assertEquals(2, received.version);
        assertArrayEquals(new String[] {"opened", "closed"}, received.events);
    }

    @Test
    public void noServiceBinderFailsTheLog() {
        // Without a binder the task fails, and the service is never called, so received stays
        // null.
        assertNotNull(log(null).getException());
        assertNull(received);
    }
}
