package com.iqiyi.sdk.android.vcop.api;

/** Stand-in for the iQiyi VCOP SDK's stream quality choice. */
public enum DataRate {
	MOBILE_MP4_SMOOTH
}
