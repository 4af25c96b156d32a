// Stand-in for the Tencent QQ Wallet open-pay SDK (not served by any registry).
package com.tencent.mobileqq.openpay.api;

public interface IOpenApi {
    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String api);
}
