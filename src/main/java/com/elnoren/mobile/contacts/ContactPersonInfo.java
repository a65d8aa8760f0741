/*
 * Holds one contact's fields and lets the object travel in a Parcel, for example inside
 * SelPersonInfo. ContactDbHelper turns it into ContentValues with the getters and rebuilds it from
 * a cursor with the setters. The Parcel constructor and writeToParcel must keep the same order of
 * reads and writes, one call per field.
 */
package com.elnoren.mobile.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact; its fields are the columns of ContactPersonInfoTable.
 */
public class ContactPersonInfo implements Parcelable {
    /**
     * The field order from here to alias is the order of writeToParcel and of cursor positions 0
     * to 23 in ContactDbHelper.fromCursor.
     */
    private int id;
    private String uid;
    private String puid;
    private String fid;
    private String dxfid;
    private String ppfid;
    private String name;
    private String nick;
    private int cata;
    private String phone;
    private String email;
    private String fullpinyin;
    private String simplepinyin;
    private String dept;
    private String rights;
    private String pic;
    private int type;
    private int sex;
    private int status;
    private String schoolname;
    private int topsign;
    /**
     * Both times are longs and travel with writeLong and readLong; no unit is fixed in this class.
     */
    private long insertTime;
    private long attentionTime;
    private String alias;

    /**
     * Used by ContactDbHelper.fromCursor, which then fills each field through the setters; until
     * then every field is null or 0.
     */
    public ContactPersonInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A read or write added, dropped or moved on
     * one side only shifts every later field, so a String would be read where an int was written.
     */
    protected ContactPersonInfo(Parcel in) {
        id = in.readInt();
        uid = in.readString();
        puid = in.readString();
        fid = in.readString();
        dxfid = in.readString();
        ppfid = in.readString();
        name = in.readString();
        nick = in.readString();
        cata = in.readInt();
        phone = in.readString();
        email = in.readString();
        fullpinyin = in.readString();
        simplepinyin = in.readString();
        dept = in.readString();
        rights = in.readString();
        pic = in.readString();
        type = in.readInt();
        sex = in.readInt();
        status = in.readInt();
        schoolname = in.readString();
        topsign = in.readInt();
        insertTime = in.readLong();
        attentionTime = in.readLong();
        alias = in.readString();
    }

    /**
     * The int fields go with writeInt, the long fields with writeLong and the String fields with
     * writeString, which also carries null, so unset strings come back null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uid);
        dest.writeString(puid);
        dest.writeString(fid);
        dest.writeString(dxfid);
        dest.writeString(ppfid);
        dest.writeString(name);
        dest.writeString(nick);
        dest.writeInt(cata);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(fullpinyin);
        dest.writeString(simplepinyin);
        dest.writeString(dept);
        dest.writeString(rights);
        dest.writeString(pic);
        dest.writeInt(type);
        dest.writeInt(sex);
        dest.writeInt(status);
        dest.writeString(schoolname);
        dest.writeInt(topsign);
        dest.writeLong(insertTime);
        dest.writeLong(attentionTime);
        dest.writeString(alias);
    }

    /**
     * 0: the contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Parcel readers such as SelPersonInfo's createTypedArrayList to rebuild contacts;
     * newArray only makes an empty array of the given size.
     */
    public static final Creator<ContactPersonInfo> CREATOR = new Creator<ContactPersonInfo>() {
        @Override
        public ContactPersonInfo createFromParcel(Parcel in) {
            return new ContactPersonInfo(in);
        }

        @Override
        public ContactPersonInfo[] newArray(int size) {
            return new ContactPersonInfo[size];
        }
    };

    /**
     * Plain accessors; ContactDbHelper.toValues uses the getters, and fromCursor uses the setters.
     */
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getPuid() { return puid; }
    public void setPuid(String puid) { this.puid = puid; }
    public String getFid() { return fid; }
    public void setFid(String fid) { this.fid = fid; }
    public String getDxfid() { return dxfid; }
    public void setDxfid(String dxfid) { this.dxfid = dxfid; }
    public String getPpfid() { return ppfid; }
    public void setPpfid(String ppfid) { this.ppfid = ppfid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }
    public int getCata() { return cata; }
    public void setCata(int cata) { this.cata = cata; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getFullpinyin() { return fullpinyin; }
    public void setFullpinyin(String fullpinyin) { this.fullpinyin = fullpinyin; }
    public String getSimplepinyin() { return simplepinyin; }
    public void setSimplepinyin(String simplepinyin) { this.simplepinyin = simplepinyin; }
    public String getDept() { return dept; }
    public void setDept(String dept) { this.dept = dept; }
    public String getRights() { return rights; }
    public void setRights(String rights) { this.rights = rights; }
    public String getPic() { return pic; }
    public void setPic(String pic) { this.pic = pic; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getSchoolname() { return schoolname; }
    public void setSchoolname(String schoolname) { this.schoolname = schoolname; }
    public int getTopsign() { return topsign; }
    public void setTopsign(int topsign) { this.topsign = topsign; }
    public long getInsertTime() { return insertTime; }
    public void setInsertTime(long insertTime) { this.insertTime = insertTime; }
    public long getAttentionTime() { return attentionTime; }
    public void setAttentionTime(long attentionTime) { this.attentionTime = attentionTime; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
}
