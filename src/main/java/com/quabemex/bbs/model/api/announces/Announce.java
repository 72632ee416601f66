/*
 * Holds one announce as a mutable bean: id, category, author, time, status, text, local flags,
 * three key and title pairs, and paid-answer and VIP timings. It moves between Android components
 * as a Parcelable. The Parcel constructor and writeToParcel walk every field in one shared order,
 * so they must change together. Equality and hashing use only the id, so copies with the same id
 * count as one announce in collections. The hour getters convert stored second counts through
 * HOUR; some round up and some truncate.
 */
package com.quabemex.bbs.model.api.announces;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.actions.data.ActionData;

public class Announce implements ActionData {

    /**
     * This is the only field that equals and hashCode look at.
     */
    private String id;
    private String categoryId;
    private String categoryName;
    private String authorGender;
    private int authorAge;
    private String authorCountryId;
    private String authorCountryName;
    /**
     * Raw time value kept as a long, the one field written with writeLong.
     */
    private long timestamp;
    /**
     * Display text held apart from timestamp; nothing here derives one from the other.
     */
    private String timestampDisplayable;
    /**
     * Meant to hold one of the STATUS_ codes below, though the setter accepts any int.
     */
    private int status;
    private String text;

    /**
     * These flags start false and are parcelled as 1 or 0.
     */
    private boolean viewedBefore = false;
    private boolean createdOnThisDevice = false;
    private boolean answeredOnThisDevice = false;

    /**
     * Action flags, printed by toString and parcelled with the other fields.
     */
    private boolean answer = false;
    private boolean edit = false;

    private boolean complaint = false;

    private boolean isVip = false;

    /**
     * Each key has a matching title field below; the setters change one without touching the
     * other.
     */
    private int iamKey;
    private int lookForKey;
    private int targetKey;
    private String iamTitle;
    private String lookForTitle;
    private String targetTitle;

    /**
     * Both counts are in seconds, since their hour getters divide by HOUR or 3600.0.
     */
    private int timePaymentLeftAnswer;
    private int periodDuringAnswerIsPaid;
    private boolean replayIsPaid;

    /**
     * Also in seconds; getHoursVipPeriod truncates vipPeriod, while getVipValidUntilInHours rounds
     * vipValidUntil up.
     */
    private int vipPeriod;
    private int vipValidUntil;

    public int getIamKey() {
        return iamKey;
    }

    public void setIamKey(int iamKey) {
        this.iamKey = iamKey;
    }

    public int getLookForKey() {
        return lookForKey;
    }

    public void setLookForKey(int lookForKey) {
        this.lookForKey = lookForKey;
    }

    public int getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(int targetKey) {
        this.targetKey = targetKey;
    }

    public String getLookForTitle() {
        return lookForTitle;
    }

    public void setLookForTitle(String lookForTitle) {
        this.lookForTitle = lookForTitle;
    }

    public String getIamTitle() {
        return iamTitle;
    }

    public void setIamTitle(String iamTitle) {
        this.iamTitle = iamTitle;
    }

    public String getTargetTitle() {
        return targetTitle;
    }

