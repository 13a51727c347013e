/*
 * Defines the broadcast message strings for notifications posted and removed.
 */
package com.lanratra.ibraceletplus.aigoband.util;

public class ConstData {
    // 廣播訊息內容
    public interface BroadCastMsg {
        String NOTIFY_POSTED = "notify_posted";
        String NOTIFY_REMOVED = "notify_removed";
    }
}
