package com.jalnoria.eber.data.response;

/**
 * Named by ApiService; no screen calls its request, so it has no members yet.
 */
public class WalletDetail {
}
