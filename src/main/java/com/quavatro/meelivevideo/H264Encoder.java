/*
 * Wraps an Android MediaCodec H.264 encoder (Baseline profile, Level 3) that takes raw YUV 4:2:0
 * frames from a direct buffer and hands the encoded frames to a native method. A caller writes a
 * frame into mInputBuffer and then calls inputDataDone. That call first applies any pending
 * bitrate change by restarting the codec, then queues the frame and drains every ready output. The
 * first output after each start or restart is kept as the SPS/PPS block and is put in front of
 * later key frames in sendOutputData, before outputDataDone is called. Static helpers query the
 * codec list, choose the color format used by encoders created later, and format codec
 * capabilities for logging.
 */
package com.quavatro.meelivevideo;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.ByteBuffer;

import junit.framework.Assert;

public class H264Encoder
{
	private static final String TAG = "H264Encoder-java";
	
	/**
	 * Codec config bytes taken from the first output after each codec start. The field is null
	 * until then, and again after a bitrate restart, so inputDataDone stores the next first output
	 * here instead of sending it.
	 */
	private byte mSpsPps[] = null;

    // used to set color format for MediaCodec
    @SuppressLint("NewApi")
	private static int mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

    // YUV layouts reported by getColorFormat()
    @SuppressWarnings("unused")
    private static final int YUV_I420 = 1;
    /**
     * getColorFormat returns only the I420, NV21 and NV12 codes; it never produces YV12.
     */
    @SuppressWarnings("unused")
    private static final int YUV_YV12 = 2;
    @SuppressWarnings("unused")
    private static final int YUV_NV21 = 3;
    @SuppressWarnings("unused")
    private static final int YUV_NV12 = 4;
    
    // SOC ID
    enum SocId
    {
    	Unknown,
    	HuaweiK3,
    	Intel,
    };
    /**
     * Computed once when the class loads, from the name of the first AVC encoder in the codec
     * list, so loading this class enumerates the codecs; isSpecialModel reads the result.
     */
    private static SocId mSocId = getSocId();

    /**
     * Both direct buffers are sized mInputSize. The input buffer holds one raw frame that is
     * copied into the codec. The output buffer holds the SPS/PPS block plus one encoded frame for
     * outputDataDone.
     */
    private ByteBuffer mInputBuffer;
    private ByteBuffer mOutputBuffer;
    private int mInputSize;

    private MediaCodec mediaCodec;
    private MediaFormat mMediaFormat;
    /**
     * setNewBitrate only records mNewBitrate; updateBitrate compares it with mCurBitrate and
     * rebuilds the codec when the two differ.
     */
    private int mCurBitrate;
    private int mNewBitrate;
    /**
     * False when configure failed, at construction or on a bitrate restart. inputDataDone then
     * returns at once.
     */
    private boolean mIsValid;
    private int mNativeContext; // accessed by native methods

    /**
     * Returns the hardware-encoder flag from the AdaptFeature singleton; the constructor does not
     * read this flag.
     */
    public static boolean get_hardware_encoder_enable()
    {
        return AdaptFeature.getInstance().mHardware_encoder_enable;
    }

