/*
 * An immutable holder built by ContactsActivity.queryContacts from one contacts row. The contact
 * list renders it, and its id goes back to MediaScanner.setContactRingtone on a tap.
 */
package com.torsavia.videotomp3.bean;

/**
 * A phone contact as the contact list shows it: photo, name and a line about it (its ringtone).
 */
public class ContactBean {
    private final long id;
    private final String name;
    private final String avatar;
    private final String description;

    /**
     * No argument is checked; name and avatar are null when the contact row has no value for them.
     */
    public ContactBean(long id, String name, String avatar, String description) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.description = description;
    }

    /** The contact's id in ContactsContract.Contacts. */
    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The photo's content URI as a string, or null; Glide shows the placeholder for null. */
    public String getAvatar() {
        return avatar;
    }

    /**
     * A finished, localized line chosen by ContactsActivity from whether the contact has a custom
     * ringtone.
     */
    public String getDescription() {
        return description;
    }
}
