/*
 * Keeps one process-wide SHBClient in a static field. createMspClient builds an MspClient from
 * fixed timeout and idle settings, wraps it with the Context and turns server events into
 * app-local broadcasts. start, stop and getClient all read that field, so createMspClient must run
 * first or start and stop throw NullPointerException. A record cache built from the current client
 * is kept in a second static field.
 */
package com.brarolia.shb.common.client;

import android.content.Context;
import android.content.Intent;

import com.brarolia.sdk.MspClient;
import com.brarolia.sdk.MspClientSetting;
import com.brarolia.sdk.base.MspCollection;
import com.brarolia.sdk.cache.record.MspRecordCache;
import com.brarolia.sdk.event.MspEvent;
import com.brarolia.sdk.event.MspEventListener;
import com.brarolia.sdk.exception.SdkException;
import com.brarolia.shb.base.exception.SHBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SHBClientFactory
{
    /**
     * Passed to setIdleTime, while REMOTE_TIMEOUT goes to setRemoteTimeout; units are whatever
     * MspClientSetting uses.
     */
    private static final int REMOTE_IDLETIME = 180;

    private static final int REMOTE_TIMEOUT = 30000;

    private static Logger logger = LoggerFactory.getLogger("SHBLog");

    /**
     * Replaced on every successful createMspClient; the earlier client is not stopped here.
     */
    private static SHBClient client = null;

    private static MspRecordCache recordCache = null;

    public static SHBClient createMspClient(String remoteAddress, Context context) throws SHBException
    {
        MspClientSetting setting = new MspClientSetting();
        setting.setServerAddr(remoteAddress);
        setting.setRemoteTimeout(REMOTE_TIMEOUT);
        setting.setIdleTime(REMOTE_IDLETIME);

        MspClient mspClient = null;
        try
        {
            // SdkException is logged and rethrown as SHBException, so callers handle one exception
            // type; on failure the static client keeps its previous value.
            mspClient = MspClient.createClient(setting);
        }
        catch (SdkException e)
        {
        	logger.error("Init MspClient failed!", e);
            throw new SHBException("Init MspClient failed!", e);
        }
        client = new SHBClient(mspClient, context);

        // Must follow the assignment above because registerEvents reads the static client field.
        registerEvents();

        return client;
    }

    private static void registerEvents()
    {
        client.getMspClient().registerEventProcessor("Remind");

        client.getMspClient().addEventListener("NewPosition",
                new MspEventListener()
                {

                    @Override
                    public void onEvent(MspEvent evt)
                    {
                        if (evt != null)
                        {
                            MspCollection parameters = evt.getParameters();
                            // Events with no parameters produce no broadcast.
                            if (parameters != null && !parameters.isEmpty())
                            {
                                Intent intent = new Intent(
                                        "android.intent.action.NEW_POSITION");
                                intent.putExtra("Total",
                                        parameters.getInt("Total"));
                                intent.putExtra("Alarm",
                                        parameters.getInt("Alarm"));
                                intent.putExtra("LatestLineNo",
                                        parameters.getInt("LatestLineNo"));
                                intent.putExtra("DynamicText",
                                        parameters.getString("DynamicText"));
                                // The listener reads the static client when the event fires, so
                                // after a later createMspClient it uses the newer client's
                                // Context. setPackage limits delivery to this app's receivers.
                                intent.setPackage(client.getContext()
                                        .getPackageName());

                                client.getContext().sendBroadcast(intent);
                            }
                        }
                    }
                });

        client.getMspClient().addEventListener("NewPublish",
                new MspEventListener()
                {

                    @Override
                    public void onEvent(MspEvent evt)
                    {
                        if (evt != null)
                        {
                            MspCollection parameters = evt.getParameters();
                            if (parameters != null && !parameters.isEmpty())
                            {
                                // No extras are attached; receivers learn only that a publish
                                // arrived.
                                Intent intent = new Intent(
                                        "android.intent.action.NEW_PUBLISH");
                                intent.setPackage(client.getContext()
                                        .getPackageName());
                                client.getContext().sendBroadcast(intent);
                            }
                        }
                    }
                });
    }

    public static void start()
    {
        client.getMspClient().start();
    }

    public static void stop()
    {
        client.getMspClient().stop();
    }

    public static SHBClient getClient()
    {
        return client;
    }

    public static MspRecordCache createMspRecordCache(String dbType)
    {
        // With no client yet, the field is left untouched, so the previous cache, or null, is
        // returned.
        if (client != null)
        {
            recordCache = client.getMspClient().createRecordCache(dbType);
        }

        return recordCache;
    }

    public static MspRecordCache getRecordCache()
    {
        return recordCache;
    }
}
