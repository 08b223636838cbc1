/*
 * Holds the live-video capture and codec settings: preview size, preview pixel format, beauty
 * filter, frame-rate bounds and the hardware encoder and decoder switches. One shared object comes
 * from getInstance. Its constructor sets defaults, then looks up the chipset key built by
 * CpuInfo.getInfomation in a fixed table of exact matches, where the first hit overrides a few
 * fields and stops. SetAdaptParams can later replace the size, format, beauty and codec fields
 * with values sent by a server, and AdaptSetted reports whether that has happened. Callers read
 * the public fields directly after either step.
 */
package com.quavatro.meelivevideo;

import android.graphics.ImageFormat;
import android.os.Build;

public class AdaptFeature {

	private static final String TAG = "AdaptFeature";
	/**
	 * Becomes true only after SetAdaptParams accepts a response with error 0, and nothing in this
	 * class resets it.
	 */
	private boolean paramsSetOK = false;
	private String mDeviceMode = null;

	/**
	 * Preview dimensions in this class are always one of two pairs: 640x480 or 1280x720.
	 */
	public int mPreview_height;
	public int mPreview_width;
	
	public boolean mBeauty_enable;

	/**
	 * Frame-rate bounds are set only in the constructor, and server parameters never change them.
	 */
	public int mFrame_rate_max;
	public int mFrame_rate_min;

	/**
	 * Holds an android.graphics.ImageFormat constant (NV21 or YV12), not one of the COLOR_FORMATE_
	 * codes below; SetAdaptParams converts a code into one of these.
	 */
	public int mPreview_format;

	public boolean mHardware_decoder_enable;

	public boolean mHardware_encoder_enable;

	/**
	 * Codes for the server's color format field. Only YV12 gets its own image format; any other
	 * value, NV12 included, gives NV21.
	 */
	public static final int COLOR_FORMATE_NV21 = 0;
	public static final int COLOR_FORMATE_YV12 = 1;
	public static final int COLOR_FORMATE_NV12 = 2;

	/**
	 * Server codes for preview size. Any value other than PREVIEW_SIZE_1280_720 falls back to
	 * 640x480.
	 */
	public static final int PREVIEW_SIZE_640_480 = 0;
	public static final int PREVIEW_SIZE_1280_720 = 1;


	public boolean AdaptSetted() {
		return paramsSetOK;
	}

	/**
	 * Overwrites the chipset table's choices for size, format, beauty and both codec flags. On a
	 * nonzero dm_error it logs and returns before reading anything else, so earlier values and
	 * paramsSetOK stay as they were.
	 */
	public void SetAdaptParams(ServerAdaptParams params) {
		int error = params.getDm_error();
		if (error!=0) {
			android.util.Log.e(TAG, "GetAdaptFeatureFromServer error "+error);
			return;
		}
		ServerAdaptParams.CpuInfo set = params.getInfo();
		// Example: preview_size 1 gives 1280x720, while 0, 2 or any other value gives 640x480.
		if (set.getPreview_size()==PREVIEW_SIZE_1280_720) {
			mPreview_height = 720;
			mPreview_width = 1280;
		}else {
			mPreview_height = 480;
			mPreview_width = 640;
		}
		if (set.getColor_format()==COLOR_FORMATE_YV12) {
			mPreview_format = ImageFormat.YV12;
		}else {
			mPreview_format = ImageFormat.NV21;
		}
		
		// Each server flag is read as a boolean: zero disables and any nonzero value enables.
		if (set.getBeauty_flag()==0) {
			mBeauty_enable = false;
		}else {
			mBeauty_enable = true;
		}
		if (set.getHw_encoder_flag()==0) {
			mHardware_encoder_enable = false;
		}else {
			mHardware_encoder_enable = true;
		}
		if (set.getHw_decoder_flag()==0) {
			mHardware_decoder_enable = false;
		}else {
			mHardware_decoder_enable = true;
		}
		paramsSetOK = true;
	}

	private static AdaptFeature instance = null;

	/**
	 * Creates the object on the first call under the class lock, so concurrent first callers share
	 * one object and the chipset lookup runs only once for it.
	 */
	public static AdaptFeature getInstance() {
		synchronized (AdaptFeature.class) {
			if (instance == null) {
				instance = new AdaptFeature();
				Log.e(TAG,"LYN------new");
			}
			return instance;
		}
	} 


