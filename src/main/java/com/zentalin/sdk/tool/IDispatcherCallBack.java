package com.zentalin.sdk.tool;

/**
 * The game's listener for the SDK's results: onFinished(code, body), body being a
 * CallBackFinished JSON string.
 */
public abstract class IDispatcherCallBack implements DispatcherCallBack {
}
