package com.tencent.connect.auth;

/** Stand-in for the Tencent QQ SDK's token of a signed-in user (passed along only). */
public class QQToken {
}