	public AdaptFeature() {
		super();

		//default
		mPreview_height = 480;
		mPreview_width = 640;
		mHardware_encoder_enable = true;
		mHardware_decoder_enable = false;
		mBeauty_enable = true;

		mFrame_rate_max = 24000;
		mFrame_rate_min = 20000;

		mPreview_format = ImageFormat.NV21;

		mDeviceMode = Build.MODEL;
		
		// The first CpuInfo.getInstance call reads /proc/cpuinfo; later calls reuse that parsed
		// result.
		android.util.Log.e(TAG, "---mode:"+mDeviceMode+".info:"+CpuInfo.getInstance().getInfomation());
		// per-chipset overrides, keyed by CpuInfo.getInfomation()
		if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_Hisilicon Kirin 935")) {
			mBeauty_enable = true;
			mPreview_height = 720;
			mPreview_width = 1280;
			return;
		}else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_Hisilicon Kirin 950")) {
			mPreview_height = 720;
			mPreview_width = 1280;
			mBeauty_enable = true;
			return;
		}else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_MT6735")) {
			mBeauty_enable = true;
			mPreview_height = 720;
			mPreview_width = 1280;
			return;
		}else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_MT6753")) {
			//640*480
			Log.e(TAG,"LYN------special Hardware deceted");
			mBeauty_enable = true;
			mPreview_height = 480;
			mPreview_width = 640;
			return;
		}else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_MT6755")) {
			mPreview_height = 720;
			mPreview_width = 1280;
			mBeauty_enable = true;
			return;
		}else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_MT6795")) {
			mBeauty_enable = true;
			mPreview_height = 480;
			mPreview_width = 640;
			return;
		}else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_MT6795T")) {
			mPreview_height = 720;
			mPreview_width = 1280;
			mBeauty_enable = true;
			return;
		}else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_Qualcomm Technologies, Inc MSM8916")) {
			mBeauty_enable = true;
			mPreview_height = 720;
			mPreview_width = 1280;
			return;
		}else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_Qualcomm Technologies, Inc MSM8939")) {
			mBeauty_enable = true;
			mPreview_height = 720;
			mPreview_width = 1280;
			return;
		}else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_Qualcomm Technologies, Inc MSM8976")) {
			mBeauty_enable = true;
			mPreview_height = 720;
			mPreview_width = 1280;
			return;
		}else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_Qualcomm Technologies, Inc. MSM8992"))
		{
			mBeauty_enable = true;
			mPreview_height = 720;
			mPreview_width = 1280;
			return;
		}
		else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_Qualcomm Technologies, Inc MSM8992"))
		{
			Log.e(TAG,"LYN--------------chuizi");
			mBeauty_enable = true;
			mPreview_height = 720;
			mPreview_width = 1280;
			return;
		}
		else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_Kirin925"))
		{
			mPreview_height = 720;
			mPreview_width = 1280;
			mBeauty_enable = true;
			return;
		}
		else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_MT6732"))
		{
			mBeauty_enable = true;
			mPreview_height = 720;
			mPreview_width = 1280;
			return;
		}
		else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_MT6752"))
		{
			mBeauty_enable = true;
			mPreview_height = 720;
			mPreview_width = 1280;
			return;
		}
		else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_Qualcomm APQ8084"))
		{
			mPreview_height = 480;
			mPreview_width = 640;
			mBeauty_enable = true;
			return;
		}
		else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_Qualcomm MSM8974PRO-AC"))
		{
			mBeauty_enable = true;
			mPreview_height = 720;
			mPreview_width = 1280;
			return;
		}
		else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_Qualcomm Technologies, Inc MSM8916"))
		{
			mBeauty_enable = true;
			mPreview_height = 720;
			mPreview_width = 1280;
			return;
		}
		else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_Qualcomm Technologies, Inc MSM8939"))
		{
			mPreview_height = 720;
			mPreview_width = 1280;
			mBeauty_enable = true;
			return;
		}
		else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_SMDK4x12"))
		{
			mBeauty_enable = true;
			mPreview_height = 480;
			mPreview_width = 640;
			return;
		}
		else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_MT6582"))
		{	
			mBeauty_enable = true;
			mPreview_height = 480;
			mPreview_width = 640;
			// The encoder is already on by default, so this line only matters if that default
			// changes.
			mHardware_encoder_enable = true;
			return;
		}
		else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_MT6797T"))
		{	
			mBeauty_enable = true;
			mPreview_height = 720;
			mPreview_width = 1280;
			mHardware_encoder_enable = true;
			return;
		}
		else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_MT6797"))
		{	
			mBeauty_enable = true;
			mPreview_height = 720;
			mPreview_width = 1280;
			mHardware_encoder_enable = true;
			return;
		}
		else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_Leadcore Innopower"))
		{
			mBeauty_enable = true;
			mPreview_height = 480;
			mPreview_width = 640;
			mHardware_encoder_enable = true;
			return;
		}
		else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_MT6595"))
		{
			mBeauty_enable = true;
			mPreview_height = 720;
			mPreview_width = 1280;
			mHardware_encoder_enable = true;
			return;
		}
		else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_hi6210sft"))
		{
			// This is the only entry that switches the preview to YV12 and turns the hardware
			// encoder off.
			mBeauty_enable = true;
			mPreview_height = 480;
			mPreview_width = 640;
			mPreview_format = ImageFormat.YV12;
			mHardware_encoder_enable = false;
			return;
		}
	}

}
