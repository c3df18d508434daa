package com.Prirolio.fakecall;

/**
 * One stored alarm. time uses the "HH mm dd MMM yyyy" pattern; type "Call" is a fake call.
 */
public class FC_Alarm {
    private int id;
    private String name;
    private String number;
    private String photo;
    private String time;
    private String type;

    /**
     * Values are kept exactly as given, with no parsing or null checks, so a time that does not
     * fit the pattern is stored as it is.
     */
    public FC_Alarm(int id, String name, String number, String photo, String time, String type) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.photo = photo;
        this.time = time;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }
}
