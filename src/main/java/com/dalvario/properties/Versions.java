package com.dalvario.properties;

import java.util.StringTokenizer;

/**
 * Compare DalvaRio version strings
 *
 */
public class Versions {
	private final static String version_separators = ".,;/- \t\n\r&$!*%?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"; 
	
	/**
	 * Letters, punctuation, hyphens and whitespace all separate numbers, so "2.0.1-beta" reads as
	 * 2.0.1. Each component is weighted by 10000, and missing components count as 0. Example:
	 * "2.0.1" gives 200000001 and "2.1" gives 200010000, so the result is -9999. The sign is
	 * meaningful only while every component stays below 10000.
	 */
	public static long versionsDiff(String appVersion1, String appVersion2) {
		StringTokenizer l_st1 = new StringTokenizer(appVersion1, version_separators);
		StringTokenizer l_st2 = new StringTokenizer(appVersion2, version_separators);
		long l_res1 = 0l;
		long l_res2 = 0l;
		
		while (l_st1.hasMoreTokens() || l_st2.hasMoreTokens()) {
			l_res1 *= 10000;
			l_res2 *= 10000;
			
			if (l_st1.hasMoreTokens()) {
				l_res1 += Integer.parseInt(l_st1.nextToken());
			}
			
			if (l_st2.hasMoreTokens()) {
				l_res2 += Integer.parseInt(l_st2.nextToken());
			}
			
		}
		
		return l_res1 - l_res2;
	}
}
