/*
 * Carries a forwarded item between screens as a Serializable intent extra; ForwardUtils.forward
 * also sends its course JSON as the shared text.
 */
package com.elnoren.mobile.forward;

import com.elnoren.mobile.note.bean.AttWebPage;

import java.io.Serializable;

/**
 * What is forwarded: its source type and the JSON of the course, subject or web resource.
 */
public class SourceData implements Serializable {
    private int sourceType;
    private String courseJson;
    private String subjectJson;
    /**
     * Written only through setters, these travel with the object when it is serialized, which
     * needs AttWebPage to be Serializable too.
     */
    private String resWebJson;
    private AttWebPage attWebPage;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getCourseJson() {
        return courseJson;
    }

    public void setCourseJson(String courseJson) {
        this.courseJson = courseJson;
    }

    public String getSubjectJson() {
        return subjectJson;
    }

    public void setSubjectJson(String subjectJson) {
        this.subjectJson = subjectJson;
    }

    public void setResWebJson(String resWebJson) {
        this.resWebJson = resWebJson;
    }

    public void setAttWebPage(AttWebPage attWebPage) {
        this.attWebPage = attWebPage;
    }
}
