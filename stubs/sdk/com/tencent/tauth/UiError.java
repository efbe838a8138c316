package com.tencent.tauth;

/** Stand-in for the Tencent QQ SDK's error type. */
public class UiError {
}
