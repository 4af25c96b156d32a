// Stand-in for the Xiaomi account OAuth SDK (not served by any registry): authentication failure.
package com.xiaomi.account.openauth;

public class XMAuthericationException extends Exception {
}
