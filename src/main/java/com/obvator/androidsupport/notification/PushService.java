/*
 * Extends JPush's JCommonService without adding or overriding anything.
 */
package com.obvator.androidsupport.notification;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
