package com.gardatra.base;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The ARM features of this device, read from /proc/cpuinfo, as the bits that detectCpuArch tests
 * to pick the player package: 1 = ARMv7-A, 2 = VFPv3, 4 = NEON, 8 = ARMv6 (LDREX/STREX). A
 * processor that isn't ARM gives 0.
 */
public class CpuDetect {
	private static final int ARMV7 = 1;
	private static final int VFPV3 = 2;
	private static final int NEON = 4;
	private static final int ARMV6 = 8;

	public int getCpuFeatures() {
		int architecture = 0;
		String features = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String key = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				if (key.equals("CPU architecture") && architecture == 0) {
					// "7", or "AArch64" on some 64-bit kernels
					architecture = value.startsWith("AArch64") ? 8 : parseLeadingInt(value);
				} else if (key.equals("Features") && features.length() == 0) {
					features = " " + value + " ";
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		int result = 0;
		if (architecture >= 6) {
			result |= ARMV6;
		}
		if (architecture >= 7) {
			result |= ARMV7;
			if (features.contains(" neon ") || features.contains(" asimd ")) {
				result |= NEON;
			}
			if (features.contains(" vfpv3") || features.contains(" fp ")) {
				result |= VFPV3;
			}
		}
		return result;
	}

	private static int parseLeadingInt(String value) {
		int end = 0;
		while (end < value.length() && Character.isDigit(value.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Integer.parseInt(value.substring(0, end));
	}
}
