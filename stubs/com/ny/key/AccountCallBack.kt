/*
 * Stand-in for the key SDK's callback (the SDK is not served): it hears the keys the stub server issues.
 */
package com.ny.key

abstract class AccountCallBack {

    /** The list API's app key. */
    open fun jishuInfro(appKey: String?) {}

    /** The image API's access key pair. */
    open fun zijieInfro(ak: String, sk: String) {}
}
