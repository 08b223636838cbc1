/*
 * Parses /proc/cpuinfo once per process into processor name, core count, BogoMIPS, architecture
 * version, a feature bit mask and the hardware name. The private constructor does all the reading,
 * getInstance builds the single object on first use, and the getters return stored fields.
 * getInfomation joins three of these into the key that AdaptFeature compares against its chipset
 * table.
 */
package com.quavatro.meelivevideo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CpuInfo {

	private static CpuInfo mInstance = null;
		
	public static final int X86	= 2;
	public static final int ARM	= 1;
	
	private static final int ARM_V6		= 6;
	private static final int ARM_V7		= 7;
	private static final int ARM_V8		= 8;
	
	/**
	 * Bit flags OR-ed into mFeatures. getInfomation prints the combined value in decimal: neon
	 * plus vfp gives 512 | 16 = 528.
	 */
	private static final int SWP		= 1;
	private static final int HALF	= 2;
	private static final int THUMB	= 4;
	private static final int FASTMULT= 8;
	private static final int VFP		= 16;
	private static final int EDSP	= 32;
	private static final int NEON	= 512;
	private static final int VFPV3	= 64;
	private static final int VFPV3D16= 128;
	private static final int VFPV3D32= 256;
	private static final int JAVA	= 1024;
	
	private String mProcessor = null;
	/**
	 * Counts lowercase "processor" lines, which /proc/cpuinfo lists once per core.
	 */
	private int mProcessorNumber = 0;
	private String mBogoMIPS;
	private int mCPUFamily;
	private int mArch;
	private int mFeatures;
	private String mHardware;
	private boolean mFakeArmV7;
	/**
	 * First word of the last Processor or model name line seen; it becomes the first part of
	 * getInfomation.
	 */
	private String mProcessorShort = null;
	
	private CpuInfo() {
		mArch = 0;
		mFeatures = 0;
		mHardware = null;
		mFakeArmV7 = false;
		
		File file = new File("/proc/cpuinfo");
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);
			
			// Matching uses find and is case-sensitive, so "Processor" lines and lowercase
			// "processor" lines reach different branches.
			Pattern ProcessorPat 		= Pattern.compile("Processor\\s*:\\s*(.*)");
			Pattern modelNamePat 		= Pattern.compile("model name\\s*:\\s*(.*)");
			Pattern ProcessorNumberPat 	= Pattern.compile("processor\\s*:\\s*\\d*");
			Pattern BogoMIPSPat 		= Pattern.compile("BogoMIPS\\s*:\\s*(.*)");
			Pattern FeaturesPat 		= Pattern.compile("Features\\s*:\\s*(.*)");
			// ArchPat captures one digit. An "AArch64" value has no digit there, so it falls
			// through to ArchStrPat, which sets 8.
			Pattern ArchPat 			= Pattern.compile("CPU architecture\\s*:\\s*(\\d)");
			Pattern ArchStrPat 			= Pattern.compile("CPU architecture\\s*:\\s*(.*)");
			Pattern HardwarePat 		= Pattern.compile("Hardware\\s*:\\s*(.*)");
			
			while(true) {
				String line = br.readLine();
				if (line == null) break;
				
			
				Matcher ProcessorMat 		= ProcessorPat.matcher(line);
				Matcher modelNameMat 		= modelNamePat.matcher(line);
				Matcher ProcessorNumberMat 	= ProcessorNumberPat.matcher(line);
				Matcher BogoMIPSMat 		= BogoMIPSPat.matcher(line);
				Matcher FeaturesMat 		= FeaturesPat.matcher(line);
				Matcher ArchMat 			= ArchPat.matcher(line);
				Matcher ArchStrMat 			= ArchStrPat.matcher(line);
				Matcher HardwareMat 		= HardwarePat.matcher(line);
				
				// Only the first pattern in this chain that matches handles a line, so the order
				// decides which field a line updates.
				if (ProcessorMat.find()) {
					mProcessor = ProcessorMat.group(1);
					setFamily(mProcessor);
				} else if (modelNameMat.find()) {
					mProcessor = modelNameMat.group(1);
					setFamily(mProcessor);
				} 
				else if (ProcessorNumberMat.find()) {
					mProcessorNumber += 1;
				} 
				else if (BogoMIPSMat.find()) {
					mBogoMIPS = BogoMIPSMat.group(1);
				}
				else if (FeaturesMat.find()) {
					// Features lines can repeat once per core; flags are OR-ed, so repeated lines
					// add nothing.
					setFeatures(FeaturesMat.group(1));
				}
				else if (ArchMat.find()) {
					String arch = ArchMat.group(1);
					try {
						mArch = Integer.valueOf(arch);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					
				} else if (ArchStrMat.find()) {
					String arch = ArchStrMat.group(1);
					try {
						if (arch.equalsIgnoreCase("AArch64")) {
							mArch = 8;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					
				}
				else if (HardwareMat.find()) {
					mHardware = HardwareMat.group(1);
				}
				
			}
			
		} catch (IOException e) {
			e.printStackTrace();	
		} finally {
			try {
				if (br != null) br.close();
				if (isr != null) isr.close();
				if (fis != null) fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	
	public static CpuInfo getInstance() {
		synchronized (CpuInfo.class) {
			if (null == mInstance) {
				mInstance = new CpuInfo();
			}  
			return mInstance;
		}
	}

	private String notNullString(String str) {
		String ret = "";
		if (str != null) ret = str;
		return ret;
	}
	
	/**
	 * Example: "AArch64 Processor rev 4 (aarch64)" gives mProcessorShort "AArch64". The family
	 * becomes ARM only when the text contains "ARM", so here it is left unchanged.
	 */
	private void setFamily(String processor) {
		if (processor != null) {
			int idx = processor.indexOf(" ");
			if (idx > 0) {
				mProcessorShort = processor.substring(0, idx);
			} else {
				mProcessorShort = processor;
			}
		}
		if (processor.contains("ARM")) {
			mCPUFamily = ARM;
		}
	}
	
	/**
	 * These are substring tests, so "vfpv3" also sets VFP, and "vfpv3d16" sets VFP, VFPV3 and
	 * VFPV3D16.
	 */
	private void setFeatures(String features) {
		if (features.contains("swp")) {
			mFeatures |= SWP;
		}
		if (features.contains("half")) {
			mFeatures |= HALF;
		}
		if (features.contains("thumb")) {
			mFeatures |= THUMB;
		}
		if (features.contains("fastmult")) {
			mFeatures |= FASTMULT;
		}
		if (features.contains("vfp")) {
			mFeatures |= VFP;
		}
		if (features.contains("edsp")) {
			mFeatures |= EDSP;
		}				
		if (features.contains("vfpv3")) {
			mFeatures |= VFPV3;
		}
		if (features.contains("vfpv3d16")) {
			mFeatures |= VFPV3D16;
		}
		if (features.contains("vfpv3d32")) {
			mFeatures |= VFPV3D32;
		}
		if (features.contains("neon")) {
			mFeatures |= NEON;
		}
		if (features.contains("java")) {
			mFeatures |= JAVA;
		}		
	}
		
	public int getFamily() 
	{
		return mCPUFamily;
	}
	
	public int getArch() {
		return mArch;
	}
	
	/**
	 * These two require the ARM family, so an AArch64 name without "ARM" makes them false even
	 * when mArch is 8. isARMv8 checks only the number.
	 */
	public boolean isARMv6() {
		return (mCPUFamily== ARM) && (mArch >= 6);
	}
	
	public boolean isARMv7() {
		return (mCPUFamily == ARM) && (mArch >= 7);
	}
	
	public boolean isARMv8() {
		return mArch >= 8;
	}
	
	public boolean isSupportNEON() {
		return (mFeatures & NEON) != 0;
	}
	
	public boolean isSupportVFPV3() {
		return (mFeatures & VFPV3) != 0;
	}
	
	public String getHardware() {
		return mHardware;
	}
	
	public String getBogoMIPS() {
		return mBogoMIPS;
	}
	
	public int getProcessorNumber() {
		return mProcessorNumber;
	}

	public String getInfomation() {
		// Null parts become empty, so the key never contains the word "null". Processor "AArch64",
		// mask 528 and hardware "X" give "AArch64_528_X".
		return notNullString(mProcessorShort)+"_"+ notNullString(String.valueOf(mFeatures))+"_"+ notNullString(mHardware);
	}
}
