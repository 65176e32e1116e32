// Stand-in for HMS's checked exception of a failed call.
package com.huawei.hms.common;

public class ApiException extends Exception {
}