    @SuppressLint("NewApi")
	public H264Encoder(int width, int height, int fps, int bitrateBps) throws java.io.IOException
    {
        // Byte size of one 4:2:0 frame: a full-size luma plane plus two quarter-size chroma
        // planes. For example, 640x480 gives 640*480*3/2 = 460800.
        mInputSize = width * height * 3 / 2;
        mInputBuffer = ByteBuffer.allocateDirect(mInputSize);
        mOutputBuffer =  ByteBuffer.allocateDirect(mInputSize);

        // Codec creation sits outside the try, so its IOException reaches the caller, while a
        // configure failure only clears mIsValid.
        mediaCodec = MediaCodec.createEncoderByType("video/avc");
        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrateBps);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        // The key frame interval is in seconds, so a key frame, which gets the SPS/PPS prefix, is
        // requested every 2 s.
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);

        mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
        mediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel3);

        mMediaFormat = mediaFormat;

        mCurBitrate = bitrateBps;
        mNewBitrate = bitrateBps;

        try
        {
            Log.i(TAG, "set color format to " + formatColorFormat(mColorFormat));
            mediaCodec.configure(mediaFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            mIsValid = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mIsValid = false;
        }

        // start is skipped when configure failed, which also keeps close from calling stop on a
        // codec that never started.
        if (mIsValid)
        {
            mediaCodec.start();
        }
    }

    /**
     * Only records the target bitrate; the codec is rebuilt on the next inputDataDone. Several
     * calls before then collapse into one restart that uses the last value.
     */
    @SuppressWarnings("unused")
    private void setNewBitrate(int bitrateBps)
    {
        Log.i(TAG, "set new bitrate to " + bitrateBps);
        mNewBitrate = bitrateBps;
    }

    /**
     * Changes bitrate by stopping, releasing and recreating the codec with the stored format.
     * mSpsPps is cleared so the new codec's first output is captured again. mCurBitrate is set
     * even when the restart fails, so the restart is not retried; instead mIsValid goes false and
     * every later inputDataDone returns at once.
     */
    @SuppressWarnings("unused")
    @SuppressLint("NewApi")
	private void updateBitrate()
    {
        if (mCurBitrate != mNewBitrate)
        {
            Log.i(TAG, "old bitrate: " + mCurBitrate);
            Log.i(TAG, "new bitrate: " + mNewBitrate);

            try
            {
                mediaCodec.stop();
                mediaCodec.release();
                mSpsPps = null;

                mediaCodec = MediaCodec.createEncoderByType("video/avc");
                mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mNewBitrate);
                mediaCodec.configure(mMediaFormat, null, null,
                        MediaCodec.CONFIGURE_FLAG_ENCODE);
                mediaCodec.start();

                Log.i(TAG, "set new bitrate OK!");
            }
            catch (Throwable e)
            {
                e.printStackTrace();
                Log.i(TAG, "set new bitrate failed!");
                mIsValid = false;
            }

            mCurBitrate = mNewBitrate;
        }
    }

    /**
     * Expects a full frame already written into mInputBuffer, and copies all mInputSize bytes into
     * a free codec buffer. Both timeouts are 0: the frame is dropped when no input buffer is free,
     * and its encoded data may only come out on a later call. Timestamps go in as microseconds (40
     * ms becomes 40000) and come back divided by 1000. Any exception is printed and swallowed.
     */
    @SuppressWarnings("unused")
	@SuppressLint("NewApi")
	private void inputDataDone(int input_completed_timestamp_ms)
    {
        try
        {
            if (!mIsValid)
            {
                Log.i(TAG, "invalid state, return");
                return;
            }

            // Runs before the buffer arrays are fetched, because a restart replaces mediaCodec and
            // the arrays must come from the new codec.
            updateBitrate();

            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();

            // fill input buffer
            int inputIndex = mediaCodec.dequeueInputBuffer(0);
            if (inputIndex >= 0)
            {
                ByteBuffer inputBuffer = inputBuffers[inputIndex];
                inputBuffer.clear();
                // rewind moves the position back to 0 so that put copies the frame from its start,
                // wherever the last write left the position.
                mInputBuffer.rewind();
                inputBuffer.put(mInputBuffer);

                mediaCodec.queueInputBuffer(inputIndex, 0, mInputSize,
                		1000L * input_completed_timestamp_ms, 0);
            }

            // get output buffer
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outputIndex = mediaCodec.dequeueOutputBuffer(info, 0);
            // Any negative index ends the loop, including try-again and format-change or
            // buffer-change notices, so those notices get no handling here.
            while (outputIndex >= 0)
            {
                ByteBuffer outputBuffer = outputBuffers[outputIndex];

                // The first output after each start is stored as SPS/PPS and not forwarded; every
                // later output goes to sendOutputData.
                if (mSpsPps == null)
                {
                	// sequence parameter sets and picture parameter sets
                	mSpsPps = new byte[info.size];
                	outputBuffer.get(mSpsPps);
                	Log.i(TAG, "SPS and PPS is saved, size: " + info.size);
                }
                else
                {
	                byte[] outData = new byte[info.size];
	                outputBuffer.get(outData);

	                sendOutputData(outData,(int)(info.presentationTimeUs /1000));
                }

                // Hands the buffer back to the codec once its bytes are copied, so the codec can
                // reuse it for later output.
                mediaCodec.releaseOutputBuffer(outputIndex, false);
                outputIndex = mediaCodec.dequeueOutputBuffer(info, 0);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the NAL unit type from the low 5 bits of the byte that follows a 4-byte start code; in
     * H.264, type 5 is an IDR slice.
     */
    private boolean isKeyFrame(byte[] data)
    {
        return ((data[4] & 0x1F) == 5);
    }

    // key frames are prefixed with the saved SPS/PPS
    private void sendOutputData(byte[] data, int output_completed_timestamp_ms)
    {
        // Writing starts at position 0 each time, so the position after the puts equals this
        // frame's byte count. For example, 30 SPS/PPS bytes plus 5000 frame bytes gives 5030.
        mOutputBuffer.rewind();

        boolean boolRet = isKeyFrame(data);
        boolean is_key_frame = false;
        if (boolRet)
        {
            mOutputBuffer.put(mSpsPps);
            is_key_frame = true;
        }
        mOutputBuffer.put(data);

        outputDataDone(mOutputBuffer.position(), is_key_frame,
        		output_completed_timestamp_ms);
    }

    /**
     * Implemented natively. It receives the number of bytes now held at the start of
     * mOutputBuffer, the key-frame flag and the timestamp in milliseconds.
     */
    private native void outputDataDone(int size, boolean is_key_frame,
    		int timestamp_ms);

    /**
     * Stops the codec only if it was started, but always releases it. mediaCodec is then null, so
     * a second call, such as finalize after close, throws inside the try and the exception is
     * printed instead of escaping.
     */
    @SuppressLint("NewApi")
    public void close()
    {
        try
        {
            if (mIsValid)
            {
                mediaCodec.stop();
            }
            mediaCodec.release();
            mediaCodec = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * find encoder.
     * @param mimeType - mime type.
     * @return the first encoder supporting this mime type on success and NULL on failure.
     */
    @SuppressWarnings("unused")
    @SuppressLint("NewApi")
    private static MediaCodecInfo selectCodec(String mimeType)
    {
        // Codecs are scanned in MediaCodecList order and the mime type is matched ignoring case,
        // so the result is whichever matching encoder the platform lists first.
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++)
        {
        	MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!mediaCodecInfo.isEncoder())
            {
                continue;
            }

    		String[] types = mediaCodecInfo.getSupportedTypes();
    		for (int j = 0; j < types.length; j++)
    		{
    		    if (types[j].equalsIgnoreCase(mimeType))
    		    {
    		        return mediaCodecInfo;
    		    }
    		}
        }

        return null;
    }

    /**
     * get name of H.264 encoder.
     * @return null on failure.
     */
    @SuppressLint("NewApi")
	private static String getName()
    {
    	MediaCodecInfo mediaCodecInfo = selectCodec("video/avc");
    	if (mediaCodecInfo == null)
    	{
    		return null;
    	}
    	return mediaCodecInfo.getName();
    }

    /**
     * dump all supported codec 
     * @param encoder_only skip decoders
     */
    @SuppressLint("NewApi")
	public static void dumpCodecInfo(boolean encoder_only)
    {
        // When encoder_only is set, a decoder's name is still logged before it is skipped, but its
        // supported types are not.
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++)
        {
        	MediaCodecInfo codec_info = MediaCodecList.getCodecInfoAt(i);

        	Log.i(TAG, "codec name: " + codec_info.getName());
        	
        	if (codec_info.isEncoder())
        	{
        		Log.i(TAG, "encoder");
        	}
        	else
        	{
        		if (encoder_only)
        		{
        			continue;
        		}
        		Log.i(TAG, "decoder");
        	}
        	
        	String[] supported_types = codec_info.getSupportedTypes();
    		Log.i(TAG, "\tsupported types:");
    		for (int type = 0; type < supported_types.length; type++)
    		{
    			Log.i(TAG, "\t\t" + supported_types[type]);
    		}
        }
    }

    /**
     * Checks whether the H.264 encoder supports the given color format.
     */
    @SuppressLint("NewApi")
	public static boolean supportColorFormat(int format)
    {
    	boolean ret = false;
    	// Checks only the first AVC encoder that selectCodec returns; the result is false when
    	// there is no such encoder.
    	MediaCodecInfo mediaCodecInfo = selectCodec("video/avc");
            if (mediaCodecInfo != null)
            {
            	MediaCodecInfo.CodecCapabilities 	cap = mediaCodecInfo.getCapabilitiesForType("video/avc");
            	int n = cap.colorFormats.length;
                for (int i = 0; i < n; i++)
                {
                	if (cap.colorFormats[i] == format)
                	{
                		ret = true;
                	}
                }
            }
    	
    	return ret;
    }

    /**
     * Dump information of encoder
     */
    @SuppressLint("NewApi")
	public static void dumpH264EncoderInfo()
    {
    	// Lists the color formats and profile/level pairs of the same encoder that selectCodec
    	// picks for getName and supportColorFormat.
    	MediaCodecInfo mediaCodecInfo = selectCodec("video/avc");
    	Log.i(TAG, "encoder name: " + mediaCodecInfo.getName());
    	
    	MediaCodecInfo.CodecCapabilities 	cap = mediaCodecInfo.getCapabilitiesForType("video/avc");
    	
    	int n = cap.colorFormats.length;
    	Log.i(TAG, "supported color format by H.264 encoder:");
        for (int i = 0; i < n; i++)
        {
        	Log.i(TAG, formatColorFormat(cap.colorFormats[i]));
        }
        
    	int m = cap.profileLevels.length;
    	Log.i(TAG, "supported profile level by H.264 encoder:");
    	for (int i = 0; i < m; i++)
    	{
    		Log.i(TAG, formatProfileLevel(cap.profileLevels[i]));
    	}
    }
    
    @SuppressLint("NewApi")
	private static String formatColorFormat(int color_format)
    {
    	// Unlisted values are shown in hex without a prefix; for example, 20 gives "Unknown color
    	// format: 14".
    	switch(color_format)
    	{
    	case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:			// 19
    		return "COLOR_FormatYUV420Planar";

    	case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:		// 21
    		return "COLOR_FormatYUV420SemiPlanar(NV12)";

    	case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:	// 0X7F000100
    		return "COLOR_TI_FormatYUV420PackedSemiPlanar";
    		
    	case MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface:	// 0X7F000789
    		return "COLOR_FormatSurface";
    		
    	case MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar:	// 0X7FA30C00
    		return "COLOR_QCOM_FormatYUV420SemiPlanar";
    		
    	default:
    		return "Unknown color format: " + Integer.toHexString(color_format);
    	}
    }

    @SuppressLint("NewApi")
	public static void setColorFormat(int color_format)
    {
    	// Only planar and semi-planar 4:2:0 are accepted; any other value fails the assertion and
    	// throws before mColorFormat changes. Encoders already constructed keep the format they
    	// were configured with.
    	Assert.assertTrue("invalid color format",
    			color_format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
    			|| color_format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
    	Log.i(TAG, "preferred color format: " + formatColorFormat(color_format));
		mColorFormat = color_format;
    }

    private static int getColorFormat()
    {
    	// Maps the chosen codec format to a YUV_* layout code. Semi-planar gives NV21 when
    	// isSpecialModel is true and NV12 otherwise, planar gives I420, and any other value fails
    	// the assertion.
    	switch (mColorFormat)
    	{
    	case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
    		{
    			if (isSpecialModel())
    			{
                    Log.e(TAG, "LYN------is SpecialModel");
    				return YUV_NV21;
    			}
                else
                {
                    Log.e(TAG, "LYN------is not SpecialModel");
                    return YUV_NV12;
                }
    		}
    	case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
    		return YUV_I420;
    		
	    default:
	    	Assert.assertTrue("invalid color format!", false);
    	}
    	
    	return 0;
    }

    /**
	 * @return true : Need pass NV21
	 * @return false: Need pass NV12
	 */
    @SuppressWarnings("deprecation")
	public static boolean isSpecialModel()
    {
    	// Returns true only when the manufacturer and model match none of the three listed strings
    	// and mSocId is not the excluded id. Even then, either mSocId must be the other recognized
    	// id or the API level must be exactly 16. Every other device gets false.
    	String manufacturer = android.os.Build.MANUFACTURER;
		if (manufacturer.compareToIgnoreCase("HTC") != 0
			&& manufacturer.compareToIgnoreCase("Xiaomi") != 0
			&& android.os.Build.MODEL.compareToIgnoreCase("GT-I9100") != 0
			&& mSocId != SocId.Intel)
		{
			if (mSocId == SocId.HuaweiK3)
	        {
	            Log.e(TAG, "LYN-----SocId :" + mSocId);
	            return true;
	        }
			if (Build.VERSION.SDK_INT == 16)
			{
				return true;
			}
		}
		return false;
    }
    
    private static SocId getSocId()
    {
    	// Takes the name of the encoder that selectCodec returns, lowercases it and searches it
    	// for two prefixes; no encoder or no match gives Unknown.
    	String mediacodec_name = getName();
    	
    	if (mediacodec_name == null)
    	{
    		return SocId.Unknown;
    	}

    	mediacodec_name = mediacodec_name.toLowerCase();
    	
    	if (mediacodec_name.indexOf("omx.k3.") != -1)
    	{
    		return SocId.HuaweiK3;
    	}
    	else if (mediacodec_name.indexOf("omx.intel.") != -1)
        {
            return SocId.Intel;
        }
    	
    	return SocId.Unknown;
    }
    
    @SuppressLint("NewApi")
	private static String formatProfileLevel(MediaCodecInfo.CodecProfileLevel profile_level)
    {
    	// A profile outside the switch keeps the plain default text, while an unknown level shows
    	// its value in hex. For example, Baseline at Level 3 gives "AVCProfileBaseline, Level 3".
    	String profile = "Unknown profile";
    	String level = "Unknown level";

    	// Profile
    	switch (profile_level.profile)
    	{
    	case MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline:
    		profile = "AVCProfileBaseline";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCProfileExtended:
    		profile = "AVCProfileExtended";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh:
    		profile = "AVCProfileHigh";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10:
    		profile = "AVCProfileHigh10";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422:
    		profile = "AVCProfileHigh422";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444:
    		profile = "AVCProfileHigh444";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCProfileMain:
    		profile = "AVCProfileMain";
    		break;
    	}
    	
    	// Level
    	switch (profile_level.level)
    	{
    	case MediaCodecInfo.CodecProfileLevel.AVCLevel1:
    		level = "Level 1";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCLevel11:
    		level = "Level 1.1";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCLevel12:
    		level = "Level 1.2";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCLevel13:
    		level = "Level 1.3";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCLevel1b:
    		level = "Level 1b";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCLevel2:
    		level = "Level 2";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCLevel21:
    		level = "Level 2.1";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCLevel22:
    		level = "Level 2.2";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCLevel3:
    		level = "Level 3";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCLevel31:
    		level = "Level 3.1";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCLevel32:
    		level = "Level 3.2";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCLevel4:
    		level = "Level 4";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCLevel41:
    		level = "Level 4.1";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCLevel42:
    		level = "Level 4.2";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCLevel5:
    		level = "Level 5";
    		break;

    	case MediaCodecInfo.CodecProfileLevel.AVCLevel51:
    		level = "Level 5.1";
    		break;
    		
    	default:
    		level = "Unknown level: " + Integer.toHexString(profile_level.level);
    		break;
    	}
    	
    	return profile + ", " + level;
    }
    
    /**
     * Calls close so the codec is released even if the owner never closed the encoder; close copes
     * with being called a second time.
     */
    @Override
    protected void finalize()
    {
		Log.i(TAG, "finalize");
        close();
    }
}
