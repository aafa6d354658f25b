/*
 * onCreate fills the list with the paired devices, then starts a scan whose ACTION_FOUND
 * broadcasts reach the receiver; tapping a row stops the scan and finishes with the row's address,
 * and onDestroy stops the scan and unregisters the receiver.
 */
package io.cyneria.apps.lightsaber.Multiplayer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.cyneria.apps.lightsaber.R;

/**
 * Lists the paired devices and those a scan finds. Picking one returns its address under
 * EXTRA_DEVICE_ADDRESS with RESULT_OK.
 */
public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter btAdapter;
    private ArrayAdapter<String> devices;

    // Adds each device the scan finds that is not paired yet
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Paired devices are skipped because onCreate already listed them; a device the scan
            // reports more than once gets a row each time.
            if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                devices.add(device.getName() + "\n" + device.getAddress());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        // Cancelled is the default result, so leaving without a tap, such as with Back, returns no
        // address.
        setResult(Activity.RESULT_CANCELED);

        devices = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.devices);
        list.setAdapter(devices);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                btAdapter.cancelDiscovery();
                // The address is the last 17 characters of the row
                String info = devices.getItem(position);
                Intent intent = new Intent();
                // A Bluetooth address is 17 characters, as in 00:11:22:33:44:55, so this suffix is
                // the address whatever the name, even when a null name prints as "null".
                intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - 17));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Registered before the scan starts, so no device found early is missed.
        registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

        btAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : btAdapter.getBondedDevices()) {
            devices.add(device.getName() + "\n" + device.getAddress());
        }
        btAdapter.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        btAdapter.cancelDiscovery();
        unregisterReceiver(receiver);
    }
}
