/*
 * Stand-in for Baidu's location SDK (not served by any registry; a device: positioning needs GPS,
 * cell and Wi-Fi data and Baidu's servers). Once started and with a listener registered (in
 * either order), it answers once, asynchronously on the main thread as the real client does,
 * with a report that has no fix; there is never a last known location.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean reported;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
		report();
	}

	/** 开始定位 */
	public void start() {
		started = true;
		report();
	}

	/** 停止定位 */
	public void stop() {
		started = false;
	}

	/** 最近一次定位结果：没有定位设备，始终为 null */
	public BDLocation getLastKnownLocation() {
		return null;
	}

	/** 启动后有监听者时回调一次（无定位结果） */
	private void report() {
		if (!started || reported || listeners.isEmpty()) {
			return;
		}
		reported = true;
		main.post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = new BDLocation();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}
}
