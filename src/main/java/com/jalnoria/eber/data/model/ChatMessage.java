package com.jalnoria.eber.data.model;

/**
 * One chat message as stored under the trip's node in the Firebase database. The database maps it
 * through the no-argument constructor and the bean getters and setters, so the property names are
 * id, type, message, time and is_read.
 */
public class ChatMessage {
    private String id;
    /**
     * 10 for a message sent by the user, 11 for one sent by the driver.
     */
    private int type;
    private String message;
    private String time;
    private boolean is_read;

    public ChatMessage() {
    }

    public ChatMessage(String id, int type, String message, String time, boolean is_read) {
        this.id = id;
        this.type = type;
        this.message = message;
        this.time = time;
        this.is_read = is_read;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }
}