    public void setTargetTitle(String targetTitle) {
        this.targetTitle = targetTitle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getAuthorGender() {
        return authorGender;
    }

    public void setAuthorGender(String authorGender) {
        this.authorGender = authorGender;
    }

    public int getAuthorAge() {
        return authorAge;
    }

    public void setAuthorAge(int authorAge) {
        this.authorAge = authorAge;
    }

    public String getAuthorCountryId() {
        return authorCountryId;
    }

    public void setAuthorCountryId(String authorCountryId) {
        this.authorCountryId = authorCountryId;
    }

    public String getAuthorCountryName() {
        return authorCountryName;
    }

    public void setAuthorCountryName(String authorCountryName) {
        this.authorCountryName = authorCountryName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestampDisplayable() {
        return timestampDisplayable;
    }

    public void setTimestampDisplayable(String timestampDisplayable) {
        this.timestampDisplayable = timestampDisplayable;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isViewedBefore() {
        return viewedBefore;
    }

    public void setViewedBefore(boolean viewedBefore) {
        this.viewedBefore = viewedBefore;
    }

    public boolean isCreatedOnThisDevice() {
        return createdOnThisDevice;
    }

    public void setCreatedOnThisDevice(boolean createdOnThisDevice) {
        this.createdOnThisDevice = createdOnThisDevice;
    }

    public boolean isAnsweredOnThisDevice() {
        return answeredOnThisDevice;
    }

    public void setAnsweredOnThisDevice(boolean answeredOnThisDevice) {
        this.answeredOnThisDevice = answeredOnThisDevice;
    }

    public boolean isAnswer() {
        return answer;
    }

    public void setAnswer(boolean answer) {
        this.answer = answer;
    }

    public boolean isComplaint() {
        return complaint;
    }

    public void setComplaint(boolean complaint) {
        this.complaint = complaint;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public boolean isVip() {return isVip;}

    public void setVip(boolean isVip) {this.isVip = isVip;}

    /**
     * Rounds the remaining seconds up to whole hours: 0 gives 0, any other value below 3600 gives
     * 1, and 5400 gives ceil(1.5) = 2.
     */
    public int getHoursPaymentLeft(){
        if (timePaymentLeftAnswer == 0){
            return 0;
        }
        if (timePaymentLeftAnswer < HOUR){
            return 1;
        }
        // Dividing by 3600.0 keeps the fraction for ceil, so 3601 gives 2 here where integer
        // division would give 1.
        return (int)Math.ceil(timePaymentLeftAnswer / 3600.0);
    }

    public int getTimePaymentLeftAnswer() {
        return timePaymentLeftAnswer;
    }

    public void setTimePaymentLeftAnswer(int timePaymentLeftAnswer) {
        this.timePaymentLeftAnswer = timePaymentLeftAnswer;
    }

    public void setPeriodDuringAnswerIsPaid(int periodDuringAnswerIsPaid) {
        this.periodDuringAnswerIsPaid = periodDuringAnswerIsPaid;
    }

    public int getHoursPeriodDuringAnswerIsPaid() {
        // Integer division truncates: 5400 seconds gives 1 hour, and anything under 3600 gives 0.
        return periodDuringAnswerIsPaid / HOUR;
    }

    public boolean isReplayIsPaid() {
        return replayIsPaid;
    }

    public void setReplayIsPaid(boolean replayIsPaid) {
        this.replayIsPaid = replayIsPaid;
    }

    public void setVipPeriod(int vipPeriod) {
        this.vipPeriod = vipPeriod;
    }

    public int getHoursVipPeriod() {
        // Truncates the same way, so a 7199-second period reports 1 hour.
        return vipPeriod / HOUR;
    }

    public int getVipValidUntilInHours() {
        // Rounds up, unlike getHoursVipPeriod: 5400 gives 2, and 0 gives 0.
        return (int) Math.ceil(vipValidUntil / 3600.0);
    }

    public void setVipValidUntil(int vipValidUntil) {
        this.vipValidUntil = vipValidUntil;
    }

    /**
     * Named codes 0 to 5 for the status field.
     */
    public static final int STATUS_WAIT_EMAIL_CONFIRM = 0;
    public static final int STATUS_WAIT_MODERATOR = 1;
    public static final int STATUS_PUBLISHED = 2;
    public static final int STATUS_REJECTED = 3;
    public static final int STATUS_DELETED = 4;
    public static final int STATUS_ANTI_SPAM_BLOCKED = 5;

    /**
     * Seconds in one hour, the divisor for the hour getters.
     */
    private static final int HOUR = 60 * 60;

    @Override
    public String toString() {
        // Prints the id, raw timestamp, answer and edit flags and the text, e.g. #42, 1000,
        // (answer/edit): true/false: hello.
        return "#" + id + ", " + timestamp + ", (answer/edit): " + answer + "/" + edit + ": " + text;
    }

    @Override
    public boolean equals(Object o) {
        // Matches on id alone, so every other field may differ; anything that is not an Announce,
        // including null, gives false.
        return o instanceof Announce && ((Announce) o).getId().equals(getId());
    }

    /**
     * A null id hashes to 0, and two instances that are equal by id always share a hash.
     */
    @Override
    public int hashCode() {
        // The id alone, as in equals.
        return id != null ? id.hashCode() : 0;
    }

    /* Parcelable methods */

    public Announce() {
    }

    /**
     * Reads every field in exactly the order writeToParcel writes it; a field added, removed or
     * moved in one method must change in the other, or later values are read from the wrong slots.
     */
    public Announce(Parcel in) {
        id = in.readString();
        categoryId = in.readString();
        categoryName = in.readString();
        authorGender = in.readString();
        authorAge = in.readInt();
        authorCountryId = in.readString();
        authorCountryName = in.readString();
        timestamp = in.readLong();
        timestampDisplayable = in.readString();
        status = in.readInt();
        text = in.readString();
        // Booleans arrive as ints; only 1 restores true, and any other value gives false.
        viewedBefore = (in.readInt() == 1);
        createdOnThisDevice = (in.readInt() == 1);
        answeredOnThisDevice = (in.readInt() == 1);
        answer = (in.readInt() == 1);
        edit = (in.readInt() == 1);
        complaint = (in.readInt() == 1);
        isVip = (in.readInt() == 1);
        // Keys come before titles here, as in writeToParcel.
        iamKey = in.readInt();
        lookForKey = in.readInt();
        targetKey = in.readInt();
        iamTitle = in.readString();
        lookForTitle = in.readString();
        targetTitle = in.readString();
        timePaymentLeftAnswer = in.readInt();
        periodDuringAnswerIsPaid = in.readInt();
        // The same 1-is-true rule applies to replayIsPaid, and then the two VIP ints end the
        // record.
        replayIsPaid = in.readInt() == 1;
        vipPeriod = in.readInt();
        vipValidUntil = in.readInt();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the record in the fixed order that Announce(Parcel) reads it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(categoryId);
        dest.writeString(categoryName);
        dest.writeString(authorGender);
        dest.writeInt(authorAge);
        dest.writeString(authorCountryId);
        dest.writeString(authorCountryName);
        dest.writeLong(timestamp);
        dest.writeString(timestampDisplayable);
        dest.writeInt(status);
        dest.writeString(text);
        // Each boolean becomes 1 or 0, which the reading constructor turns back with == 1.
        dest.writeInt(viewedBefore ? 1 : 0);
        dest.writeInt(createdOnThisDevice ? 1 : 0);
        dest.writeInt(answeredOnThisDevice ? 1 : 0);
        dest.writeInt(answer ? 1 : 0);
        dest.writeInt(edit ? 1 : 0);
        dest.writeInt(complaint ? 1 : 0);
        dest.writeInt(isVip ? 1 : 0);
        dest.writeInt(iamKey);
        dest.writeInt(lookForKey);
        dest.writeInt(targetKey);
        dest.writeString(iamTitle);
        dest.writeString(lookForTitle);
        dest.writeString(targetTitle);
        dest.writeInt(timePaymentLeftAnswer);
        dest.writeInt(periodDuringAnswerIsPaid);
        dest.writeInt(replayIsPaid?1:0);
        dest.writeInt(vipPeriod);
        dest.writeInt(vipValidUntil);
    }

    /**
     * Android rebuilds instances through this public static field, and newArray supplies typed
     * arrays for parcelled arrays.
     */
    @SuppressWarnings("PublicField")
    public static final Parcelable.Creator<Announce>
            CREATOR = new Creator<Announce>() {
        @Override
        public Announce createFromParcel(Parcel source) {
            return new Announce(source);
        }

        @Override
        public Announce[] newArray(int size) {
            return new Announce[size];
        }
    };

}
