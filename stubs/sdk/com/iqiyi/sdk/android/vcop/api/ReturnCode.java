package com.iqiyi.sdk.android.vcop.api;

/** Stand-in for the iQiyi VCOP SDK's call result: code 0 is success. */
public class ReturnCode {
	private final int code;
	private final String codeMsg;

	public ReturnCode(int code, String codeMsg) {
		this.code = code;
		this.codeMsg = codeMsg;
	}

	public int getCode() {
		return code;
	}

	public String getCodeMsg() {
		return codeMsg;
	}

	public boolean isSuccess() {
		return code == 0;
	}
}
