/*
 * Holds the JSON field names and the action value that sendCheckUpgradeRequest uses to build the
 * upgrade check request.
 */
package com.ixsario.sdk.pay.ali;

/**
 * 支付宝升级请求字段
 *
 */
final class AlixDefine{
    static final String action="action";
    static final String actionUpdate="update";
    static final String platform="platform";
    static final String VERSION="version";
    static final String data="data";
    static final String partner="partner";
}
