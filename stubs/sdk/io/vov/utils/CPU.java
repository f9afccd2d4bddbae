package io.vov.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Stand-in for Vitamio's CPU probe (io.vov.utils.CPU): the feature bits of this machine's CPU,
 * read from /proc/cpuinfo. 0x20: a SIMD unit (Arm NEON or AArch64 Advanced SIMD, x86 SSE2);
 * 0x10: VFPv3; 8: Armv7 or later; 4: VFP; 2: Armv6 or later. The callers pick the decoding
 * quality from them; here Android's own player decodes.
 */
public class CPU {

	private CPU() {
	}

	public static int getFeature() {
		int feature = 0;
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int colon = line.indexOf(':');
					if (colon < 0) {
						continue;
					}
					String key = line.substring(0, colon).trim();
					String value = " " + line.substring(colon + 1).trim() + " ";
					if (key.equals("Features") || key.equals("flags")) {
						if (value.contains(" neon ") || value.contains(" asimd ") || value.contains(" sse2 ")) {
							feature |= 0x20;
						}
						if (value.contains(" vfpv3 ")) {
							feature |= 0x10;
						}
						if (value.contains(" vfp ") || value.contains(" fp ")) {
							feature |= 4;
						}
					} else if (key.equals("CPU architecture")) {
						int arch = parseArch(value.trim());
						if (arch >= 7) {
							feature |= 8;
						}
						if (arch >= 6) {
							feature |= 2;
						}
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return feature;
	}

	private static int parseArch(String value) {
		int end = 0;
		while (end < value.length() && Character.isDigit(value.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Integer.parseInt(value.substring(0, end));
	}
}
