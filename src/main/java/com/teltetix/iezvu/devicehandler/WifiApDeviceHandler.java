/*
 * Turns a device into a Wi-Fi access point through WifiApDialogFragment, sometimes after a
 * tutorial. start shows a five-image PopUp first when it has not been marked shown for this tag
 * and tutorials are enabled in AppSettings. Both popup buttons then lead to showWifiApDialog. The
 * dialog's callbacks are passed on to the optional listener set through setListener before the
 * dialog's own toasts and dismissals run.
 */
package com.teltetix.iezvu.devicehandler;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.teltetix.androidkit.ezcast.DeviceInfo;
import com.teltetix.iezvu.devicehandler.DeviceHandler;
import com.teltetix.iezvu.popupinfo.PopUp;
import com.teltetix.iezvu.service.ServiceBitmask;
import com.teltetix.iezvu.settings.AppSettings;
import com.teltetix.iezvu.wifiap.WifiApDialogFragment;
import com.optoma.hdcastpro.R;

/**
 * 將device 轉換成wifi ap
 */
public class WifiApDeviceHandler extends DeviceHandler  {
    /**
     * Optional; each dialog callback checks it for null before forwarding.
     */
    private WifiApDialogFragment.Listener listener;

    public void setListener(WifiApDialogFragment.Listener listener) {
        this.listener = listener;
    }

	@Override
	public void start(final Activity activity, int requestCode, final DeviceInfo deviceInfo, Bundle defaultStore, String launchData) {
        final PopUp popUp = new PopUp(new int[]{R.drawable.wifiap_01, R.drawable.wifiap_02, R.drawable.wifiap_03,
                R.drawable.wifiap_04, R.drawable.wifiap_05});
        if (PopUp.shouldShow(activity, getTag()) && AppSettings.isTutorialEnabled()) {
            popUp.setListener(new PopUp.Listener() {
                @Override
                public void onConfirm() {
                    // Only confirming marks the tutorial as shown. Closing it leaves the mark
                    // unset, so it can appear again on the next start.
                    popUp.markShown(activity, WifiApDeviceHandler.this.getTag());
                    popUp.dismiss();
                    showWifiApDialog(activity, deviceInfo);
                }

                @Override
                public void onClose(int id) {
                    popUp.dismiss();
                    showWifiApDialog(activity, deviceInfo);
                }
            });
            popUp.show(activity.getFragmentManager(), null);
        } else {
            showWifiApDialog(activity, deviceInfo);
        }
    }
	
	
	@Override
	protected String getServiceType() {
        return ServiceBitmask.ServiceType.SERVICE_WIFIAP.getName();
	}

	@Override
	protected String getTag() {
		// The class's toString form is also the key PopUp uses to remember whether the tutorial
		// was already shown.
		return WifiApDeviceHandler.class.toString();
	}
	
	private void showWifiApDialog(final Activity activity, final DeviceInfo deviceInfo) {
		// show the wifi ap dialog
        final WifiApDialogFragment dialog = new WifiApDialogFragment();
        Bundle info = new Bundle();
        // The dialog receives the device through its arguments bundle under this key.
        info.putParcelable("com.teltetix.wifiap.deviceinfobundle", deviceInfo);
        dialog.setArguments(info);
        dialog.setListener(new WifiApDialogFragment.Listener() {
            @Override
            public void onPrepare() {
                if(listener != null){
                    listener.onPrepare();
                }
                dialog.dismiss();
                Toast.makeText(activity, R.string.hotspot_prepare, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                if(listener != null){
                    listener.onCancel();
                }
                dialog.dismiss();
            }

            // Unlike the other callbacks, a dongle connection leaves the dialog open and only
            // shows a toast.
            @Override
            public void onDongleConnect() {
                if(listener != null){
                    listener.onDongleConnect();
                }
                Toast.makeText(activity, R.string.hotspot_dongle_connect, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFormatError() {
                if(listener != null){
                    listener.onFormatError();
                }
                Toast.makeText(activity, "SSID or Password format error", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
        dialog.show(activity.getFragmentManager(), null);
	}
}
