/*
 * Maps action strings to command classes and builds command instances from them by reflection. A
 * static table, filled once when the class is initialised, holds every action the factory serves.
 * Both getCommand overloads look the action up there and pick a constructor by whether an extra
 * argument was given. They return null for an unknown action or any reflection failure.
 * getActionValue reads the same table backwards, from a command's class to its action string, and
 * because all state is static the single instance from getInstance only gives callers a shared
 * entry point.
 */
package com.quabemex.bbs.controller.actions;

import android.os.Handler;

import com.quabemex.bbs.controller.actions.commands.BaseCommand;
import com.quabemex.bbs.controller.actions.commands.CheckInstallationCmd;
import com.quabemex.bbs.controller.actions.commands.CheckPushDebugStatusCommand;
import com.quabemex.bbs.controller.actions.commands.DeleteAnnouncesCommand;
import com.quabemex.bbs.controller.actions.commands.GetAddAnnounceFormCmd;
import com.quabemex.bbs.controller.actions.commands.GetComplaintsListCommand;
import com.quabemex.bbs.controller.actions.commands.GetCreatedAnnouncesCmd;
import com.quabemex.bbs.controller.actions.commands.GetEditAnnounceFormCmd;
import com.quabemex.bbs.controller.actions.commands.GetGeoListCmd;
import com.quabemex.bbs.controller.actions.commands.GetReplyAnnounceFormCmd;
import com.quabemex.bbs.controller.actions.commands.GetReplySubscriptionsCmd;
import com.quabemex.bbs.controller.actions.commands.GetSearchFormCmd;
import com.quabemex.bbs.controller.actions.commands.GetSessionCmd;
import com.quabemex.bbs.controller.actions.commands.LoadDeveloperPayloadCmd;
import com.quabemex.bbs.controller.actions.commands.PostAddAnnounceFormCmd;
import com.quabemex.bbs.controller.actions.commands.PostComplaintCommand;
import com.quabemex.bbs.controller.actions.commands.PostConfirmCommand;
import com.quabemex.bbs.controller.actions.commands.PostEditAnnounceFormCmd;
import com.quabemex.bbs.controller.actions.commands.PostProductPurchaseCmd;
import com.quabemex.bbs.controller.actions.commands.PostReplyAnnounceFormCmd;
import com.quabemex.bbs.controller.actions.commands.PostSearchFormCmd;
import com.quabemex.bbs.controller.actions.commands.PushViewedCommand;
import com.quabemex.bbs.controller.actions.commands.RegisterGCMCmd;
import com.quabemex.bbs.controller.actions.commands.SendTestGCMMessageCmd;
import com.quabemex.bbs.controller.actions.commands.SwitchPushDebugCommand;
import com.quabemex.bbs.controller.actions.commands.QuabemexStatClickCommand;
import com.quabemex.bbs.controller.actions.commands.payments.GetAnswerPaymentPeriodLeft;
import com.quabemex.bbs.controller.actions.commands.payments.LoadReplyShowCaseCmd;
import com.quabemex.bbs.controller.actions.commands.payments.LoadVipShowcaseCmd;
import com.quabemex.bbs.controller.actions.commands.payments.PurchaseProductCmd;
import com.quabemex.bbs.controller.actions.commands.payments.SynchronizePlayPurchases;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class CommandsFactory {

    private static final String TAG = "CommandsFactory";
    /**
     * Keyed by action string; each value is a command class that needs public constructors taking
     * (Handler, int) and, for requests with data, (Handler, int, ActionData) or (Handler, int,
     * String). A second put with an existing key would replace the earlier class, and every key
     * below is distinct.
     */
    static HashMap<String, Class<? extends BaseCommand>> sClassesMap = new HashMap<String, Class<? extends BaseCommand>>();

    static {
        // Runs once at class initialisation, after sClassesMap exists because that field is
        // declared above this block; only actions registered here can ever be resolved.
        sClassesMap.put("com.quabemex.bbs.get.session", GetSessionCmd.class);
        sClassesMap.put("com.quabemex.bbs.get.created.announces", GetCreatedAnnouncesCmd.class);
        sClassesMap.put("com.quabemex.bbs.get.search.announce.form", GetSearchFormCmd.class);
        sClassesMap.put("com.quabemex.bbs.post.search.announce.form", PostSearchFormCmd.class);
        sClassesMap.put("com.quabemex.bbs.get.add.announce.form", GetAddAnnounceFormCmd.class);
        sClassesMap.put("com.quabemex.bbs.post.add.announce.form", PostAddAnnounceFormCmd.class);
        sClassesMap.put("com.quabemex.bbs.get.announce.reply.form", GetReplyAnnounceFormCmd.class);
        sClassesMap.put("com.quabemex.bbs.post.announce.reply.form", PostReplyAnnounceFormCmd.class);
        sClassesMap.put("com.quabemex.bbs.get.geo.list", GetGeoListCmd.class);
        sClassesMap.put("com.quabemex.register.gcm.client", RegisterGCMCmd.class);
        sClassesMap.put("com.quabemex.gcm.test.message", SendTestGCMMessageCmd.class);
        sClassesMap.put("com.quabemex.bbs.get.edit.announce.form", GetEditAnnounceFormCmd.class);
        sClassesMap.put("com.quabemex.bbs.post.edit.announce.form", PostEditAnnounceFormCmd.class);
        sClassesMap.put("com.quabemex.bbs.post.announce.delete", DeleteAnnouncesCommand.class);
        sClassesMap.put("com.quabemex.bbs.get.complaints.list", GetComplaintsListCommand.class);
        sClassesMap.put("com.quabemex.bbs.post.complaint", PostComplaintCommand.class);
        // Payments related commands
        sClassesMap.put("com.quabemex.bbs.payments.reply.showcase", LoadReplyShowCaseCmd.class);
        sClassesMap.put("com.quabemex.bbs.payments.vip.showcase", LoadVipShowcaseCmd.class);
        sClassesMap.put("com.quabemex.bbs.product.developer.payload", LoadDeveloperPayloadCmd.class);
        sClassesMap.put("com.quabemex.bbs.product.purchase.new", PostProductPurchaseCmd.class);
        sClassesMap.put("com.quabemex.bbs.product.purchase", PurchaseProductCmd.class);
        sClassesMap.put("com.quabemex.bbs.product.consume.all", SynchronizePlayPurchases.class);
        sClassesMap.put("com.quabemex.bbs.product.reply.subscriptions.get", GetReplySubscriptionsCmd.class);
        sClassesMap.put("com.quabemex.bbs.product.subscriptions.get.answer.period", GetAnswerPaymentPeriodLeft.class);

        // Each class appears under exactly one key in this table, which is what lets
        // getActionValue map a class back to a single action.
        sClassesMap.put("com.quabemex.bbs.post.installation.id", CheckInstallationCmd.class);
        sClassesMap.put("com.quabemex.bbs.post.confirm.announce", PostConfirmCommand.class);
        // Stats & push related commands
        sClassesMap.put("com.quabemex.bbs.stat.click", QuabemexStatClickCommand.class);
        sClassesMap.put("com.quabemex.bbs.stat.push_viewed", PushViewedCommand.class);
        // Debug push related commands
        sClassesMap.put("com.quabemex.bbs.debug_push.switch", SwitchPushDebugCommand.class);
        sClassesMap.put("com.quabemex.bbs.debug_push.status", CheckPushDebugStatusCommand.class);
    }

    private static final CommandsFactory sInstance = new CommandsFactory();

    public static CommandsFactory getInstance() {
        return sInstance;
    }

    /**
     * Builds a new command on every call; nothing is cached. Null comes back both for an
     * unregistered action and for a reflection failure, so the result alone doesn't tell the two
     * apart. A bare null as the last argument matches both this overload and the String one and
     * doesn't compile without a cast.
     */
    public BaseCommand getCommand(String action, Handler handler, int commandId, ActionData actionData) {
        if (!sClassesMap.containsKey(action)) {
            return null;
        }

        try {
            // A null actionData selects the two-argument constructor rather than passing null
            // through, so any class reached this way needs that constructor as well.
            if (actionData == null) {
                // Integer.TYPE is the primitive int, so the constructor must be declared with int,
                // not Integer; getConstructor finds only public constructors and throws
                // NoSuchMethodException when none matches.
                return sClassesMap.get(action).getConstructor(Handler.class, Integer.TYPE).newInstance(handler, commandId);
            } else {
                return sClassesMap.get(action).getConstructor(Handler.class, Integer.TYPE, ActionData.class).newInstance(handler, commandId, actionData);
            }
        } catch (InstantiationException e) {
            // Each of the four catches prints, logs under TAG and falls through to the final
            // return null; InvocationTargetException wraps an exception thrown inside the
            // command's own constructor.
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, e);
        }

        return null;
    }

    /**
     * Same lookup as the ActionData overload, but the extra argument is raw request text for a
     * (Handler, int, String) constructor; a null postData again falls back to the (Handler, int)
     * constructor.
     */
    public BaseCommand getCommand(String action, Handler handler, int commandId, String postData) {
        if (!sClassesMap.containsKey(action)) {
            return null;
        }

        try {
            if (postData == null) {
                return sClassesMap.get(action).getConstructor(Handler.class, Integer.TYPE).newInstance(handler, commandId);
            } else {
                return sClassesMap.get(action).getConstructor(Handler.class, Integer.TYPE, String.class).newInstance(handler, commandId, postData);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, e);
        }

        return null;
    }

    /**
     * Reverse lookup by linear scan, comparing exact runtime classes with equals, so a subclass of
     * a registered command or an unregistered command yields null. A null baseCommand throws
     * NullPointerException at getClass.
     */
    public String getActionValue(BaseCommand baseCommand) {
        Class current = baseCommand.getClass();
        Iterator it = sClassesMap.entrySet().iterator();
        while (it.hasNext()) {
            // The raw Iterator needs this unchecked cast; the entries always have this type
            // because sClassesMap is declared with it.
            Map.Entry<String, Class<? extends BaseCommand>> cur = (Map.Entry<String, Class<? extends BaseCommand>>) it.next();
            if (cur.getValue().equals(current)) {
                return cur.getKey();
            }
        }

        return null;
    }
}
