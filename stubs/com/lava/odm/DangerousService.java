// Stand-in for the phone maker's privileged settings service (package com.lava.odm):
// command 2 writes the secure setting "set_settings_secure_name" to "set_settings_secure_value".
package com.lava.odm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

public class DangerousService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new IDangerousService.Stub() {
			@Override
			public void doIt(Bundle in, Bundle out) {
				if (in.getInt("command") == 2) {
					Settings.Secure.putString(getContentResolver(),
							in.getString("set_settings_secure_name"),
							in.getString("set_settings_secure_value"));
				}
			}
		};
	}
}
