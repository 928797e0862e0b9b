package com.hiveview.devicesinfo.devices;

/**
 * Stand-in for the TV box vendor's device-info library (HiveView), which no registry serves: hands
 * out the one Device of this box.
 */
public class DeviceFactory {
	private static final DeviceFactory INSTANCE = new DeviceFactory();
	private final Device device = new Device();

	public static DeviceFactory getInstance() {
		return INSTANCE;
	}

	public Device getDevice() {
		return device;
	}
}
