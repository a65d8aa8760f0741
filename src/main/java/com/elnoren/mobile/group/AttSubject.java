/*
 * Holds the titles, descriptions, logos and links of a subject and of a chapter, plus an optional
 * nested Settings, and passes them through a Parcel. ForwardUtils.createAttachment builds one from
 * the "content" object of a resource JSON through JsonHelper. Parcel reads and writes go field by
 * field in one fixed order, with Settings written as a nested Parcelable.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subject (category 0) or one of its chapters (category 1) as an attachment, with the app
 * settings that open it.
 */
public class AttSubject implements Parcelable {
    private int category;
    private String subjectTitle;
    private String subjectDescription;
    private String subjectLogo;
    private String subjectLink;
    private String chapterTitle;
    private String chapterDescription;
    private String chapterLogo;
    private String chapterLink;
    /**
     * May be null; writeParcelable and readParcelable carry null as such, so a subject without
     * settings comes back without them.
     */
    private Settings settings;

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getSubjectTitle() {
        return subjectTitle;
    }

    public void setSubjectTitle(String subjectTitle) {
        this.subjectTitle = subjectTitle;
    }

    public String getSubjectDescription() {
        return subjectDescription;
    }

    /**
     * Description and logo have getters but no setters; in this class only the Parcel constructor
     * assigns them.
     */
    public String getSubjectLogo() {
        return subjectLogo;
    }

    public String getSubjectLink() {
        return subjectLink;
    }

    public void setSubjectLink(String subjectLink) {
        this.subjectLink = subjectLink;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public String getChapterDescription() {
        return chapterDescription;
    }

    public String getChapterLogo() {
        return chapterLogo;
    }

    public String getChapterLink() {
        return chapterLink;
    }

    public void setChapterLink(String chapterLink) {
        this.chapterLink = chapterLink;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    /**
     * Leaves every field null or 0, including settings.
     */
    public AttSubject() {
    }

    /**
     * Reads the nine plain fields in writeToParcel's order, then settings; reordering either side
     * alone shifts every value after the change.
     */
    protected AttSubject(Parcel in) {
        this.category = in.readInt();
        this.subjectTitle = in.readString();
        this.subjectDescription = in.readString();
        this.subjectLogo = in.readString();
        this.subjectLink = in.readString();
        this.chapterTitle = in.readString();
        this.chapterDescription = in.readString();
        this.chapterLogo = in.readString();
        this.chapterLink = in.readString();
        // Settings' class loader lets readParcelable find Settings.CREATOR from the class name
        // written with the value.
        this.settings = in.readParcelable(Settings.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.category);
        dest.writeString(this.subjectTitle);
        dest.writeString(this.subjectDescription);
        dest.writeString(this.subjectLogo);
        dest.writeString(this.subjectLink);
        dest.writeString(this.chapterTitle);
        dest.writeString(this.chapterDescription);
        dest.writeString(this.chapterLogo);
        dest.writeString(this.chapterLink);
        // Writes the class name and then the Settings fields, or a null marker when settings is
        // null.
        dest.writeParcelable(this.settings, flags);
    }

    /**
     * Used by Parcel readers such as Attachment's readParcelable to rebuild the subject.
     */
    public static final Creator<AttSubject> CREATOR = new Creator<AttSubject>() {
        @Override
        public AttSubject createFromParcel(Parcel source) {
            return new AttSubject(source);
        }

        @Override
        public AttSubject[] newArray(int size) {
            return new AttSubject[size];
        }
    };

    /**
     * The app that shows the subject: its aid and URL (both set: opened as a resource), whether the
     * web viewer shows its client tool bar, and extra config as a JSON text.
     */
    public static class Settings implements Parcelable {
        private String aid;
        private String appurl;
        /**
         * An int, not a boolean, carried with writeInt and readInt.
         */
        private int useClientTool;
        /**
         * Has no setter; in this class only the Parcel constructor assigns it.
         */
        private String otherConfig;

        public String getAid() {
            return aid;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getAppurl() {
            return appurl;
        }

        public void setAppurl(String appurl) {
            this.appurl = appurl;
        }

        public int getUseClientTool() {
            return useClientTool;
        }

        public void setUseClientTool(int useClientTool) {
            this.useClientTool = useClientTool;
        }

        public String getOtherConfig() {
            return otherConfig;
        }

        public Settings() {
        }

        /**
         * Reads in the order writeToParcel writes: aid, appurl, useClientTool, otherConfig.
         */
        protected Settings(Parcel in) {
            this.aid = in.readString();
            this.appurl = in.readString();
            this.useClientTool = in.readInt();
            this.otherConfig = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.aid);
            dest.writeString(this.appurl);
            dest.writeInt(this.useClientTool);
            dest.writeString(this.otherConfig);
        }

        /**
         * Found by the outer readParcelable through Settings' class loader.
         */
        public static final Creator<Settings> CREATOR = new Creator<Settings>() {
            @Override
            public Settings createFromParcel(Parcel source) {
                return new Settings(source);
            }

            @Override
            public Settings[] newArray(int size) {
                return new Settings[size];
            }
        };
    }
}
