package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrilor.siermassager.DeviceScanActivity;
import com.melrilor.siermassager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the phone's part under Robolectric, the app's host here, and no more. Run it
 * with "mvn test -Dtest=Phone". The tests call its setUp() for the same phone.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

	/**
	 * Turns Bluetooth on with LE support, grants the app's permissions and hands the app's
	 * services' binders over when the app binds them.
	 */
	public static void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.INTERNET);
		handOver(app, com.melrilor.siermassager.BluetoothLeService.class);
		handOver(app, com.quavaria.bluetoothcommunication.service.BluetoothLeService.class);
	}

	private static void handOver(Application app, Class<? extends Service> type) {
		Intent intent = new Intent(app, type);
		// The service is made and its onBind called once, at setUp, before the app binds; every
		// later bindService for this intent gets that same binder. A phone instead makes the
		// service and calls onBind when the app first binds.
		Service service = Robolectric.setupService(type);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, type), service.onBind(intent));
	}

	@Test
	public void start() throws Exception {
		setUp();
		UpdateServer.start();
		new Massager(-60).comeIntoRange();
		DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		ListView list = (ListView) scan.findViewById(R.id.device_scan_list);
		ListAdapter devices = list.getAdapter();
		System.out.println("Scan screen: " + ((TextView) scan.findViewById(R.id.device_scan_status)).getText());
		for (int i = 0; i < devices.getCount(); i++) {
			View row = devices.getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.device_item_title)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.device_item_address)).getText());
		}
		UpdateServer.stop();
	}
}
