// Replacement for the serverdataload library's Key: the sync state of one member id, kept by
// OrmUtil. member is the version of the member record the server reported (0 = none).
package com.keeprapid.serverdataload.model;

public class Key {
    public final String id;
    public int member;

    public Key(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Key{id=" + id + ", member=" + member + "}";
    }
}
