/*
 * Produces a device identifier as the MD5 of the IMEI and SIM serial. Once made, it is kept in
 * both a preference and a file under Constants.SDFilePath. getDeviceID reads the preference first,
 * then the file, and only builds a new ID when neither holds one.
 */
package com.zenvimex.fbw.helper;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.liu.mframe.Constants;
import com.liu.mframe.helps.FileHelper;
import com.liu.mframe.helps.MD5Utils;
import com.liu.mframe.helps.PreferenceHelper;

public class DeviceIDHelper {
    private Context context;
    /**
     * Shared across calls on this instance and never cleared, so a second createDeviceID call
     * appends to the text of the first.
     */
    StringBuilder deviceId = new StringBuilder();

    public DeviceIDHelper(Context context) {
        this.context = context;
    }

    public String createDeviceID() {
        // TelephonyManager.getDeviceId and getSimSerialNumber need the READ_PHONE_STATE
        // permission.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        /*IMEI*/
        String imei = tm.getDeviceId();

        // The "imei" and "sn" markers are added even when a value is missing, so a device with
        // neither hashes the text "imeisn".
        if (null == imei||imei.equals("")) {
            deviceId.append("imei");
        } else {
            deviceId.append("imei");
            deviceId.append(imei);
            Log.e("getDeviceId : ", deviceId.toString());
        }

        /*SIM serial number*/
        String sn = tm.getSimSerialNumber();

        if (null == sn||sn.equals("")) {
            deviceId.append("sn");
        } else {
            deviceId.append("sn");
            deviceId.append(sn);
            Log.e("getDeviceId : ", deviceId.toString());
        }


        String device = MD5Utils.creatMD5(deviceId.toString());
        // An existing "citycache" file wins over the freshly computed hash. Whichever value is
        // chosen is then written to both the preference and the file.
        if (FileHelper.checkFileExists(Constants.SDFilePath, "citycache"))
            device = FileHelper.getStringFromFile(Constants.SDFilePath, "citycache");
        PreferenceHelper.putString("device", device);
        FileHelper.saveStringToFile(Constants.SDFilePath, "citycache", device);
        Log.e("getDeviceId : ", device);
        return device;
    }

    public String getDeviceID() {
        String deviceId;
        // Lookup order is the preference, then the file, then a new ID; the file branch does not
        // copy its value back into the preference.
        if (!PreferenceHelper.getString("device", "").equals("")) {
            deviceId=PreferenceHelper.getString("device", "") ;
        } else {
            if (FileHelper.checkFileExists(Constants.SDFilePath, "citycache"))
                deviceId = FileHelper.getStringFromFile(Constants.SDFilePath, "citycache");
            else {
                deviceId = createDeviceID();
            }
        }
        return deviceId;
    }


}
