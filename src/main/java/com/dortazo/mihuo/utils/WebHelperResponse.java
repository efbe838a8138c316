package com.dortazo.mihuo.utils;

/**
 * Mutable holder for a web call's reply text, success and error flags and error message.
 */
public class WebHelperResponse {
    public String ResponseText = "";
    public boolean IsOk = false;
    public boolean IsError = false;
    public String ErrMsg = "";
}
