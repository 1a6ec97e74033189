// Stand-in for the Tencent QQ SDK (a sign-in service, not rebuilt): the QQ user info request.
package com.tencent.connect;

public class UserInfo {
}
