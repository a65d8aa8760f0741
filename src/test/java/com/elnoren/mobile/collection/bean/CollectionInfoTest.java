/*
 * Checks that CollectionInfo survives a Parcel round trip through its CREATOR, nested attachment
 * and subject settings included. Type, title and description are never set on info, so the
 * asserted values show that they come out of the attachment alone.
 */
package com.elnoren.mobile.collection.bean;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.elnoren.mobile.group.AttSubject;
import com.elnoren.mobile.group.Attachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionInfoTest {

    @Test
    public void parcelKeepsTheItemAndItsAttachment() {
        AttSubject subject = new AttSubject();
        subject.setCategory(1);
        subject.setChapterTitle("Issue 3");
        subject.setSettings(new AttSubject.Settings());
        subject.getSettings().setAid("a9");
        Attachment attachment = new Attachment();
        // Together with the subject's category, this attachment type must yield TYPE_PERIODICAL on
        // the copy.
        attachment.setAttachmentType(6);
        attachment.setAtt_subject(subject);
        CollectionInfo info = new CollectionInfo();
        info.setId("c1");
        info.setInsertTime(1234L);
        info.setAttachment(attachment);

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the first written value.
        parcel.setDataPosition(0);
        CollectionInfo copy = CollectionInfo.CREATOR.createFromParcel(parcel);
        assertEquals("c1", copy.getId());
        assertEquals(1234L, copy.getInsertTime());
        assertEquals(CollectionInfo.TYPE_PERIODICAL, copy.getType());
        // The title comes from the chapter title, and the description is the periodical label.
        assertEquals("Issue 3 来自-[期刊]", copy.getTitle() + " " + copy.getDescription());
        assertEquals(info.getExtend(), copy.getExtend());
        assertEquals("a9", copy.getAttachment().getAtt_subject().getSettings().getAid());
    }
}
