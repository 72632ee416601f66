/*
 * Shared base for commands that load pages of announces and prepare them for the feed.
 * synchronizeAnnouncesStatus copies per-device flags from the announces content provider onto the
 * matching announces of a page received from the backend. It then drops announces the user
 * complained about. updateDateTitle gives each announce the group label shown above it in the
 * feed, and both methods change the page's announces in place rather than returning new objects.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.database.Cursor;
import android.os.Handler;

import com.quabemex.bbs.BBSApplication;
import com.quabemex.bbs.R;
import com.quabemex.bbs.contentprovider.BBSContentProvider;
import com.quabemex.bbs.controller.TimeStampUtils;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.announces.Announce;
import com.quabemex.bbs.model.api.announces.AnnouncesPage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public abstract class AnnouncesFeedCommand extends ApiRequestCommand {

    private static final String TAG = "AnnouncesFeedCommand";

    /**
     * Resolved from string resources once, when this class is first initialised, so
     * BBSApplication.getInstance() must already be set by then and a later locale change doesn't
     * alter these labels.
     */
    public static final String TODAY_LABEL = BBSApplication.getInstance().getResources().getString(R.string.feed_group_title_today);
    public static final String YESTERDAY_LABEL = BBSApplication.getInstance().getResources().getString(R.string.feed_group_title_yesterday);
    public static final String VIP_LABEL = BBSApplication.getInstance().getResources().getString(R.string.feed_group_title_vip);

    public AnnouncesFeedCommand(Handler handler, int commandId) {
        super(handler, commandId);
    }

    public AnnouncesFeedCommand(Handler handler, int commandId, ActionData actionData) {
        super(handler, commandId, actionData);
    }

    /**
     * Sync the status for the response we receive with private storage status
     *
     * @param page the response from backend
     */
    protected void synchronizeAnnouncesStatus(AnnouncesPage page) {
        QuabemexLogger.getInstance().log(TAG, "Synchronize announces status...");

        // Map the announces by ID and cache the announces ids
        HashMap<String, Announce> map = new HashMap<String, Announce>(page.getPageSize());
        // Builds one "?" per announce joined by commas, so three announces give the selection "_id
        // IN (?,?,?)" with annoncesIds supplying the values in the same order; the map lets each
        // stored row be matched back to its announce by id.
        String annoncesIds[] = new String[page.getAnnounces().size()];
        String idPlaceholders = "";
        for (int i = 0; i < page.getAnnounces().size(); i++) {
            Announce announce = page.getAnnounces().get(i);
            annoncesIds[i] = announce.getId();
            map.put(announce.getId(), announce);
            if (idPlaceholders.length() > 0) {
                idPlaceholders = idPlaceholders.concat(",");
            }
            idPlaceholders = idPlaceholders.concat("?");
        }

        Cursor statusCursor = BBSApplication.getInstance().getContentResolver().query(
                BBSContentProvider.ANNOUNCES_CONTENT_URI,
                null,
                "_id IN (" + idPlaceholders + ")",
                annoncesIds,
                null
        );

        QuabemexLogger.getInstance().log(TAG, "Announces in private storage found: " + statusCursor.getCount());
        // When none of the page's announces is stored locally the method returns here, so
        // removeComplaintAnnounces below is not reached on this path either.
        if (statusCursor.getCount() < 1) {
            statusCursor.close();
            // Nothing to sync here
            return;
        }

        statusCursor.moveToFirst();
        // Column positions are looked up once: a "created" value of 1 marks the announce as
        // answered on this device, and a "createdByMe" value of 1 marks it as created on this
        // device.
        int announceIdIndex = statusCursor.getColumnIndex("_id");
        int answerIndex = statusCursor.getColumnIndex("created");
        int ownerIndex = statusCursor.getColumnIndex("createdByMe");

        String announceId;
        Announce currentAnnounce;
        // Steps through rows by count with moveToNext; any announce that has a stored row is
        // marked as viewed before, in addition to the two flags.
        for (int i = 0; i < statusCursor.getCount(); i++) {
            announceId = statusCursor.getString(announceIdIndex);
            currentAnnounce = map.get(announceId);
            QuabemexLogger.getInstance().log(TAG, "Viewed announce: " + currentAnnounce);
            currentAnnounce.setViewedBefore(true);
            currentAnnounce.setCreatedOnThisDevice(statusCursor.getInt(ownerIndex) == 1);
            currentAnnounce.setAnsweredOnThisDevice(statusCursor.getInt(answerIndex) == 1);
            statusCursor.moveToNext();
        }

        statusCursor.close();

        removeComplaintAnnounces(page.getAnnounces());

    }

    /**
     * Remove complained announces
     *
     * @param announces Announces array list to process
     */
    public void removeComplaintAnnounces(List<Announce> announces) {
        if (announces == null) {
            return;
        }
        // Removes through the list iterator, so the caller's list shrinks in place and must
        // support removal; a list that doesn't throws UnsupportedOperationException. Each announce
        // costs one content provider query, and it is dropped when a row with its id has complaint
        // = 1.
        ListIterator<Announce> announceIterator = announces.listIterator();
        Announce cur;
        Cursor query;

        String columns[] = new String[]{"complaint"};

        while (announceIterator.hasNext()) {
            cur = announceIterator.next();
            query = BBSApplication.getInstance().getContentResolver().query(
                    BBSContentProvider.ANNOUNCES_CONTENT_URI,
                    columns,
                    "_id = ? AND complaint = 1",
                    new String[]{cur.getId()},
                    null
            );

            if (query.getCount() > 0) {
                announceIterator.remove();
            }
            query.close();
        }
    }

    /**
     * VIP announces always get VIP_LABEL whatever their date. Others get TODAY_LABEL or
     * YESTERDAY_LABEL when their day start equals today's or yesterday's, and otherwise a
     * formatted date. A null or empty list is left untouched.
     */
    protected void updateDateTitle(AnnouncesPage announcesPage) {
        if (announcesPage.getAnnounces() == null || announcesPage.getAnnounces().size() < 1) {
            return;
        }

        // Get reference to the formats for the day of month label
        final long today = System.currentTimeMillis();
        // All references come from one clock reading, so every announce in the page is compared
        // against the same day even if the loop runs across midnight.
        final long todayReference = TimeStampUtils.getInstance().getTimeWhenDayStart(today);
        final long yesterdayReference = TimeStampUtils.getInstance().getTimeWhenYesterdayStart(today);

        final long todayYear = TimeStampUtils.getInstance().getTimeWhenYearStart(today);

        // Two-digit day and full month name in the default locale; the year is appended only for
        // announces from a year other than the current one. Both formatters are made per call, so
        // no instance is shared between calls.
        SimpleDateFormat formatOnYear = new SimpleDateFormat("dd MMMM", Locale.getDefault());
        SimpleDateFormat formatNotOnYear = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

        long announceTimeStamp;
        long timeStampDay;
        long timeStampYear;
        Announce currentAnnounce;
        SimpleDateFormat currentFormat;

        // Set the timestamps
        for (ListIterator<Announce> iterator = announcesPage.getAnnounces().listIterator(); iterator.hasNext(); ) {
            currentAnnounce = iterator.next();

            announceTimeStamp = currentAnnounce.getTimestamp();
            // Start-of-day and start-of-year values make labelling a plain equality test against
            // the references above rather than a millisecond range check.
            timeStampDay = TimeStampUtils.getInstance().getTimeWhenDayStart(announceTimeStamp);
            timeStampYear = TimeStampUtils.getInstance().getTimeWhenYearStart(announceTimeStamp);

            if (currentAnnounce.isVip()) {
                currentAnnounce.setTimestampDisplayable(AnnouncesFeedCommand.VIP_LABEL);
            } else {
                if (timeStampDay == todayReference) {
                    // Announces now
                    currentAnnounce.setTimestampDisplayable(AnnouncesFeedCommand.TODAY_LABEL);
                } else if (timeStampDay == yesterdayReference) {
                    currentAnnounce.setTimestampDisplayable(AnnouncesFeedCommand.YESTERDAY_LABEL);
                } else {
                    // Day before yesterday and older
                    if (timeStampYear == todayYear) {
                        currentFormat = formatOnYear;
                    } else {
                        currentFormat = formatNotOnYear;
                    }
                    currentAnnounce.setTimestampDisplayable(currentFormat.format(new Date(announceTimeStamp)));
                }
            }
        }
    }

}
