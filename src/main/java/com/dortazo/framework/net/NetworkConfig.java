package com.dortazo.framework.net;

/**
 * configuration of ApiNetwork.
 *
 */
public class NetworkConfig {
}
