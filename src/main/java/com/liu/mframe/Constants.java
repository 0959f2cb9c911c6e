/*
 * Holds a broadcast action key, the error kind strings used by view action handling, and storage
 * directory paths. The paths are built once, when the class loads, from the external storage root;
 * each ends in a slash so a file name can be appended directly.
 */
package com.liu.mframe;

import com.liu.mframe.helps.EnvironmentStateHelper;

public class Constants {
	public static final String GeneralBRAction_FinishActivity = "gbr_action_finishactivity";
	
	public static final String ViewActionHandle_Error_Exception = "exception";
	public static final String ViewActionHandle_Error_Server = "serverError";
	public static final String ViewActionHandle_Error_VOLLEY = "volleyError";
	
	
	/**
	 * Read once on class load, so every path below stays fixed afterwards.
	 */
	public static final String ExternalStorageRootPath = EnvironmentStateHelper.getExternalStorageDirectory()
			.getPath();
	public static final String SDFilePath = ExternalStorageRootPath + "/FBW/";
	public static final String CameraTempFilePath = SDFilePath + "CameraFile/";
	public static final String ImageCachePath = SDFilePath + "ImageCache/";
	public static final String BLURIMAGEPATH = SDFilePath + "BlurImageCache/";
	public static final String ViewDataCachePath = SDFilePath + "ViewDataCache/";
}
