/*
 * Plain data holder for one notification with a title, message and timestamp, plus an integer id
 * that the three-argument constructor leaves at zero until setId is called.
 */
package app.model2;

public class NotificationItem {
    private int id;
    private String title;
    private String message;
    private long timestamp;

    public NotificationItem(){}

    /**
     * Goes through the setters, so any logic later added to them also applies here.
     */
    public NotificationItem(String title, String message, long timestamp){
        setTitle(title);
        setMessage(message);
        setTimestamp(timestamp);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
