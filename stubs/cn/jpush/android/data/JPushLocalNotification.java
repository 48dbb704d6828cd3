/*
 * Text, id and JSON extras to post; its builder id is stored, never read.
 */
package cn.jpush.android.data;

/**
 * Stand-in for the push SDK's local notification: its content, id, builder and extras (JSON text).
 */
public class JPushLocalNotification {
    private String content;
    private long notificationId;
    private long builderId;
    private String extras;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
