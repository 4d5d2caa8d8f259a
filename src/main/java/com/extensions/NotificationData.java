package com.extensions;

import java.io.Serializable;

public class NotificationData implements Serializable {
    public int tag;
    public String title;
    public String subtitle;
    /** Epoch seconds. */
    public long fireTime;
    /** Seconds between firings; 0 fires once. */
    public int repeat;
    public boolean playSound;
    public String largeIconName;
}
